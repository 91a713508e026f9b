/*
 * Loads the list of dating-intent tags from the "searchIdea" endpoint and adds one clickable
 * TextView per tag to a FlowLayout. Tapping an unselected tag adds its name and id to the two
 * lists, puts both lists into the result Intent with RESULT_OK, and closes the screen. The
 * caller's "fromTag" extra sets the selection cap in initDatas before the tags load. Because the
 * first accepted tap finishes the activity, the returned lists each hold a single entry.
 */
package com.talnotra.liwuyue.ui.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.FlowLayout;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatingIntentActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static, so every instance of this class shares it, and a value set by initDatas stays for
	 * later launches.
	 */
	private static int maxIntents = 3; // 标签最多能选择的个数
	
	private FlowLayout mFlowLayout;
	
	/**
	 * Kept parallel to idList: the same index refers to the same tag's display name and id.
	 */
	private ArrayList<String> textList = new ArrayList<String>();
	private ArrayList<String> idList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_dating_intent);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.dating_intent_title);
		isCountPage = true;
        String fromTag = getIntent().getStringExtra("fromTag");
        StringBuffer hintText = new StringBuffer();
        if (StringUtils.equals("release", fromTag) || 
        		StringUtils.equals("askForGift", fromTag) || 
        		StringUtils.equals("sendGift", fromTag)) {
        	// The cap is 1 for "release", "askForGift" and "sendGift" and 3 for "register" and
        	// "modifyUserInfo"; a missing or other fromTag keeps whatever value the static field
        	// already holds.
        	maxIntents = 1;
        	hintText.append("只能选择一选！");
        } else {
            if (StringUtils.equals("register", fromTag) || 
            		StringUtils.equals("modifyUserInfo", fromTag)) {
            	maxIntents = 3;
            	hintText.append("最多选三选!");
            }
        }
		loadingDatas();
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		findViewById(R.id.btn_action).setOnClickListener(this);
	}
	
	private void loadingDatas() {
		// Both the success and the error callback dismiss this dialog.
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("searchIdea");
		// POST with a null body, so no JSON parameters go to the server.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, 
				url, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(DatingIntentActivity.this, "约会意向：" + response);
				dismissProgress();
				// A null or empty response object falls through to the response_exception toast.
				if (response != null && response.length() != 0) {
					String status = response.optString("status");
					// optString turns a numeric status into text, so both 1 and "1" count as
					// success.
					if (StringUtils.equals(status, "1")) { // 数据获取成功
						JSONArray jsonArray = response.optJSONArray("objlist");
		
						if (jsonArray != null && jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each entry becomes a TextView whose Boolean tag records whether
								// it has been picked.
								final TextView textView = new TextView(DatingIntentActivity.this);
								final JSONObject jsonObject = jsonArray.optJSONObject(i);
								textView.setText(jsonObject.optString("name"));
								textView.setTag(false); // 将 tag 设置为false 表示未选中
								textView.setTextColor(getResources().getColor(R.color.text_black_33));
								textView.setBackgroundResource(R.drawable.dating_intent_bg);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										boolean isSelected = (Boolean) textView.getTag();
										// The cap is checked before the selected state, so once
										// the lists are full every tap shows the limit toast; with
										// a cap of 1 and empty lists, the first tap passes.
										if (textList.size() < maxIntents 
												&& idList.size() < maxIntents) {
											if (!isSelected) { // 本次点击后选中 text
												textList.add(textView.getText().toString().trim());
												idList.add(jsonObject.optString("id").trim());
												textView.setTag(true); // 同时将 tag 设置为 true
												Intent intent = new Intent();
												// The result carries the tag's id under "intentIds"
												// and its trimmed name under "intentTexts".
												intent.putStringArrayListExtra("intentIds", idList);
												intent.putStringArrayListExtra("intentTexts", textList);
												DatingIntentActivity.this.setResult(RESULT_OK, intent);
												finish(); // 关闭当前页面
											} else {
												ToastUtils.shortToast(DatingIntentActivity.this, "您已选过该标签！");
											}
										} else {
											StringBuffer sb = new StringBuffer();
											sb.append("约会意向最多只能选择").append(maxIntents).append("个！");
											ToastUtils.shortToast(DatingIntentActivity.this, sb.toString());
										}
									}
								});
								mFlowLayout.addView(textView);
							}
						} else {
							// An objlist that is missing or empty gets the response_no_datas toast
							// and adds no views.
							ToastUtils.shortToast(getApplicationContext(), R.string.response_no_datas);
						}
					} else { // 数据获取失败
						// The server's "describe" text is shown when present, otherwise the
						// generic loading-failure string.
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

	@Override
	public void onClick(View v) {
		// No case matches any view, so a click on the action button reaches default and does
		// nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}
	
}
