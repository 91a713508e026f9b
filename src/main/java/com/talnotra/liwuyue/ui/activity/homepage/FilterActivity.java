/*
 * Filter screen with six buttons (sort order, age, height, weight, video verification, residence)
 * whose text holds the chosen value. initDatas pre-fills them from the launching intent's extras
 * and loads a province list from a local address.txt for the residence picker. Tapping a field
 * button opens a WheelDialog titled for that field and bound to that button. Clear blanks text and
 * hints. Confirm reads each button's text back, rewrites open-ended ranges, and returns the values
 * as RESULT_OK extras before finishing.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;

import java.lang.reflect.Type;
import java.util.List;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FilterActivity.class.getSimpleName();
	private Button sequenceBtn;
	private Button ageBtn;
	private Button heightBtn;
	private Button weightBtn;
	private Button videoAutheBtn;
	private Button addressBtn;
	/**
	 * Parsed from address.txt in initDatas and handed only to the residence dialog; stays null
	 * until initDatas has run.
	 */
	private List<ProvinceBean> provinceBeans = null;

	/******************************************* 生命周期 start **********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_filter);
	}

	/*************************************** 初始化 start *************************************/

	@Override
	protected void findViews() {
		super.findViews();

		sequenceBtn = (Button) findViewById(R.id.btn_sequence);
		ageBtn = (Button) findViewById(R.id.btn_age);
		heightBtn = (Button) findViewById(R.id.btn_height);
		weightBtn = (Button) findViewById(R.id.btn_weight);
		videoAutheBtn = (Button) findViewById(R.id.btn_video_authe);
		addressBtn = (Button) findViewById(R.id.btn_address);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		setCurrentTitle(R.string.filter_title);
		isCountPage = true;
		
		// The file is expected to hold ResponseBean JSON. The TypeToken keeps the generic
		// ProvinceBean argument so Gson builds ProvinceBean items for objlist instead of generic
		// maps.
		String addressJson = FileUtils.readFromFile(this, "address.txt");
		Type type = new TypeToken<ResponseBean<ProvinceBean>>() {}.getType();
		ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(addressJson, type);
		provinceBeans = responseBean.getObjlist();
		
		/*************** 有值显示选中的值，没值显示hint ***************/
		Bundle bundle = getIntent().getExtras();
		// Each key present in the extras overwrites that button's text, while a missing key leaves
		// the layout's hint showing. The launching intent is expected to carry an extras bundle.
		if (bundle.containsKey("sequence")) {
			sequenceBtn.setText(bundle.getString("sequence"));
		}
		if (bundle.containsKey("age")) {
			ageBtn.setText(bundle.getString("age"));
		}
		if (bundle.containsKey("height")) {
			heightBtn.setText(bundle.getString("height"));
		}
		if (bundle.containsKey("weight")) {
			weightBtn.setText(bundle.getString("weight"));
		}
		if (bundle.containsKey("videoAuthe")) {
			videoAutheBtn.setText(bundle.getString("videoAuthe"));
		}
		if (bundle.containsKey("addressName")) {
			addressBtn.setText(bundle.getString("addressName"));
		}
		// The residence button holds two values. Its text is the display name, and its tag is the
		// code that confirm returns as addressCode.
		if (bundle.containsKey("address")) {
			addressBtn.setTag(bundle.getString("address"));
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		doReturn();

		sequenceBtn.setOnClickListener(this);
		ageBtn.setOnClickListener(this);
		heightBtn.setOnClickListener(this);
		weightBtn.setOnClickListener(this);
		videoAutheBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);

		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sequence:
			Bundle bundSequence = new Bundle();
			bundSequence.putString("title", "选择排序方式");
			// The dialog receives the button itself, whose text is what confirm later reads; the
			// title is the only bundle entry.
			WheelDialog sequenceDialog = WheelDialog.newInstance(bundSequence, sequenceBtn, null);
			sequenceDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_age:
			Bundle bundAge = new Bundle();
			bundAge.putString("title", "选择年龄范围");
			WheelDialog ageDialog = WheelDialog.newInstance(bundAge, ageBtn, null);
			ageDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_height:
			Bundle bundHeight = new Bundle();
			bundHeight.putString("title", "选择身高范围");
			WheelDialog heightDialog = WheelDialog.newInstance(bundHeight, heightBtn, null);
			heightDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_weight:
			Bundle bundWeight = new Bundle();
			bundWeight.putString("title", "选择体重范围");
			WheelDialog weightDialog = WheelDialog.newInstance(bundWeight, weightBtn, null);
			weightDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_video_authe:
			Bundle bundVideoAuthe = new Bundle();
			bundVideoAuthe.putString("title", "是否视频认证？");
			WheelDialog videoAutheDialog = WheelDialog.newInstance(bundVideoAuthe, videoAutheBtn, null);
			videoAutheDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_address:
			Bundle bunAddress = new Bundle();
			bunAddress.putString("title", "筛选常住地");
			WheelDialog addressDialog = WheelDialog.newInstance(bunAddress, addressBtn, null);
			// Only the residence dialog is given the province list loaded in initDatas.
			addressDialog.setProvinceBeans(provinceBeans);
			addressDialog.show(getSupportFragmentManager(), TAG);
			break;

		// Hints are blanked as well, so after clearing the buttons show nothing rather than the
		// layout placeholders.
		case R.id.btn_clear:
			sequenceBtn.setText("");
			sequenceBtn.setHint("");

			addressBtn.setText("");
			addressBtn.setHint("");

			ageBtn.setText("");
			ageBtn.setHint("");

			heightBtn.setText("");
			heightBtn.setHint("");

			weightBtn.setText("");
			weightBtn.setHint("");

			videoAutheBtn.setText("");
			videoAutheBtn.setHint("");
			break;

		case R.id.btn_confirm:
			Intent intent = new Intent();
			
			intent.putExtra("sequence", sequenceBtn.getText().toString());

			// An open-ended range becomes a trailing dash, e.g. "30岁以上" → "30-". Text without that
			// suffix passes through unchanged.
			String age = ageBtn.getText().toString();
			if (age.contains("岁以上")) {
				age = age.replace("岁以上", "-");
			}
			intent.putExtra("age", age);

			String height = heightBtn.getText().toString();
			// The check looks for "cm", but only "cm以上" is replaced: "180cm以上" → "180-", while
			// text containing "cm" without that suffix is returned as-is. Weight below follows the
			// same pattern with "kg".
			if (height.contains("cm")) {
				height = height.replace("cm以上", "-");
			}
			intent.putExtra("height", height);
			
			String weight = weightBtn.getText().toString();
			if (weight.contains("kg")) {
				weight = weight.replace("kg以上", "-");
			}
			intent.putExtra("weight", weight);
			intent.putExtra("videoAuthe", videoAutheBtn.getText().toString());
			// The address pair is sent only when a name is shown, and the tag must then be set,
			// since its string form becomes addressCode.
			if (!StringUtils.isEmpty(addressBtn.getText().toString())) {
				intent.putExtra("addressCode", addressBtn.getTag().toString());
				intent.putExtra("addressName", addressBtn.getText().toString());
			} 
			// Empty strings are still sent for the other fields, so the receiver gets every key
			// except possibly the address pair.
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
