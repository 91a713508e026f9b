/*
 * Lets the user pick two privacy levels and saves them on the server: one level for the phone
 * number and one for QQ/WeChat. queryPrivacyLevel copies both levels from the cached UserInfoBean
 * into phoneAuth and qqwxAuth and checks the matching radio buttons. onCheckedChanged keeps those
 * two fields in step with what the user taps. doSubmit posts the fields and, on success, writes
 * them back into the cached bean before closing the screen. Each level's buttons are split across
 * two RadioGroups, so the listener clears the partner group itself to leave one choice per level.
 */
package com.talnotra.liwuyue.ui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 隐私设置
 */
public class PrivacySetActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    
    /**
     * Reference to this activity for the anonymous listener classes below, where a plain this
     * would mean the listener object.
     */
    private PrivacySetActivity mActivity = this;
    
    private RadioGroup phoneRg1;
    private RadioGroup phoneRg2;
    /**
     * Re-entry guard for the phone pair. It is set while onCheckedChanged clears the partner phone
     * group, so the callback that clearCheck fires for that group is ignored.
     */
    private boolean isChangedPhoneRg = false;
    /**
     * Level code sent as phoneauth. queryPrivacyLevel replaces it with the cached value, and each
     * phone radio pick replaces it again.
     */
    private String phoneAuth = "5";// 手机号隐私设置
    
    private RadioGroup qqWechatRg1;
    private RadioGroup qqWechatRg2;
    /**
     * Re-entry guard for the QQ/WeChat pair, used the same way as isChangedPhoneRg.
     */
    private boolean isChangedQQWechatRg = false;
    private String qqwxAuth = "5";// QQ/微信隐私设置
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_privacy_set);
    }
    
    @Override
    protected void findViews() {
        super.findViews();
        phoneRg1 = (RadioGroup) findViewById(R.id.rg_phone1);
        phoneRg2 = (RadioGroup) findViewById(R.id.rg_phone2);
        qqWechatRg1 = (RadioGroup) findViewById(R.id.rg_qq_wechat1);
        qqWechatRg2 = (RadioGroup) findViewById(R.id.rg_qq_wechat2);
    }
    
    @Override
    protected void initDatas() {
        super.initDatas();
        // Reads the cached levels and checks the matching buttons, so the screen opens on the
        // saved state.
        queryPrivacyLevel();
        
        setCurrentTitle(R.string.privacy_title);
        setActionBtnText(R.string.common_submit);
        isCountPage = true;
    }
    
    @Override
    protected void setListeners() {
        super.setListeners();
        doReturn();
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        
        phoneRg1.setOnCheckedChangeListener(this);
        phoneRg2.setOnCheckedChangeListener(this);
        qqWechatRg1.setOnCheckedChangeListener(this);
        qqWechatRg2.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A RadioGroup only makes its own children exclusive, so a pick in one group of a pair
        // must clear the other group by hand. clearCheck makes that group report a change with
        // checkedId -1. The flag set below makes that nested call do nothing; without it, the
        // nested call would clear the group the user just picked in. Example: tapping rb_phone_f
        // in phoneRg2 clears phoneRg1, the nested callback is skipped, and phoneAuth becomes "8".
        if ((group == phoneRg1 || group == phoneRg2)) {
            if (!isChangedPhoneRg) {
                isChangedPhoneRg = true;
                if (group == phoneRg1) {
                    phoneRg2.clearCheck();
                    // An id that matches no case, such as the -1 reported by a clear, leaves
                    // phoneAuth unchanged.
                    switch (checkedId) {
                        case R.id.rb_phone_c:
                            phoneAuth = "5";
                            break;
                        case R.id.rb_phone_d:
                            phoneAuth = "6";
                            break;
                        case R.id.rb_phone_e:
                            phoneAuth = "7";
                            break;
                    }
                } else if (group == phoneRg2) {
                    phoneRg1.clearCheck();
                    switch (checkedId) {
                        case R.id.rb_phone_f:
                            phoneAuth = "8";
                            break;
                        // Picking rb_phone_none sends "10". queryPrivacyLevel maps any code other
                        // than "5" to "8" back to this button.
                        case R.id.rb_phone_none:
                            phoneAuth = "10";
                            break;
                    }
                }
                isChangedPhoneRg = false;
            }
        } else if ((group == qqWechatRg1 || group == qqWechatRg2)) {
            if (!isChangedQQWechatRg) {
                isChangedQQWechatRg = true;
                if (group == qqWechatRg1) {
                    qqWechatRg2.clearCheck();
                    switch (checkedId) {
                        case R.id.rb_qq_wechat_c:
                            qqwxAuth = "5";
                            break;
                        case R.id.rb_qq_wechat_d:
                            qqwxAuth = "6";
                            break;
                        case R.id.rb_qq_wechat_e:
                            qqwxAuth = "7";
                            break;
                    }
                } else if (group == qqWechatRg2) {
                    qqWechatRg1.clearCheck();
                    // This group has a single mapped button, rb_qq_wechat_f, which gives "8".
                    switch (checkedId) {
                        case R.id.rb_qq_wechat_f:
                            qqwxAuth = "8";
                            break;
                    }
                }
                isChangedQQWechatRg = false;
            }
        }
    }
    
    /**
     * 查询隐私级别
     */
    private void queryPrivacyLevel() {
        SharedPrefsUtil sp = SharedPrefsUtil.getInstance(mActivity);
        UserInfoBean userInfo = sp.getUserInfoBean();
        
        // The cached values overwrite the "5" defaults of the fields. This step expects
        // getUserInfoBean to return a bean.
        phoneAuth = userInfo.phoneauth;
        qqwxAuth = userInfo.qqwxauth;
        
        // Any phone code other than "5" to "8", including "10", selects rb_phone_none.
        if (StringUtils.equals("5", phoneAuth)) {
            ((RadioButton) findViewById(R.id.rb_phone_c)).setChecked(true);
        } else if (StringUtils.equals("6", phoneAuth)) {
            ((RadioButton) findViewById(R.id.rb_phone_d)).setChecked(true);
        } else if (StringUtils.equals("7", phoneAuth)) {
            ((RadioButton) findViewById(R.id.rb_phone_e)).setChecked(true);
        } else if (StringUtils.equals("8", phoneAuth)) {
            ((RadioButton) findViewById(R.id.rb_phone_f)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rb_phone_none)).setChecked(true);
        }
        
        // An unmatched QQ/WeChat code falls back to rb_qq_wechat_c, the button for "5". qqwxAuth
        // still holds the unmatched value until the user picks a button.
        if (StringUtils.equals("5", qqwxAuth)) {
            ((RadioButton) findViewById(R.id.rb_qq_wechat_c)).setChecked(true);
        } else if (StringUtils.equals("6", qqwxAuth)) {
            ((RadioButton) findViewById(R.id.rb_qq_wechat_d)).setChecked(true);
        } else if (StringUtils.equals("7", qqwxAuth)) {
            ((RadioButton) findViewById(R.id.rb_qq_wechat_e)).setChecked(true);
        } else if (StringUtils.equals("8", qqwxAuth)) {
            ((RadioButton) findViewById(R.id.rb_qq_wechat_f)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rb_qq_wechat_c)).setChecked(true);
        }
    }
    
    /**
     * 提交
     */
    private void doSubmit() {
        // The progress dialog stays up until the success or error callback dismisses it.
        showProgressDialog(this, null, "0");
        
        String url = AppRequest.getAbsoluteUrl("userSetting");
        String currentUserId = SharedPrefsUtil.getInstance(this).getString("userId", null);
        Map<String, String> params = new HashMap<String, String>();
        // The stored userId is sent as it is; when the key is missing, the null default goes into
        // the map.
        params.put("userid", currentUserId);
        params.put("phoneauth", phoneAuth);
        params.put("qqwxauth", qqwxAuth);
        MapRequest request = new MapRequest(Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(PrivacySetActivity.this, "隐私设置：" + response);
                        dismissProgress();
                        // A null or empty body is reported as a response exception, not as a
                        // failure with a reason.
                        if (response == null || response.length() == 0) {
                            ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                        } else {
                            // Only status "1" counts as success. Any other status shows the
                            // server's describe text, or a generic loading-failure message when
                            // that text is empty.
                            if (StringUtils.equals(response.optString("status"), "1")) {
                                // Writes the submitted levels into the cached bean, so
                                // queryPrivacyLevel shows them the next time this screen opens.
                                SharedPrefsUtil sp = SharedPrefsUtil.getInstance(mActivity);
                                UserInfoBean userInfo = sp.getUserInfoBean();
                                userInfo.phoneauth = phoneAuth;
                                userInfo.qqwxauth = qqwxAuth;
                                SharedPrefsUtil.getInstance(mActivity).setUserBean(userInfo);
                                ToastUtils.shortToast(PrivacySetActivity.this, "设置成功！");
                                // Closes the screen 500 ms later, after the success toast has been
                                // posted.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 500);
                            } else {
                                String failDescribe = response.optString("describe");
                                ToastUtils.shortToast(getApplicationContext(),
                                        StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
                                                : failDescribe);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first so the progress dialog does not stay up after a network
                        // error.
                        dismissProgress();
                        showError(error);
                    }
                });
        AppRequest.request(this, request);
    }
    
}
