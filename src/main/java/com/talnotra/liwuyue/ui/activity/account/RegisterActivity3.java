/*
 * Third registration screen: it collects profile values from two sources and forwards them. Text
 * values come back from EditUserInfoActivity through onActivityResult, and wheel choices come from
 * WheelDialog through mWheelHandler; both write into the value fields and the button labels.
 * checkAndJump then checks the required fields, copies the incoming registerParams bundle, adds
 * the values and starts RegisterActivity4. initDatas uses phoneAuthBtn, so findViews must have run
 * before it.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.EditUserInfoActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 注册第三步：填写个人资料（昵称、年龄、身高、体重、学历、常住地、QQ、微信，女士另有手机号码查看权限），
 * 加入 RegisterActivity2 传来的 "registerParams" 后交给 RegisterActivity4 选择约会意向并提交注册。
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity3 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RegisterActivity3.class.getSimpleName();

	/**
	 * Distinct codes tell onActivityResult which text field the editor returned for.
	 */
	private static final int REQUEST_CODE_NICKNAME = 1;
	private static final int REQUEST_CODE_QQ = 2;
	private static final int REQUEST_CODE_WECHAT = 3;

	/** 手机号码查看权限：滚轮上的文字与提交的等级一一对应（10 为所有人不可见） */
	private static final List<String> PHONE_AUTH_NAMES = Arrays.asList("万元户及以上可见", "百万富翁及以上可见",
			"千万富翁及以上可见", "亿万富翁及以上可见", "所有人不可见");
	/**
	 * Parallel to PHONE_AUTH_NAMES by index, so both need the same length: the last name, index 4,
	 * is sent as "10".
	 */
	private static final String[] PHONE_AUTH_CODES = { "5", "6", "7", "8", "10" };

	private RegisterActivity3 mActivity = this;
	private Button nicknameBtn, ageBtn, heightBtn, weightBtn, diplomaBtn, addressBtn, qqBtn, wechatBtn,
			phoneAuthBtn;
	/**
	 * Decides both whether the phone-permission row is shown and whether mobileNoPermission is
	 * sent.
	 */
	private boolean isWoman;
	/**
	 * Stays null when jsonToObject returns null, and is handed to the address wheel as it is.
	 */
	private List<ProvinceBean> provinceBeans = null;

	/** 选中的值（不带单位） */
	private String nickname, age, height, weight, diploma, addressId, qq, wechat, phoneAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
	}

	@Override
	protected void findViews() {
		super.findViews();
		nicknameBtn = (Button) findViewById(R.id.btn_reg3_nickname);
		ageBtn = (Button) findViewById(R.id.btn_reg3_age);
		heightBtn = (Button) findViewById(R.id.btn_reg3_height);
		weightBtn = (Button) findViewById(R.id.btn_reg3_weight);
		diplomaBtn = (Button) findViewById(R.id.btn_reg3_diploma);
		addressBtn = (Button) findViewById(R.id.btn_reg3_address);
		qqBtn = (Button) findViewById(R.id.btn_reg3_qq);
		wechatBtn = (Button) findViewById(R.id.btn_reg3_wechat);
		phoneAuthBtn = (Button) findViewById(R.id.btn_reg3_phone_auth);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.added_register3_title);
		setActionBtnText(R.string.common_next);
		isCountPage = true;

		// Only women's phone numbers can be viewed by others, so only they choose who may see it.
		isWoman = StringUtils.equals("1", SharedPrefsUtil.getInstance(this).getString("userSex", "0"));
		if (isWoman) {
			// Preselects the first level, so a woman who never opens that wheel still sends "5".
			phoneAuth = PHONE_AUTH_CODES[0];
			phoneAuthBtn.setText(PHONE_AUTH_NAMES.get(0));
		} else {
			findViewById(R.id.ll_reg3_phone_auth).setVisibility(View.GONE);
		}

		// 常住地数据来自启动时缓存的 address.txt
		Type type = new TypeToken<ResponseBean<ProvinceBean>>() {
		}.getType();
		// The cached file is parsed as the same envelope the server returns, with ProvinceBean
		// items in objlist.
		ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(FileUtils.readFromFile(this, "address.txt"),
				type);
		if (responseBean != null) {
			provinceBeans = responseBean.getObjlist();
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		findViewById(R.id.btn_action).setOnClickListener(this);
		nicknameBtn.setOnClickListener(this);
		ageBtn.setOnClickListener(this);
		heightBtn.setOnClickListener(this);
		weightBtn.setOnClickListener(this);
		diplomaBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		wechatBtn.setOnClickListener(this);
		phoneAuthBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Text fields open the editor, choice fields open a wheel, and the action button, labelled
		// next, runs the checks.
		switch (v.getId()) {
		case R.id.btn_reg3_nickname:
			editText("昵称", "nickname", nickname, REQUEST_CODE_NICKNAME);
			break;
		case R.id.btn_reg3_qq:
			editText("QQ", "qq", qq, REQUEST_CODE_QQ);
			break;
		case R.id.btn_reg3_wechat:
			editText("微信", "wechat", wechat, REQUEST_CODE_WECHAT);
			break;
		case R.id.btn_reg3_age:
			showWheel("选择年龄", ageBtn);
			break;
		case R.id.btn_reg3_height:
			showWheel("选择身高", heightBtn);
			break;
		case R.id.btn_reg3_weight:
			showWheel("选择体重", weightBtn);
			break;
		case R.id.btn_reg3_diploma:
			showWheel("选择学历", diplomaBtn);
			break;
		case R.id.btn_reg3_address:
			showWheel("选择常住地", addressBtn);
			break;
		case R.id.btn_reg3_phone_auth:
			showWheel("选择手机号码查看权限", phoneAuthBtn);
			break;
		case R.id.btn_action:
			checkAndJump();
			break;
		default:
			break;
		}
	}

	/**
	 * The current value goes along as "content" so the editor starts from it; the result arrives
	 * in onActivityResult under requestCode.
	 */
	private void editText(String title, String type, String content, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("type", type);
		bundle.putString("content", content);
		startActivityForResult(EditUserInfoActivity.class, bundle, requestCode);
	}

	/**
	 * 弹出滚轮，标题决定滚轮内容（见 WheelDialog）；选中后 WheelDialog 把值写到按钮上再通知 mWheelHandler
	 */
	private void showWheel(String title, Button targetBtn) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		WheelDialog dialog = WheelDialog.newInstance(bundle, targetBtn, mWheelHandler);
		// Only the address and phone-permission wheels need data passed in; for the phone list a
		// copy of the constant list is handed over.
		if (targetBtn == addressBtn) {
			dialog.setProvinceBeans(provinceBeans);
		} else if (targetBtn == phoneAuthBtn) {
			dialog.setUserTypes(new ArrayList<String>(PHONE_AUTH_NAMES));
		}
		dialog.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * 滚轮选择结果：msg.obj 是目标按钮，按钮上是滚轮的原值，这里记下原值并补上单位显示
	 */
	Handler mWheelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != WheelDialog.CHOOSE_SUCCESS) {
				return;
			}
			// Buttons are matched by identity. The text is read before a unit is added: a height
			// wheel that wrote "170" stores height "170" and shows "170cm".
			String value = ((Button) msg.obj).getText().toString();
			if (msg.obj == ageBtn) {
				age = value;
				ageBtn.setText(value + "岁");
			} else if (msg.obj == heightBtn) {
				height = value;
				heightBtn.setText(value + "cm");
			} else if (msg.obj == weightBtn) {
				weight = value;
				weightBtn.setText(value + "kg");
			} else if (msg.obj == diplomaBtn) {
				// Diploma is shown as chosen, with no unit.
				diploma = value;
			} else if (msg.obj == addressBtn) {
				// WheelDialog puts the chosen city's id in the tag; the id is what gets sent.
				addressId = String.valueOf(addressBtn.getTag());
			} else if (msg.obj == phoneAuthBtn) {
				// A name not in the list gives -1, which falls back to index 0, level "5".
				int index = PHONE_AUTH_NAMES.indexOf(value);
				phoneAuth = PHONE_AUTH_CODES[index < 0 ? 0 : index];
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or missing data keeps the previous value.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String value = data.getStringExtra("returnValue");
		switch (requestCode) {
		case REQUEST_CODE_NICKNAME:
			nickname = value;
			nicknameBtn.setText(value);
			break;
		case REQUEST_CODE_QQ:
			qq = value;
			qqBtn.setText(value);
			break;
		case REQUEST_CODE_WECHAT:
			wechat = value;
			wechatBtn.setText(value);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验必填项，把资料加入注册参数并进入约会意向选择
	 */
	private void checkAndJump() {
		// Fields are checked in screen order, so only the first missing one is reported; diploma,
		// QQ, WeChat and phone permission are optional.
		if (StringUtils.isEmpty(nickname)) {
			ToastUtils.shortToast(this, "请填写昵称！");
		} else if (StringUtils.isEmpty(age)) {
			ToastUtils.shortToast(this, "请选择年龄！");
		} else if (StringUtils.isEmpty(height)) {
			ToastUtils.shortToast(this, "请选择身高！");
		} else if (StringUtils.isEmpty(weight)) {
			ToastUtils.shortToast(this, "请选择体重！");
		} else if (StringUtils.isEmpty(addressId)) {
			ToastUtils.shortToast(this, "请选择常住地！");
		} else {
			Bundle registerParams = getIntent().getBundleExtra("registerParams");
			// Copying leaves the incoming intent's bundle unchanged; without registerParams a new
			// bundle is started.
			Bundle bundle = registerParams == null ? new Bundle() : new Bundle(registerParams);
			// Optional values go in as "" so no request parameter is null.
			bundle.putString("nickname", nickname);
			bundle.putString("age", age);
			bundle.putString("height", height);
			bundle.putString("weight", weight);
			bundle.putString("diploma", StringUtils.toString(diploma));
			bundle.putString("address", addressId);
			bundle.putString("qq", StringUtils.toString(qq));
			// Keys do not always match the field names: wechat goes in as "weixin" and addressId
			// as "address".
			bundle.putString("weixin", StringUtils.toString(wechat));
			if (isWoman) {
				// Men's bundles have no mobileNoPermission key at all.
				bundle.putString("mobileNoPermission", phoneAuth);
			}
			Intent intent = new Intent(mActivity, RegisterActivity4.class);
			intent.putExtra("fromTag", "register");
			intent.putExtra("registerParams", bundle);
			startActivity(intent);
		}
	}
}
