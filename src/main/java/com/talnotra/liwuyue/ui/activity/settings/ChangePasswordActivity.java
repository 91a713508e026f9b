/*
 * Changes the user's password. Four checks run on the three fields: old, new and confirm must be
 * non-empty, and new must equal confirm. The old and new passwords are then DES-encrypted and
 * posted to "resetpwd" with the stored user id and type "M". When status is "1", the login screen
 * opens in a fresh task and this screen closes; otherwise a toast shows the server's describe text
 * or a default message.
 */
package com.talnotra.liwuyue.ui.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DESUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.account.LoginActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;
	private ChangePasswordActivity mActivity = ChangePasswordActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_change_password);
	}

	@Override
	protected void findViews() {
		super.findViews();
		oldPasswordEt = (EditText) findViewById(R.id.et_old_password);
		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.change_password_title);
		isCountPage = true;
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		doReturn();

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	protected void changePassword() {
		String oldPassword = oldPasswordEt.getText().toString();
		String newPassword = newPasswordEt.getText().toString();
		String confirmPassword = confirmPasswordEt.getText().toString();
		// The checks run in order, and the first failure shows its toast and sends nothing.
		if (StringUtils.isEmpty(oldPassword)) {
			ToastUtils.shortToast(this, "原密码不能为空，请输入！");
		} else if (StringUtils.isEmpty(newPassword)) {
			ToastUtils.shortToast(this, "新密码不能为空，请输入！");
		} else if (StringUtils.isEmpty(confirmPassword)) {
			ToastUtils.shortToast(this, "确认密码不能为空，请输入！");
		} else if (!StringUtils.equals(newPassword, confirmPassword)) {
			ToastUtils.shortToast(this, "两次输入的密码不一致，请重新输入！");
		} else {
			try {
				// Both passwords are encrypted with the same key, after validation, so only the
				// encrypted values go into the params.
				oldPassword = DESUtils.encrypt(oldPassword, "DES_KEY_PLACEHOLDER");
				newPassword = DESUtils.encrypt(newPassword, "DES_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 进度框
			showProgressDialog(this, null, "0");
			// The user id is read from shared preferences under "userId", with null as the
			// default.
			String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("oldpwd", oldPassword);
			params.put("pwd", newPassword);
			params.put("type", "M");
			params.put("userid", userId);
			String url = AppRequest.getAbsoluteUrl("resetpwd");
			MapRequest request = new MapRequest(Request.Method.POST, url, params, 
					new Response.Listener<JSONObject>() {
						@SuppressLint("InlinedApi")
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.d(mActivity, "修改密码：" + response.toString());
							dismissProgress();
							// A null or empty JSON object is treated as a bad response, not as a
							// failure with a message.
							if (response != null && response.length() != 0) {
								if (StringUtils.equals(response.optString("status"), "1")) {
									//返回登录界面
									Intent intent = new Intent(mActivity, LoginActivity.class);
									// NEW_TASK together with CLEAR_TASK empties the back stack, so
									// Back from the login screen cannot return to screens from the
									// old session. CLEAR_TASK is an API 11 constant, which is why
									// InlinedApi is suppressed on onResponse.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								} else {
									String failDescribe = response.optString("describe");
									// Falls back to a fixed failure message when describe is
									// missing or empty.
									ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? "密码修改失败！": failDescribe);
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
