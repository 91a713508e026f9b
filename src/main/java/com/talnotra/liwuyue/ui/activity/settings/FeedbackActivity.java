/*
 * Sends the text typed in one field to "userFeedback" along with the stored user id. Empty text is
 * rejected with a toast before any request is made. On status "1" a success toast shows and the
 * screen closes half a second later; other results show the server's describe text or a default
 * message.
 */
package com.talnotra.liwuyue.ui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private EditText contentEt;
	private FeedbackActivity mActivity = FeedbackActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
	}

	@Override
	protected void findViews() {
		super.findViews();
		contentEt = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.feedback_title);
		isCountPage = true;
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		doReturn();

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFeedback();
			}
		});
	}

	protected void doFeedback() {
		String content = contentEt.getText().toString();
		// This is the only check on the content; anything StringUtils does not treat as empty is
		// sent.
		if (StringUtils.isEmpty(content)) {
			ToastUtils.shortToast(mActivity, "内容不能为空，请输入！");
		} else {
			// 进度框
			showProgressDialog(this, null, "0");
			// The user id comes from shared preferences under "userId", with null as the default.
			String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
			Map<String, String> params = new HashMap<>();
			params.put("userid", userId);
			params.put("feedback", content);
			String url = AppRequest.getAbsoluteUrl("userFeedback");
			MapRequest request = new MapRequest(Request.Method.POST, url, params, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.d(mActivity, "意见反馈：" + response.toString());
							dismissProgress();
							// A null or empty JSON response shows the generic exception message
							// instead of a failure description.
							if (response != null && response.length() != 0) {
								if (StringUtils.equals(response.optString("status"), "1")) {
									ToastUtils.shortToast(mActivity,"意见反馈提交成功！");
									// The Handler is bound to the looper of the thread running
									// this callback. finish() therefore runs 500 ms later on that
									// same thread, giving the success toast time to appear first.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									}, 500);
								} else {
									String failDescribe = response.optString("describe");
									// Uses the server's describe text when present, otherwise a
									// fixed failure message.
									ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? "意见反馈失败！": failDescribe);
								}
							} else {
								ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgress();
							showError(error);
						}
					});
			AppRequest.request(this, request);
		}
	}
}
