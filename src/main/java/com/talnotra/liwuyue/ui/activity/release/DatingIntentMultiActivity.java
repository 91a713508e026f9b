/*
 * Multi-select variant of the dating-intent picker. It loads the same "searchIdea" tag list and
 * renders each tag as a toggle in a FlowLayout. Picked names appear in intentTv, and a delete
 * button clears them all. Selections build up in two parallel lists until the action button
 * returns them through setResult with RESULT_OK. The fetched array is kept in a field so
 * loadingContent can rebuild the tag views after a clear.
 */
package com.talnotra.liwuyue.ui.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.TextWatcherUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.FlowLayout;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatingIntentMultiActivity extends BaseActivity 
	implements View.OnClickListener {
	
	/**
	 * Static, so all instances of this class share the cap set by the most recent initDatas.
	 */
	private static int maxIntents = 3; // 标签最多能选择的个数
	
	private TextView intentTv;
	private ImageButton deleteIbtn;
	
	private FlowLayout mFlowLayout;
	
	private ArrayList<String> textList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Holds the last fetched objlist; loadingContent reads it both on first load and after a
	 * clear.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_dating_intent_multi);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		intentTv = (TextView) findViewById(R.id.tv_intent);
		deleteIbtn = (ImageButton) findViewById(R.id.ibtn_delete);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.dating_intent_title);
		setActionBtnText(R.string.common_complete);
		isCountPage = true;
        String fromTag = getIntent().getStringExtra("fromTag");
        StringBuffer hintText = new StringBuffer();
        if (StringUtils.equals("release", fromTag) || 
        		StringUtils.equals("askForGift", fromTag) || 
        		StringUtils.equals("sendGift", fromTag)) {
        	maxIntents = 1;
        	hintText.append("只能选择一选！");
        } else {
            if (StringUtils.equals("register", fromTag) || 
            		StringUtils.equals("modifyUserInfo", fromTag)) {
            	maxIntents = 3;
            	hintText.append("请选择三个约会意向!");
            }
        }
        // For a fromTag outside both groups the hint is empty and the cap keeps its previous
        // static value.
        intentTv.setHint(hintText.toString());
		loadingDatas();
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		findViewById(R.id.btn_action).setOnClickListener(this);
        // 设置输入框有输入内容后删除按钮设置为可见
        intentTv.addTextChangedListener(new TextWatcherUtils(this, deleteIbtn));
        intentTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        deleteIbtn.setOnClickListener(this);
	}
	
	private void loadingDatas() {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("searchIdea");
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, 
				url, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(DatingIntentMultiActivity.this, "约会意向：" + response);
				dismissProgress();
				if (response != null && response.length() != 0) {
					String status = response.optString("status");
					if (StringUtils.equals(status, "1")) { // 数据获取成功
						// Stored before the null and length check; loadingContent runs only when
						// the array has at least one entry.
						jsonArray = response.optJSONArray("objlist");
		
						if (jsonArray != null && jsonArray.length() != 0) {
							loadingContent();
						} else {
							ToastUtils.shortToast(getApplicationContext(), R.string.response_no_datas);
						}
					} else { // 数据获取失败
						String describeText = response.optString("describe");
						ToastUtils.shortToast(getApplicationContext(), 
								StringUtils.isEmpty(describeText) ? 
								getString(R.string.response_loading_failure) : describeText);
					}
				} else {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
			}
		});
		AppRequest.request(this, jsonRequest);
	}
	
	private void loadingContent() {
		// Removes the old views before recreating them, so each rebuild starts every tag with its
		// tag set to false and the unpressed background, matching the lists that the delete click
		// has just emptied.
		mFlowLayout.removeAllViewsInLayout();
		deleteIbtn.setVisibility(View.GONE);
		for (int i = 0; i < jsonArray.length(); i++) {
			final TextView textView = new TextView(this);
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
	        textView.setSelected(true);
			textView.setText(jsonObject.optString("name"));
			textView.setTag(false); // 将 tag 设置为false 表示未选中
			textView.setTextColor(getResources().getColor(R.color.text_black_33));
			textView.setBackgroundResource(R.drawable.dating_intent_bg_n);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSelected = (Boolean) textView.getTag();
					if (!isSelected) { // 本次点击后选中 text
						// The cap applies only when selecting, and deselecting is always allowed;
						// with a cap of 3 and three tags picked, a fourth tap shows the limit
						// toast, but tapping a picked tag frees a slot.
						if (textList.size() < maxIntents 
								&& idList.size() < maxIntents) {
							textList.add(textView.getText().toString().trim());
							idList.add(jsonObject.optString("id").trim());
							// intentTv is refreshed from textList after every change so it always
							// mirrors the current selection.
							intentTv.setText(StringUtils.listToString(textList));
							textView.setTag(true); // 同时将 tag 设置为 true
							textView.setBackgroundResource(R.drawable.dating_intent_bg_p);
						} else {
							StringBuffer sb = new StringBuffer();
							sb.append("约会意向最多只能选择").append(maxIntents).append("个！");
							ToastUtils.shortToast(DatingIntentMultiActivity.this, sb.toString());
						}
					} else {
						// ArrayList.remove(Object) drops the first equal element, so two tags
						// sharing a name or id remove the earlier entry.
						textList.remove(textView.getText().toString().trim());
						idList.remove(jsonObject.optString("id").trim());
						intentTv.setText(StringUtils.listToString(textList));
						textView.setTag(false); // 同时将 tag 设置为 false
						textView.setBackgroundResource(R.drawable.dating_intent_bg_n);
					}
					// The delete button is visible exactly while at least one id is selected.
					if (idList.size() == 0) {
						deleteIbtn.setVisibility(View.GONE);
					} else {
						deleteIbtn.setVisibility(View.VISIBLE);
					}
				}
			});
			mFlowLayout.addView(textView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_delete:
            // 清除标签
            textList.clear();
            idList.clear();
            intentTv.setText("");
            loadingContent();
			break;
		case R.id.btn_action:
            // Needs at least one selection; fewer than maxIntents is accepted.
            if (!textList.isEmpty() && !idList.isEmpty()) {
    			Intent intent = new Intent();
    			intent.putStringArrayListExtra("intentIds", idList);
    			intent.putStringArrayListExtra("intentTexts", textList);
    			DatingIntentMultiActivity.this.setResult(RESULT_OK, intent);
    			finish();
            } else {
                ToastUtils.shortToast(getApplicationContext(), "约会意向不能为空，请选择！");
            }
			break;
		default:
			break;
		}
	}
	
}
