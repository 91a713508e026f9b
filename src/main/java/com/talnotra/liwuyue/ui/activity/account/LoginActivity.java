/*
 * Signs a user in with phone number and password while collecting the device position; initDatas
 * starts location updates, and onStop and onDestroy stop them. Login checks the form locally, then
 * a Volley string request posts the number, the DES-encrypted password and the current
 * coordinates. A success reply is parsed with Gson into ResponseBean<UserBean>, the user id and
 * sex are saved to shared preferences, and further user data is fetched. MainActivity then
 * replaces the task after a one-second delay. The header action button is reused as the entry to
 * registration.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.DESUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.account.UserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面.
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginActivity mActivity = this;
    // 定位工具类
    private LocationUtil mLocationUtil = null;

    private Button registerBtn;
    private EditText mobileNoEt;
    private EditText passwordEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);

    }

    @Override
    protected void findViews() {
        super.findViews();
        // btn_action is the header action button; initDatas relabels it and makes it visible as
        // the register button.
        registerBtn = (Button) findViewById(R.id.btn_action);
        mobileNoEt = (EditText) findViewById(R.id.et_mobile_no);
        passwordEt = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // 开始定位
        mLocationUtil = new LocationUtil(this);
        // Started before any login attempt because getParams reads the coordinates from
        // LocationUtil's static fields.
        mLocationUtil.startLocation();

        setCurrentTitleWithColor(R.string.login_title, getResources().getColor(R.color.white));
        isCountPage = true;

        registerBtn.setText("注册");
        registerBtn.setTextColor(getResources().getColor(R.color.white));
        registerBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        doReturn();
        registerBtn.setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 忘记密码
            case R.id.btn_forgot_password:
                startActivity(ForgotPasswordActivity.class);
                break;

            // 登录
            case R.id.btn_login:
                // The keyboard is hidden using the clicked button's window token before the login
                // checks run.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    //如果开启
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    //关闭软键盘
                }

                login();
                break;

            // 注册
            case R.id.btn_action:
                startActivity(RegisterActivity1.class);
                break;

            default:
                break;
        }
    }

    /**
     * 登录.
     */
    private void login() {
        // Final because the anonymous request reads both values later, in getParams.
        final String mobileNo = mobileNoEt.getText().toString();
        final String password = passwordEt.getText().toString();

        // Checks stop at the first failure with a single toast; only when all pass is the dialog
        // shown and the request queued.
        if (StringUtils.isEmpty(mobileNo)) {
            ToastUtils.shortToast(this, "手机号码不能为空，请输入！");
        } else if (!StringUtils.isMobileNo(mobileNo)) {
            ToastUtils.shortToast(this, "手机号码格式不正确，请重新输入！");
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.shortToast(this, "密码不能为空，请输入！");
        } else {

            showProgressDialog(this, "正在登录...", null);

            String url = AppRequest.getAbsoluteUrl("login");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.d(mActivity, "登录：" + response.toString());

                            // 移除对话框
                            dismissProgress();

                            // An empty body is reported as a malformed reply without being parsed.
                            if (StringUtils.isEmpty(response)) {
                                ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                                return;
                            }

                            // A TypeToken subclass captures the full generic type, which Gson
                            // needs in order to build UserBean inside ResponseBean; a plain class
                            // literal would lose the type argument.
                            Type type = new TypeToken<ResponseBean<UserBean>>() {}.getType();
                            ResponseBean<UserBean> responseBean = GsonUtils.jsonToObject(response, type);
                            LogUtils.d("LoginActivity", "responseBean=" + responseBean.toString());

                            if (StringUtils.equals("1", responseBean.getStatus())) {
                                UserBean obj = responseBean.getObj();
                                // When obj is null nothing is stored or fetched, yet the delayed
                                // navigation below still runs.
                                if (obj != null) {
                                    // userSex is the same key RegisterActivity1 writes, so a
                                    // successful login overwrites the sex chosen there.
                                    SharedPrefsUtil sp = SharedPrefsUtil.getInstance(mActivity);
                                    sp.setString("userId", obj.userid);
                                    sp.setString("userSex", obj.sex);

                                    CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
                                    commonUtil.getUserInfo();
                                    commonUtil.getTokenForRongCloud(obj.userid);
                                }

                                // Handler() binds to the current thread's looper, and Volley
                                // delivers responses on the main thread, so the runnable runs
                                // there 1000 ms later, clears the task and opens MainActivity.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                String failDescribe = responseBean.getDescribe();
                                ToastUtils.shortToast(getApplicationContext(),
                                        StringUtils.isEmpty(failDescribe) ? "登录失败！" : failDescribe);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // 移除对话框
                    dismissProgress();
                    // 提示
                    showError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("loginname", mobileNo);

                    try {
                        params.put("pwd", DESUtils.encrypt(password, "DES_KEY_PLACEHOLDER"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("longitude", String.valueOf(LocationUtil.longitude));
                    params.put("latitude", String.valueOf(LocationUtil.latitude));

                    return params;
                }
            };

            // 将请求对象加入队列
            AppRequest.request(this, stringRequest);
        }
    }

    @Override
    protected void onStop() {
        // Updates stop whenever the activity stops, so they do not run while it is in the
        // background.
        super.onStop();
        if (mLocationUtil != null) {
            mLocationUtil.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initDatas created the utility; setting it to
        // null releases the reference.
        if (mLocationUtil != null) {
            mLocationUtil.stopLocation();
            mLocationUtil = null;
        }
    }



}
