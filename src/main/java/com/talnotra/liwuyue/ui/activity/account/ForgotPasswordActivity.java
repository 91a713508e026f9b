/*
 * Resets a forgotten password in two network steps that share state through fields. The get-code
 * button checks the phone number, starts the countdown on that button and posts to the captcha
 * endpoint; a successful reply stores the returned serial and captcha in codeSerialNo and codeNo.
 * The submit button runs a chain of input checks, including comparing the typed code with codeNo.
 * If all pass, it posts the number, serial, code and DES-encrypted new password to the resetpwd
 * endpoint, and on success the login screen replaces the whole task.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.talnotra.liwuyue.util.CodeCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码.
 */

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    /**
     * Lets the anonymous Volley listeners below pass the activity as a toast context.
     */
    private ForgotPasswordActivity mActivity = this;

    private EditText mobileNoEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private EditText newPasswordEt;
    private EditText confirmPasswordEt;

    private CodeCountDownTimer mCountDownTimer;
    /**
     * Serial from the last successful captcha reply, sent back as the serial parameter on reset;
     * it stays null until getMessageCode succeeds.
     */
    private String codeSerialNo;
    /**
     * Captcha value from the same reply; changePassword compares the user's typed code against it
     * before anything is sent.
     */
    private String codeNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_forgot_password);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mobileNoEt = (EditText) findViewById(R.id.et_mobile_no);
        codeEt = (EditText) findViewById(R.id.et_code);
        getCodeBtn = (Button) findViewById(R.id.btn_get_code);
        newPasswordEt = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        setCurrentTitle(R.string.forgot_password_title);
        isCountPage = true;

        // Needs getCodeBtn to be assigned already by findViews, because the timer is handed the
        // button itself along with two drawables to drive it.
        mCountDownTimer = new CodeCountDownTimer(60000, 1000, getCodeBtn, R.drawable.btn_bg_yellow_5_n,
                R.drawable.btn_bg_yellow_5_p);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        doReturn();
        findViewById(R.id.btn_submit).setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in setListeners reach the named cases.
        switch (v.getId()) {
            case R.id.btn_get_code:
                getMessageCode();
                break;
            case R.id.btn_submit:
                changePassword();
                break;

            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMessageCode() {
        // Trimmed here, so surrounding spaces do not make the format check fail.
        String mobileNumber = mobileNoEt.getText().toString().trim();

        if (!StringUtils.isMobileNo(mobileNumber)) {
            ToastUtils.shortToast(this, "手机号码格式不正确，请重新输入！");
            return;
        }

        // The countdown starts before the request is sent, so it keeps running even if the request
        // later fails or returns a non-success status.
        mCountDownTimer.start();

        showProgressDialog(this, "正在获取验证码...", null);

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobileNumber);
        params.put("isregister", "2");

        String url = AppRequest.getAbsoluteUrl("captcha");
        MapRequest request = new MapRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(ForgotPasswordActivity.this, "获取验证码：" + response);
                        dismissProgress();
                        if (response != null && response.length() != 0) {
                            // optString returns an empty string for a missing key, so a reply
                            // without status falls into the failure branch; a null or empty object
                            // skips this and gets the generic response_exception toast.
                            String status = response.optString("status");
                            if (StringUtils.equals(status, "1")) {
                                // The sent toast is shown before obj is checked, so a success
                                // reply without obj shows two toasts and leaves codeSerialNo and
                                // codeNo at their earlier values.
                                ToastUtils.shortToast(mActivity, "短信验证码已发送！");

                                JSONObject jsonObject = response.optJSONObject("obj");
                                if (jsonObject == null) {
                                    ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                    return;
                                }
                                codeSerialNo = jsonObject.optString("serial");
                                LogUtils.d(ForgotPasswordActivity.this, "codeSerialNo: " + codeSerialNo);
                                codeNo = jsonObject.optString("captcha");
                            } else {
                                // The server's describe text is shown when present, otherwise a
                                // default failure message.
                                String failDescribe = response.optString("describe");
                                ToastUtils.shortToast(getApplicationContext(),
                                        StringUtils.isEmpty(failDescribe) ? "获取验证码失败！" : failDescribe);
                            }
                        } else {
                            ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 移除对话框
                dismissProgress();
                // Network and HTTP errors only close the dialog and leave messaging to showError;
                // the countdown already started is not cancelled.
                showError(error);
            }
        });

        AppRequest.request(this, request);
    }

    /**
     * 重置密码
     */
    private void changePassword() {
        // Read without trimming, unlike getMessageCode, so the checks below and the sent phone
        // value include any surrounding spaces.
        final String mobileNo = mobileNoEt.getText().toString();
        String code = codeEt.getText().toString();
        String newPassword = newPasswordEt.getText().toString();
        String confirmPassword = confirmPasswordEt.getText().toString();

        // Checks run in order and stop at the first failure, each showing one toast, and nothing
        // is sent unless all pass. Example: a valid number with an empty code reports only the
        // empty-code message.
        if (StringUtils.isEmpty(mobileNo)) {
            ToastUtils.shortToast(this, "手机号码不能为空，请输入！");
        } else if (!StringUtils.isMobileNo(mobileNo)) {
            ToastUtils.shortToast(this, "手机号码格式不正确，请重新输入！");
        } else if (StringUtils.isEmpty(code)) {
            ToastUtils.shortToast(this, "验证码不能为空，请输入！");
        } else if (!StringUtils.equals(codeNo, code)) {
            ToastUtils.shortToast(this, "请输的验证码有误！");
        } else if (StringUtils.isEmpty(newPassword)) {
            ToastUtils.shortToast(this, "新密码不能为空，请输入！");
        } else if (StringUtils.isEmpty(confirmPassword)) {
            ToastUtils.shortToast(this, "确认密码不能为空，请输入！");
        } else if (!StringUtils.equals(newPassword, confirmPassword)) {
            ToastUtils.shortToast(this, "两次输入的密码不一致，请重新输入！");
        } else {

            try {
                // The local variable is replaced with its DES-encrypted form before it goes into
                // params.
                newPassword = DESUtils.encrypt(newPassword, "DES_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", mobileNo);
            params.put("serial", codeSerialNo);
            params.put("captcha", code);
            params.put("pwd", newPassword);
            params.put("type", "R");

            showProgressDialog(this, null, "0");
            String url = AppRequest.getAbsoluteUrl("resetpwd");
            MapRequest request = new MapRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @SuppressLint("InlinedApi")
                        @Override
                        public void onResponse(JSONObject response) {
                            // 通过返回的JSONObj对象处理结果
                            LogUtils.d(ForgotPasswordActivity.this, "忘记密码：" + response.toString());

                            // 移除对话框
                            dismissProgress();

                            if (response != null && response.length() != 0) {
                                String status = response.optString("status");
                                if (StringUtils.equals(status, "1")) {
                                    Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes every activity in the
                                    // current task before LoginActivity starts, so back navigation
                                    // cannot return here; finish() then ends this instance.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    String failDescribe = response.optString("describe");
                                    ToastUtils.shortToast(mActivity,
                                            StringUtils.isEmpty(failDescribe) ? "密码重置失败！" : failDescribe);
                                }
                            } else {
                                ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // 移除对话框
                    dismissProgress();
                    showError(error);
                }
            });

            AppRequest.request(this, request);
        }
    }


}
