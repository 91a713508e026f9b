/*
 * Settings menu that opens the privacy, password, feedback and about screens and handles logout.
 * initDatas shows the privacy row only when the stored userSex is not "0". Logout runs in a fixed
 * order: a confirm dialog, a POST to the logout endpoint, removal of the cached account keys on a
 * worker thread, then a CLEAR_SUCCESS message to mHandler, which restarts the app at
 * LoginActivity.
 */
package com.talnotra.liwuyue.ui.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TableRow;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.account.LoginActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    
    private SettingsActivity mActivity = this;
    
    private TableRow privacyTr;// 隐私设置
    private View privacyLine;
    
    /**
     * Message code the cleanup thread sends once the cached account keys are removed.
     */
    protected static final int CLEAR_SUCCESS = 200;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLEAR_SUCCESS) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to screens of the logged-out account.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }
    
    @Override
    protected void findViews() {
        super.findViews();
        privacyTr = (TableRow) findViewById(R.id.tr_privacy);
        privacyLine = findViewById(R.id.privacy_line);
    }
    
    @Override
    protected void initDatas() {
        super.initDatas();
        setCurrentTitle(R.string.settings_title);
        isCountPage = true;
        
        // A missing userSex defaults to "0", which hides both the privacy row and its divider
        // line.
        String currentUserSex = SharedPrefsUtil.getInstance(this).getString("userSex", "0");
        if (StringUtils.equals("0", currentUserSex)) {
            privacyTr.setVisibility(View.GONE);
            privacyLine.setVisibility(View.GONE);
        } else {
            privacyTr.setVisibility(View.VISIBLE);
            privacyLine.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void setListeners() {
        super.setListeners();
        doReturn();
        findViewById(R.id.btn_privacy).setOnClickListener(this);
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Every menu button shares this handler, and the view id tells them apart.
        switch (v.getId()) {
            case R.id.btn_privacy:// 隐私设置
                startActivity(PrivacySetActivity.class);
                break;
            
            case R.id.btn_change_password:// 修改密码
                startActivity(ChangePasswordActivity.class);
                break;

            case R.id.btn_feedback:// 意见反馈
                startActivity(FeedbackActivity.class);
                break;
            
            case R.id.btn_about:// 关于
                startActivity(AboutActivity.class);
                break;
            
            case R.id.btn_logout:// 退出
                final CommonDialog3 dialog = CommonDialog3.newInstance("退出",
                        "确定要注销当前账号？", "取消", "注销");
                // The listeners are attached after show. The confirm button starts the logout
                // request before it dismisses the dialog.
                dialog.show(getSupportFragmentManager(), TAG);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLogout();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }
    
    /**
     * 退出帐号
     */
    private void doLogout() {
        String url = AppRequest.getAbsoluteUrl("logout");
        Map<String, String> params = new HashMap<String, String>();
        String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
        params.put("userid", userId);
        MapRequest request = new MapRequest(Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(mActivity, "退出帐号：" + response);
                        // A null or empty body shows a generic error and leaves the cached data
                        // and this screen unchanged.
                        if (response == null || response.length() == 0) {
                            ToastUtils.shortToast(getApplicationContext(),
                                    R.string.response_exception);
                            return;
                        }
                        // Only status "1" clears the local data. On any other status the user
                        // stays logged in and sees the server's describe text, or a default
                        // failure message when that text is empty.
                        if (StringUtils.equals(response.optString("status"), "1")) {
                            ToastUtils.shortToast(mActivity, "退出帐号成功！");
                            removeSharedPrefsDatas();
                        } else {
                            String failDescribe = response.optString("describe");
                            ToastUtils.shortToast(getApplicationContext(),
                                    StringUtils.isEmpty(failDescribe) ? "退出帐号失败！" : failDescribe);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error also leaves the cached account data in place.
                        showError(error);
                    }
                });
        AppRequest.request(this, request);
    }
    
    /**
     * Removes the account-related keys off the main thread, then posts CLEAR_SUCCESS to mHandler
     * with a 500 ms delay so the success toast shows before this screen closes and LoginActivity
     * starts.
     */
    private void removeSharedPrefsDatas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPrefsUtil sp = SharedPrefsUtil.getInstance(SettingsActivity.this);
                sp.removeByKey("userId");
                sp.removeByKey("userSex");
                sp.removeByKey("userInfoBean");
                sp.removeByKey("myVideoPath");
                sp.removeByKey("myVoicePath");
                sp.removeByKey("rongCloudToken");
                mHandler.sendEmptyMessageDelayed(CLEAR_SUCCESS, 500);
            }
        }).start();
    }
}
