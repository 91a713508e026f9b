/*
 * Shows the signed-in user's membership level screen: the level name, usage counters with their
 * remaining quotas, and a bulleted list of the level's privileges. The data comes from two chained
 * POST requests. getSendMessageNum stores the remaining private-message count in smsNum, and only
 * on success does it call loadingMyGrade, which fetches the privilege record and subtracts smsNum
 * from the message total when it renders. The level ID in the reply decides which counter panels
 * are shown. A receiver registered in initDatas and unregistered in onDestroy reruns the whole
 * chain when an upgrade broadcast reports status 200.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.MyGradeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类说明：用户中心->我的等级
 */
public class MyGradeActivity extends BaseActivity implements View.OnClickListener {

    /** 升级为M */
    public static final String BR_ACTION_UPGRADE_M = "com.talnotra.liwuyue.action.UPGRADE_M";

    /** 等级 */
    private TextView currentGradeTv;
    /** 到期时间 */
    private TextView expiretimeTv;
    /** 聊天累计 */
    private TextView chatNumTv;
    /** 聊天剩余 */
    private TextView chatSurplusNumTv;
    /** 评论累计 */
    private TextView commentNumTv;
    /** 评论剩余 */
    private TextView commentSurplusNumTv;
    /** 发约会累计 */
    private TextView dateNumTv;
    /** 发约会剩余 */
    private TextView dateSurplusNumTv;
    /** 查看手机累计 */
    private TextView phoneNumTv;
    /** 查看手机剩余 */
    private TextView phoneSurplusNumTv;
    /** 查看qq&wx累计 */
    private TextView qqwxNumTv;
    /** 查看qq&wx剩余 */
    private TextView qqwxSurplusNumTv;
    /** 等级 */
    private TextView gradeTv;
    /** 等级描述 */
    private LinearLayout descriptionLl;

    /**
     * Remaining private-message count from the getSmsNum reply. It is written before
     * loadingMyGrade is called, so the rendering can subtract it from the total allowance. It
     * stays 0 until the first successful reply and keeps its last value if a later request fails.
     */
    private int smsNum = 0;

    /**
     * Alias of the activity, so the anonymous listeners and the receiver can pass the outer
     * instance as a Context or log tag.
     */
    private MyGradeActivity mActivity = this;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every ID looked up in findViews and loadingMyGrade. findViewById
        // returns null for a missing ID, and the later setText or setVisibility call would then
        // throw.
        setContentView(R.layout.my_grade);
    }

    /**
     * Binds the TextViews and the description container that both response handlers write to.
     * These fields must be set before either reply is handled, because the handlers use them
     * without null checks.
     */
    protected void findViews() {
        super.findViews();
        // Shows the level name with a grey label; it is written for every level ID.
        currentGradeTv = (TextView) findViewById(R.id.tv_current_grade);
        // Only filled for level IDs other than "1" and "2"; for those two it keeps its layout
        // text.
        expiretimeTv = (TextView) findViewById(R.id.tv_expiretime);
        chatNumTv = (TextView) findViewById(R.id.tv_chat_num);
        chatSurplusNumTv = (TextView) findViewById(R.id.tv_chat_surplus_num);
        commentNumTv = (TextView) findViewById(R.id.tv_comment_num);
        commentSurplusNumTv = (TextView) findViewById(R.id.tv_comment_surplus_num);
        dateNumTv = (TextView) findViewById(R.id.tv_date_num);
        dateSurplusNumTv = (TextView) findViewById(R.id.tv_date_surplus_num);
        // The phone and QQ/WeChat views are only written in the branch for higher level IDs.
        phoneNumTv = (TextView) findViewById(R.id.tv_phone_num);
        phoneSurplusNumTv = (TextView) findViewById(R.id.tv_phone_surplus_num);
        qqwxNumTv = (TextView) findViewById(R.id.tv_qqwx_num);
        qqwxSurplusNumTv = (TextView) findViewById(R.id.tv_qqwx_surplus_num);
        gradeTv = (TextView) findViewById(R.id.tv_grade);
        // Container whose child rows are rebuilt from the introduce text on each successful load.
        descriptionLl = (LinearLayout) findViewById(R.id.ll_description);
    }

    /**
     * Registers the upgrade receiver and starts the first load. Registering here pairs with the
     * unregister call in onDestroy, so the two must stay together.
     */
    protected void initDatas() {
        super.initDatas();
        setCurrentTitle(R.string.my_grade_title);
        isCountPage = true;
        IntentFilter upgradeMFilter = new IntentFilter(BR_ACTION_UPGRADE_M);
        // The receiver stays registered for as long as this activity lives, so an upgrade
        // broadcast can refresh the screen while it exists.
        registerReceiver(gradleMReceiver, upgradeMFilter);

        // Starts the request chain; loadingMyGrade is only reached from this request's success
        // path.
        getSendMessageNum();
    }

    protected void setListeners() {
        super.setListeners();
        doReturn();
        // The only view this activity listens to; onClick dispatches on its ID.
        findViewById(R.id.btn_upgrade).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade:
                // Opens the upgrade screen. The receiver below refreshes this screen when a
                // matching broadcast with status 200 arrives.
                startActivity(UpgradeMActivity.class);
                break;
        }
    }

    /** 升级为M广播接收者 */
    BroadcastReceiver gradleMReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            LogUtils.d(mActivity, "用户基本信息广播接收者执行！！！");
            // A broadcast without a status extra reads as 0 and does nothing; only 200 triggers a
            // refresh.
            int status = intent.getIntExtra("status", 0);
            if (status == 200) {
                // Reruns both requests in order, so smsNum and every counter reflect the new
                // level.
                getSendMessageNum();
            }
        }
    };

    /**
     * 获取用剩余发送消息数量
     */
    private void getSendMessageNum() {
        // Builds the full endpoint URL from the action name.
        String url = AppRequest.getAbsoluteUrl("getSmsNum");

        Map<String, String> params = new HashMap<String, String>();
        // Sends the stored user ID; null is passed when no ID has been saved.
        params.put("userid",
                   SharedPrefsUtil.getInstance(mActivity).getString("userId", null));

        // MapRequest hands the reply to the listener as a JSONObject, so the fields are read with
        // optString and optJSONObject rather than Gson.
        MapRequest request = new MapRequest(Request.Method.POST,
                                            url,
                                            params,
                                            new Response.Listener<JSONObject>() {
                                                @Override public void onResponse(JSONObject response) {
                                                    LogUtils.d(mActivity, "获取剩余发送消息数量：" + response);
                                                    // A null or empty object such as {} is treated as a
                                                    // malformed reply, and no counters are changed.
                                                    if (response == null || response.length() == 0) {
                                                        ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                                                        return;
                                                    }

                                                    // A missing status does not equal "1", so it takes
                                                    // the failure branch with the describe text or the
                                                    // generic message.
                                                    String status = response.optString("status");
                                                    if (StringUtils.equals(status, "1")) { //1、查询成功
                                                        // When status is "1", the reply is expected to carry
                                                        // an "obj" object. optJSONObject returns null when
                                                        // it is absent, and that case shows the no-data toast.
                                                        JSONObject jsonObject = response.optJSONObject("obj");
                                                        if (jsonObject == null) {
                                                            ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                                            return;
                                                        }
                                                        // smsnum must be a decimal integer string, because
                                                        // Integer.parseInt throws NumberFormatException for
                                                        // anything else. For example, "12" sets smsNum to
                                                        // 12.
                                                        String smsnum = jsonObject.optString("smsnum");
                                                        smsNum = Integer.parseInt(smsnum);

                                                        // The second request starts only after smsNum is
                                                        // set, because the counts in loadingMyGrade subtract
                                                        // it.
                                                        loadingMyGrade();
                                                    } else {
                                                        // Shows the server's describe text when it is
                                                        // present, otherwise the generic loading-failure
                                                        // string.
                                                        String failDescribe = response.optString("describe");
                                                        ToastUtils.shortToast(mActivity,
                                                                              StringUtils.isEmpty(failDescribe) ?
                                                                              getString(R.string.response_loading_failure) : failDescribe);
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override public void onErrorResponse(VolleyError error) {
                                                    // Network and HTTP errors go to the shared
                                                    // showError. loadingMyGrade is not called, so the
                                                    // screen keeps whatever it showed before.
                                                    showError(error);
                                                }
                                            });

        AppRequest.request(this, request);
    }

    /**
     * 加载用户等级信息，按会员等级ID显示对应的特权统计
     */
    private void loadingMyGrade() {
        // The progress dialog covers only the second request. Both its success and error listeners
        // dismiss it.
        showProgressDialog(this, null, "1");
        String url = AppRequest.getAbsoluteUrl("searchUserPrivilege");
        // A plain StringRequest is used so the raw body can be parsed by Gson into a typed
        // ResponseBean. The form parameters come from the getParams override at the end.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                                        url,
                                                        new Response.Listener<String>() {
                                                            @Override public void onResponse(String response) {
                                                                LogUtils.d(mActivity, "加载我的等级：" + response);
                                                                // Dismissing first ensures no return path below
                                                                // leaves the dialog open.
                                                                dismissProgress();
                                                                if (StringUtils.isEmpty(response)) {
                                                                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                                                                    return;
                                                                }
                                                                // The anonymous TypeToken subclass keeps the generic
                                                                // argument MyGradeBean at runtime, so Gson can build
                                                                // obj as a MyGradeBean rather than a map.
                                                                Type type = new TypeToken<ResponseBean<MyGradeBean>>() {}.getType();
                                                                ResponseBean<MyGradeBean> responseBean = GsonUtils.jsonToObject(response, type);
                                                                String status = responseBean.getStatus();
                                                                if (StringUtils.equals(status, "1")) { //1、查询成功
                                                                    MyGradeBean myGradeBean = responseBean.getObj();
                                                                    if (myGradeBean == null) {
                                                                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                                                        return;
                                                                    }

                                                                    //会员等级
                                                                    StringBuffer currentGrade = new StringBuffer();
                                                                    // The label is wrapped in a grey font tag, and the
                                                                    // level name follows in the default color;
                                                                    // Html.fromHtml turns the markup into styled text.
                                                                    currentGrade.append("<font color='#888888'>")
                                                                                .append("您会员等级：")
                                                                                .append("</font>")
                                                                                .append(myGradeBean.usertype);
                                                                    currentGradeTv.setText(Html.fromHtml(currentGrade.toString()));

                                                                    // Both privilege panels are looked up again on every
                                                                    // reply instead of being held in fields.
                                                                    LinearLayout layMyPrerogative = (LinearLayout) findViewById(R.id.lay_my_prerogative);
                                                                    LinearLayout layMyPrerogative_phone_qqwx = (LinearLayout) findViewById(R.id.lay_my_prerogative_phone_qqwx);

                                                                    //用户会员等级ID
                                                                    String userTypeID = StringUtils.toString(myGradeBean.typeid);
                                                                    // The level ID is compared as a string. "1" hides
                                                                    // the privilege panel; "2" shows the message,
                                                                    // comment and plan counters; any other value also
                                                                    // shows the phone and QQ/WeChat counters and the
                                                                    // expiry date.
                                                                    if (StringUtils.equals("1", userTypeID)) {
                                                                        // Only layMyPrerogative is hidden here, and none of
                                                                        // the counters are written for this level.
                                                                        layMyPrerogative.setVisibility(View.GONE);
                                                                    } else if (StringUtils.equals("2", userTypeID)) {
                                                                        //聊天累计
                                                                        StringBuffer chatNum = new StringBuffer();
                                                                        // Sent count equals total allowance minus remaining.
                                                                        // For example, usersmsnum "50" with smsNum 12 shows
                                                                        // 38. usersmsnum must parse as a decimal integer.
                                                                        chatNum.append("<font color='#666666'>")
                                                                               .append("累计已发私信：")
                                                                               .append("</font>")
                                                                               .append(Integer.parseInt(myGradeBean.usersmsnum) - smsNum)
                                                                               .append("条");
                                                                        chatNumTv.setText(Html.fromHtml(chatNum.toString()));
                                                                        //聊天剩余
                                                                        chatSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                   .append(smsNum).append("条")
                                                                                                                   .toString());

                                                                        //评论累计
                                                                        StringBuffer commentNum = new StringBuffer();
                                                                        // The comment total is appended as received, with no
                                                                        // subtraction, unlike the message count.
                                                                        commentNum.append("<font color='#666666'>")
                                                                                  .append("累计已发评论：")
                                                                                  .append("</font>")
                                                                                  .append(myGradeBean.usercomnum)
                                                                                  .append("条");
                                                                        commentNumTv.setText(Html.fromHtml(commentNum.toString()));
                                                                        //评论剩余
                                                                        commentSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                      .append(myGradeBean.comresiduenum)
                                                                                                                      .append("条")
                                                                                                                      .toString());

                                                                        //发约会累计
                                                                        StringBuffer dateNum = new StringBuffer();
                                                                        // The plan total is likewise shown exactly as the
                                                                        // server sends it.
                                                                        dateNum.append("<font color='#666666'>")
                                                                               .append("累计已发计划：")
                                                                               .append("</font>")
                                                                               .append(myGradeBean.useractnum)
                                                                               .append("条");
                                                                        dateNumTv.setText(Html.fromHtml(dateNum.toString()));
                                                                        //发约会剩余
                                                                        dateSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                   .append(myGradeBean.actresiduenum)
                                                                                                                   .append("条")
                                                                                                                   .toString());

                                                                        // Level 2 shows the main panel and explicitly hides
                                                                        // the phone and QQ/WeChat panel.
                                                                        layMyPrerogative.setVisibility(View.VISIBLE);
                                                                        layMyPrerogative_phone_qqwx.setVisibility(View.GONE);
                                                                    } else {
                                                                        //等级到期时间
                                                                        String expiretime = SharedPrefsUtil.getInstance(mActivity)
                                                                                                           .getUserInfoBean().expiretime;
                                                                        // expiretime holds seconds. Long.parseLong gives a
                                                                        // long, so multiplying by 1000 gives milliseconds
                                                                        // without int overflow; for example, "1500000000"
                                                                        // becomes 1500000000000.
                                                                        expiretimeTv.setText(new StringBuffer()
                                                                                .append(DateTimeUtils.getStringByFormat(
                                                                                        Long.parseLong(expiretime) * 1000, "yyyy-MM-dd"))
                                                                                .append(" 过期")
                                                                                .toString());

                                                                        //聊天累计
                                                                        StringBuffer chatNum = new StringBuffer();
                                                                        // Same subtraction as for level 2, but the label
                                                                        // reports the day's count instead of a running
                                                                        // total.
                                                                        chatNum.append("<font color='#666666'>")
                                                                               .append("当天已发私信：")
                                                                               .append("</font>")
                                                                               .append(Integer.parseInt(myGradeBean.usersmsnum) - smsNum)
                                                                               .append("条");
                                                                        chatNumTv.setText(Html.fromHtml(chatNum.toString()));
                                                                        //聊天剩余
                                                                        chatSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                   .append(smsNum).append("条")
                                                                                                                   .toString());

                                                                        //评论累计
                                                                        StringBuffer commentNum = new StringBuffer();
                                                                        commentNum.append("<font color='#666666'>")
                                                                                  .append("当天已发评论：")
                                                                                  .append("</font>")
                                                                                  .append(myGradeBean.usercomnum)
                                                                                  .append("条");
                                                                        commentNumTv.setText(Html.fromHtml(commentNum.toString()));
                                                                        //评论剩余
                                                                        commentSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                      .append(myGradeBean.comresiduenum)
                                                                                                                      .append("条")
                                                                                                                      .toString());

                                                                        //发约会累计
                                                                        StringBuffer dateNum = new StringBuffer();
                                                                        dateNum.append("<font color='#666666'>")
                                                                               .append("当天已发计划：")
                                                                               .append("</font>")
                                                                               .append(myGradeBean.useractnum)
                                                                               .append("条");
                                                                        dateNumTv.setText(Html.fromHtml(dateNum.toString()));
                                                                        //发约会剩余
                                                                        dateSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                   .append(myGradeBean.actresiduenum)
                                                                                                                   .append("条")
                                                                                                                   .toString());

                                                                        //查看手机累计
                                                                        StringBuffer phoneNum = new StringBuffer();
                                                                        // Viewed phone numbers equal allowance minus
                                                                        // remaining. For example, userphonenum "10" and
                                                                        // phoneresiduenum "3" show 7. Both must be decimal
                                                                        // integer strings.
                                                                        phoneNum.append("<font color='#666666'>")
                                                                                .append("已查看手机号：")
                                                                                .append("</font>")
                                                                                .append(Integer.parseInt(myGradeBean.userphonenum)
                                                                                        - Integer.parseInt(myGradeBean.phoneresiduenum))
                                                                                .append("个");
                                                                        phoneNumTv.setText(Html.fromHtml(phoneNum.toString()));
                                                                        //查看手机剩余
                                                                        phoneSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                    .append(myGradeBean.phoneresiduenum)
                                                                                                                    .append("个")
                                                                                                                    .toString());

                                                                        //查看qq&wx累计
                                                                        StringBuffer qqwxNum = new StringBuffer();
                                                                        // Same derivation for QQ/WeChat contacts:
                                                                        // userwxqqnum minus wxqqresiduenum, such as 5 minus
                                                                        // 5 showing 0.
                                                                        qqwxNum.append("<font color='#666666'>")
                                                                               .append("已查看QQ&微信：")
                                                                               .append("</font>")
                                                                               .append(Integer.parseInt(myGradeBean.userwxqqnum)
                                                                                       - Integer.parseInt(myGradeBean.wxqqresiduenum))
                                                                               .append("个");
                                                                        qqwxNumTv.setText(Html.fromHtml(qqwxNum.toString()));
                                                                        //查看qq&wx剩余
                                                                        qqwxSurplusNumTv.setText(new StringBuffer().append("剩余：")
                                                                                                                   .append(myGradeBean.wxqqresiduenum)
                                                                                                                   .append("个")
                                                                                                                   .toString());

                                                                        // Higher levels show both panels, since the level 2
                                                                        // branch may have hidden the second one on an
                                                                        // earlier load.
                                                                        layMyPrerogative.setVisibility(View.VISIBLE);
                                                                        layMyPrerogative_phone_qqwx.setVisibility(View.VISIBLE);
                                                                    }

                                                                    //等级
                                                                    StringBuffer grade = new StringBuffer();
                                                                    // The level name plus a privilege suffix is set for
                                                                    // every level ID, including "1".
                                                                    grade.append(myGradeBean.usertype).append("【特权】");
                                                                    gradeTv.setText(grade);

                                                                    //等级说明：多条分行显示
                                                                    String contents = myGradeBean.introduce;
                                                                    // With no description text, the method returns here.
                                                                    // Rows added by an earlier load stay in
                                                                    // descriptionLl.
                                                                    if (StringUtils.isEmpty(contents)) return;

                                                                    String[] array;
                                                                    // '#' separates the items, so "a#b#c" gives three
                                                                    // rows. String.split drops trailing empty strings,
                                                                    // so "a#b#" gives two rows, while "#a" gives an
                                                                    // empty first row.
                                                                    if (contents.contains("#")) {
                                                                        array = contents.split("#");
                                                                    } else {
                                                                        array = new String[]{contents};
                                                                    }

                                                                    // Clearing the old rows keeps a broadcast-triggered
                                                                    // reload from appending a second copy of the list.
                                                                    if (descriptionLl.getChildCount() > 0) {
                                                                        descriptionLl.removeAllViews();
                                                                    }
                                                                    // One LayoutParams instance is shared by every row.
                                                                    // The 4-pixel bottom margin spaces the rows apart.
                                                                    LinearLayout.LayoutParams layoutParams =
                                                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                                          LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                    layoutParams.setMargins(0, 0, 0, 4);
                                                                    TextView textView;
                                                                    for (int i = 0; i < array.length; i++) {
                                                                        textView = new TextView(mActivity);
                                                                        textView.setLayoutParams(layoutParams);
                                                                        // The black dot drawable on the left serves as the
                                                                        // bullet. The leading space in the text separates it
                                                                        // from the item.
                                                                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_black, 0, 0, 0);
                                                                        textView.setTextColor(mActivity.getResources().getColor(R.color.text_black_66));
                                                                        textView.setText(new StringBuffer().append(" ").append(array[i]));
                                                                        descriptionLl.addView(textView);
                                                                    }
                                                                } else {
                                                                    // Same fallback as in the first request: the
                                                                    // server's describe text if present, otherwise the
                                                                    // generic failure string.
                                                                    String describe = responseBean.getDescribe();
                                                                    ToastUtils.shortToast(mActivity,
                                                                                          StringUtils.isEmpty(describe)
                                                                                          ? getString(R.string.response_loading_failure)
                                                                                          : describe);
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override public void onErrorResponse(VolleyError error) {
                                                                // The dialog is dismissed before the error is shown,
                                                                // matching the success path.
                                                                dismissProgress();
                                                                showError(error);
                                                            }
                                                        }) {
            // Volley calls getParams to build the form-encoded POST body. The user ID defaults to
            // an empty string here, whereas the first request defaults to null.
            @Override protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",
                           SharedPrefsUtil.getInstance(mActivity)
                                          .getString("userId", ""));
                return params;
            }
        };
        // Queues the request through the same helper as the first call.
        AppRequest.request(this, stringRequest);
    }

    @Override protected void onDestroy() {
        // The receiver registered in initDatas is released here. Setting the field to null makes a
        // repeated call skip unregisterReceiver, which throws IllegalArgumentException for a
        // receiver that is no longer registered.
        super.onDestroy();
        if (gradleMReceiver != null) {
            unregisterReceiver(gradleMReceiver);
            gradleMReceiver = null;
        }
    }
}
