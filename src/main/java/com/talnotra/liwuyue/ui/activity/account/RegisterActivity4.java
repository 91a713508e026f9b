/*
 * Lets the user pick dating intents from a list fetched from the server, then submits the whole
 * registration. initDatas sets the selection limit from the caller's fromTag, keeps the bundle of
 * earlier registration values and calls loadingDatas. The response from loadingDatas fills
 * jsonArray, and loadingContent turns each entry into a tappable chip in the FlowLayout. Chosen
 * names go into textList and their ids into idList, kept in step. The action button calls
 * doRegister, which posts the bundle values, the joined ids and the current location, saves the
 * returned user id and sex, and opens RegisterActivity5.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.DESUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.FlowLayout;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.account.UserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity4 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity4.class.getSimpleName();
    /**
     * The anonymous listeners use this as their Context, because inside them `this` would mean the
     * listener.
     */
    private RegisterActivity4 mActivity = this;
    /**
     * Holds the objlist array from the last successful search; loadingContent iterates it, so it
     * must be set before chips are built.
     */
    private JSONArray jsonArray;
    private TextView intentTv;
    private FlowLayout mFlowLayout;
    /**
     * The chosen chip names and the chosen ids (next field) are added and removed together, so
     * they hold the same count, never more than maxIntents.
     */
    private ArrayList<String> textList = new ArrayList<>();
    private ArrayList<String> idList = new ArrayList<>();
    private ImageButton deleteIbtn;
    /**
     * Static, so a limit set by one instance carries over to later instances; when fromTag matches
     * neither group in initDatas, the last value stays, starting at 3.
     */
    private static int maxIntents = 3;
    /**
     * Static and filled in initDatas, but only read when getParams builds the registration form,
     * so it holds whatever the most recent instance received.
     */
    private static Bundle mBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register4);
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

        setCurrentTitle(R.string.register4_title);
        setActionBtnText(R.string.common_next);
        isCountPage = true;

        setCurrentTitle(R.string.dating_intent_title);
        setActionBtnText(R.string.common_complete);
        isCountPage = true;

        // release, askForGift and sendGift allow one intent; register and modifyUserInfo allow
        // three; any other or missing tag leaves maxIntents unchanged and the hint empty.
        String fromTag = getIntent().getStringExtra("fromTag");
        StringBuffer hintText = new StringBuffer();
        if (StringUtils.equals("release", fromTag) ||
                StringUtils.equals("askForGift", fromTag) ||
                StringUtils.equals("sendGift", fromTag)) {
            maxIntents = 1;
            hintText.append("只能选择一选！");
        } else if (StringUtils.equals("register", fromTag) ||
                StringUtils.equals("modifyUserInfo", fromTag)){
            maxIntents = 3;
            hintText.append("请选择三个约会意向!");
        }
        intentTv.setHint(hintText.toString());
        // The request is asynchronous, so the chips appear only once its response arrives.
        loadingDatas();

        mBundle = getIntent().getBundleExtra("registerParams");
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        doReturn();
        findViewById(R.id.btn_action).setOnClickListener(this);
        // All three callbacks are empty, so editing the text triggers nothing.
        intentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        deleteIbtn.setOnClickListener(this);
    }

    private void loadingDatas() {
        // The progress dialog is dismissed in both the success and the error listener.
        showProgressDialog(this, null, "1");
        String url = AppRequest.getAbsoluteUrl("searchIdea");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(mActivity, "约会意向：" + response);
                        dismissProgress();
                        // A null or key-less response shows an error toast and builds no chips.
                        if (response == null || response.length() == 0) {
                            ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                            return;
                        }

                        String status = response.optString("status");
                        // Status "1" means success; any other status shows the server's describe
                        // text, or a generic failure message when that is empty.
                        if (StringUtils.equals(status, "1")) {
                            jsonArray = response.optJSONArray("objlist");
                            // An empty objlist shows a no-data toast, and the chips from any
                            // earlier load stay as they were.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                ToastUtils.shortToast(getApplicationContext(), R.string.response_no_datas);
                                return;
                            }

                            loadingContent(); //加载约会意向
                        } else {
                            String failDescribe = response.optString("describe");
                            ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ?
                                    getString(R.string.response_loading_failure) : failDescribe);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        });
        AppRequest.request(this, request);
    }

    private void loadingContent() {
        // Clears old chips so that a rebuild after delete does not duplicate them, and hides the
        // delete button because no chip starts as chosen.
        mFlowLayout.removeAllViewsInLayout();
        deleteIbtn.setVisibility(View.GONE);
        for (int i = 0; i < jsonArray.length(); i++) {
            final TextView textView = new TextView(mActivity);
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            //默认选中
            textView.setSelected(true);
            textView.setText(jsonObject.optString("name"));
            // Whether a chip is chosen is tracked by this Boolean tag, not by the view's selected
            // state; false means not chosen.
            textView.setTag(false);
            textView.setTextColor(getResources().getColor(R.color.text_black_33));
            textView.setBackgroundResource(R.drawable.dating_intent_bg_n);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isSelected = (boolean) textView.getTag();
                    if (isSelected == false) {
                        // Example: with maxIntents 3 and three chips already chosen, a fourth tap
                        // only shows the limit toast and changes neither list nor the chip.
                        if (textList.size() >= maxIntents || idList.size() >= maxIntents) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("约会意向最多只能选择").append(maxIntents).append("个！");
                            ToastUtils.shortToast(mActivity, sb.toString());
                        } else {
                            // Name and id are appended in the same step, so the same index in
                            // textList and idList always refers to the same chip.
                            textList.add(textView.getText().toString().trim()); //加入控件
                            idList.add(jsonObject.optString("id").trim()); //加入该数据

                            intentTv.setText(StringUtils.listToString(textList));
                            textView.setTag(true);
                            textView.setBackgroundResource(R.drawable.dating_intent_bg_p);
                        }
                    } else {
                        // remove(Object) drops the first equal entry from each list, matched by
                        // the chip's trimmed text and its trimmed id.
                        textList.remove(textView.getText().toString().trim());
                        idList.remove(jsonObject.optString("id").trim());

                        intentTv.setText(StringUtils.listToString(textList));
                        textView.setTag(false);
                        textView.setBackgroundResource(R.drawable.dating_intent_bg_n);
                    }
                    // The delete button is shown only while at least one id is chosen.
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
                // Emptying both lists and rebuilding every chip resets each tag to false and each
                // background to the unselected state; loadingContent also hides the delete button
                // again.
                textList.clear();
                idList.clear();
                intentTv.setText("");
                loadingContent(); //重新创建意向控件
                break;
            case R.id.btn_action:
                doRegister();
                break;
            default:
                break;
        }
    }

    private void doRegister() {

        // At least one chosen intent is required before any request is sent.
        if (textList.isEmpty()) {
            ToastUtils.shortToast(this, "约会意向不能为空，请选择！");
        } else {
            showProgressDialog(this, null, "0");
            String url = AppRequest.getAbsoluteUrl("register");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.d(mActivity, "女生注册：" + response);
                            dismissProgress();
                            // An empty body shows an error toast and stays on this screen.
                            if (StringUtils.isEmpty(response)) {
                                ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                                return;
                            }

                            // TypeToken carries the generic ResponseBean<UserBean> type so Gson
                            // can fill the nested user object.
                            Type type = new TypeToken<ResponseBean<UserBean>>(){}.getType();
                            ResponseBean<UserBean> responseBean = GsonUtils.jsonToObject(response, type);
                            if (StringUtils.equals(responseBean.getStatus(), "1")) {

                                UserBean userBean = responseBean.getObj();
                                // The user id and sex are stored, and user info and the RongCloud
                                // token are requested, only when the response includes a user; the
                                // jump below runs either way.
                                if (userBean != null) {
                                    //保留用户Id和性别
                                    SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil.getInstance(mActivity);
                                    sharedPrefsUtil.setString("userId", userBean.userid);
                                    sharedPrefsUtil.setString("userSex", userBean.sex);

                                    CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
                                    commonUtil.getUserInfo(); //获取用户信息
                                    commonUtil.getTokenForRongCloud(userBean.userid);
                                }
                                //跳转
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mActivity, RegisterActivity5.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 300);
                            } else {
                                String failDescribe = responseBean.getDescribe();
                                ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ?
                                        "注册失败！" : failDescribe);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    showError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Sex comes from shared preferences and falls back to "1" when none is stored;
                    // it also decides the auth values further down.
                    String sex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "1");
                    params.put("sex", sex);

                    if (mBundle != null) {
                        if (mBundle.containsKey("uploadPhotoUrl")) {
                            params.put("headicon", StringUtils.toString(mBundle.getString("uploadPhotoUrl")));
                        }
                        if (mBundle.containsKey("mobileNo")) {
                            params.put("loginname", mBundle.getString("mobileNo"));
                        }
                        if (mBundle.containsKey("codeSerialNo")) {
                            params.put("serial", mBundle.getString("codeSerialNo"));
                            LogUtils.d(mActivity, "serial=" + mBundle.getString("codeSerialNo"));
                        }
                        if (mBundle.containsKey("code")) {
                            params.put("captcha", mBundle.getString("code"));
                        }
                        if (mBundle.containsKey("password")) {
                            try {
                                // The password is DES-encrypted through DESUtils before it is
                                // sent; if encryption throws, pwd is left out and the request
                                // still goes ahead.
                                params.put("pwd", DESUtils.encrypt(mBundle.getString("password"), "DES_KEY_PLACEHOLDER"));
                            } catch (Exception e) {
                                LogUtils.e(mActivity, "密码加密异常！");
                                e.printStackTrace();
                            }
                        }
                        if (mBundle.containsKey("inviteCode")) {
                            params.put("yaoqingma", mBundle.getString("inviteCode"));
                        }
                        if (mBundle.containsKey("qq")) {
                            params.put("qq", mBundle.getString("qq"));
                        }
                        if (mBundle.containsKey("weixin")) {
                            params.put("wx", mBundle.getString("weixin"));
                        }
                        if (mBundle.containsKey("nickname")) {
                            params.put("nick", mBundle.getString("nickname"));
                        }
                        if (mBundle.containsKey("age")) {
                            params.put("age", mBundle.getString("age"));
                        }
                        if (mBundle.containsKey("height")) {
                            params.put("height", mBundle.getString("height"));
                        }
                        if (mBundle.containsKey("weight")) {
                            params.put("weight", mBundle.getString("weight"));
                        }
                        if (mBundle.containsKey("diploma")) {
                            params.put("education", mBundle.getString("diploma"));
                        }
                        if (mBundle.containsKey("address")) {
                            params.put("address", mBundle.getString("address"));
                        }
                        // Example: idList ["12", "7"] prints as "[12, 7]", becomes "[12,7]" once
                        // spaces are removed, and is sent as ideaid "12,7" after the brackets are
                        // cut off.
                        if (!StringUtils.isEmpty(textList.toString())) {
                            String intents = idList.toString();
                            if (intents.contains(" "))
                                intents = intents.replaceAll(" ", "");
                            LogUtils.d(mActivity, "约会意向Id数组：" + intents);
                            LogUtils.d(mActivity, "约会意向Id字符串：" + intents.substring(1, intents.length() - 1));
                            params.put("ideaid", StringUtils.substring(intents, 1, intents.length() - 1));
                        }
                        // Sex "1" sets both auth fields to "5"; any other sex sends them empty.
                        if (sex.equals("1")) {
                            params.put("qqwxauth", "5");
                            params.put("phoneauth", "5");
                        } else {
                            params.put("qqwxauth", "");
                            params.put("phoneauth", "");
                        }
                        // Runs after the sex branch, so a mobileNoPermission from the bundle
                        // replaces the phoneauth value set there.
                        if (mBundle.containsKey("mobileNoPermission")) {
                            params.put("phoneauth", mBundle.getString("mobileNoPermission"));
                        }
                    }
                    // Sent even when no bundle was passed, always as an empty video id.
                    params.put("videoid", "");

                    // Coordinates are read from LocationUtil's static fields at the moment the
                    // form is built.
                    params.put("longitude", String.valueOf(LocationUtil.longitude));
                    params.put("latitude", String.valueOf(LocationUtil.latitude));
                    return params;
                }
            };
            AppRequest.request(this, stringRequest);
        }
    }
}
