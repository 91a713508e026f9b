/*
 * Shows the user's coin balance and what it is worth in cash, and submits a withdrawal request.
 * Setup reads the stored user info and id, then asks the server for the coin account. A status "1"
 * reply stores the balance and posts a message to the handler, which then fetches the rate, so the
 * rate is only requested after the balance call succeeds. The balance and rate are kept as strings
 * in fields, and submitting checks both before it posts the form. Each request adds a mac computed
 * from its URL and its other parameters.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请
 */
public class WithdrawalsActivity extends BaseActivity {
    /**
     * Message code that mHandler turns into the rate request; it is sent only by the balance
     * response listener.
     */
    private static final int GET_GOLD_SUCCESS = 0x01;
    protected static final String TAG = WithdrawalsActivity.class.getSimpleName();

    private WithdrawalsActivity mActivity = this;

    private TextView usernameTv; // 用户名
    private TextView goldTv; // 金币
    private TextView availableMoneyTv; // 可提现金额
    private RadioGroup wayRg; // 提现方式
    /**
     * Sent as "plattype". The radio listener only ever sets "1" (Alipay), so with the default also
     * "1" every request sends "1".
     */
    private String wayTag = "1"; // 提现标记（1：支付宝）
    private EditText accountEt; // 支付宝（或微信）账号
    private EditText realNameEt; // 真实姓名
    private EditText moneyEt; // 提现金额
    private TextView tipTv; // 提现提示

    private String currentUserId; // 当前用户Id

    /**
     * Balance after subDecimalPoint. It stays null until the balance call succeeds with a non-null
     * object, and submitWithdrawals refuses to proceed while it is empty.
     */
    private String myGold; // 我的金币
    /**
     * Fetched by loadingWithdrawalsRate. It is null until that call returns status "1", and it
     * blocks submission while empty.
     */
    private String withdrawalsRate; // 提现费率（即1金币可以转换成的钱的数量）

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_withdrawals);
    }

    @Override
    protected void findViews() {
        super.findViews();
        usernameTv = (TextView) findViewById(R.id.tv_username);
        goldTv = (TextView) findViewById(R.id.tv_gold);
        availableMoneyTv = (TextView) findViewById(R.id.tv_available_money);
        wayRg = (RadioGroup) findViewById(R.id.rg_way);
        accountEt = (EditText) findViewById(R.id.et_account);
        realNameEt = (EditText) findViewById(R.id.et_real_name);
        moneyEt = (EditText) findViewById(R.id.et_money);
        tipTv = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        setCurrentTitle(R.string.withdrawals_title);
        isCountPage = true;

        // The id comes from a separate "userId" preference rather than from userInfoBean. It may
        // be null if the key is absent, and it is then put into every request's params as is.
        final UserInfoBean userInfoBean = SharedPrefsUtil.getInstance(this).getUserInfoBean();
        currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                usernameTv.setText(userInfoBean.nickname); // 用户名
            }
        });

        // Starts the chain balance request, then handler message, then rate request. The available
        // amount and tip only fill in once both have arrived.
        getMyGold();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        doReturn();

        wayRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the Alipay button changes wayTag. Any other checked id falls to default and
                // leaves the previous value.
                if (group != null && group == wayRg) {
                    switch (checkedId) {
                        case R.id.rbtn_alipay: {
                            wayTag = "1";
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdrawals();
            }
        });
    }

    /**
     * 获取我的金币
     * */
    private void getMyGold() {
        // Each branch of the response and error listeners dismisses this dialog.
        showProgressDialog(this, null, "1");

        final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(mActivity, "获取我的金币：" + response);
                        dismissProgress();

                        // Empty replies and unparseable replies (null bean) both show the same
                        // exception toast and leave myGold unset.
                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        } else {
                            Type type = new TypeToken<ResponseBean<MyGoldBean>>() {}.getType();
                            ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
                            if (responseBean == null) {
                                ToastUtils.shortToast(mActivity, R.string.response_exception);
                                return;
                            }
                            final String status = responseBean.getStatus();
                            if (StringUtils.equals(status, "1")) { // 获取成功
                                MyGoldBean myGoldBean = responseBean.getObj();
                                if (myGoldBean == null) {
                                    ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                } else {
                                    // 设置我的金币
                                    myGold = StringUtils.subDecimalPoint(myGoldBean.coinnum);
                                    // For example, a coinnum of "1200" becomes myGold "1200" and
                                    // is shown at once. The cash value waits for the rate.
                                    goldTv.setText(myGold);
                                }

                                // Sent even when the object was null, so the rate is still loaded.
                                // The computation in loadingWithdrawalsRate then skips itself
                                // because myGold is empty.
                                mHandler.sendEmptyMessage(GET_GOLD_SUCCESS);
                            } else {
                                final String failDescribe = responseBean.getDescribe();
                                ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                            }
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
                params.put("userid", currentUserId);
                // Timestamp in seconds, not milliseconds.
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The mac must be computed after userid and timestamp are in the map, since it is
                // built from those entries. Any parameter added after this line would not be
                // covered.
                params.put("mac", RequestParamsUtil.getMAC(url, params));
                return params;
            }
        };

        AppRequest.request(mActivity, stringRequest);
    }

    /**
     * 加载提现费率
     * */
    private void loadingWithdrawalsRate() {
        // Unlike getMyGold, this request sends no parameters and shows no progress dialog, so
        // there is nothing to dismiss here.
        final String url = AppRequest.getAbsoluteUrl("getWithdrawRate");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(mActivity, "提现费率：" + response);

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        } else {
                            try {
                                JSONObject responseJsonObject = new JSONObject(response);
                                final String status = responseJsonObject.optString("status");
                                if (StringUtils.equals(status, "1")) { // 获取成功
                                    // getJSONObject throws if "obj" is missing. That lands in the
                                    // catch below and shows the exception toast, leaving
                                    // withdrawalsRate unset.
                                    JSONObject jsonObject = responseJsonObject.getJSONObject("obj");
                                    withdrawalsRate = jsonObject.optString("withdrawrate");
                                } else {
                                    final String failDescribe = responseJsonObject.optString("describe");
                                    ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                                }

                                // Runs after either status branch, so on a failed rate call it
                                // still draws the amounts if a rate is already stored. With no
                                // stored rate it draws nothing.
                                if (! StringUtils.isEmpty(myGold) && ! StringUtils.isEmpty(withdrawalsRate)) {
                                    // Example: myGold "1000" and withdrawalsRate "0.01" give money
                                    // 10.0, shown through subDecimalPoint followed by "元".
                                    double money = Integer.parseInt(myGold) * Double.parseDouble(withdrawalsRate);
                                    availableMoneyTv.setText(StringUtils.subDecimalPoint(String.valueOf(money)) + "元"); // 设置可提现金额

                                    // 设置提现提示
                                    StringBuffer tip = new StringBuffer();
                                    tip.append(getString(R.string.withdrawals_tip)).append("\n");
                                    tip.append("可提现金额：").append(myGold).append(" x ");
                                    // The rate is shown as a percentage: 0.01 times 100 gives 1.0
                                    // before subDecimalPoint. With the numbers above the tip reads
                                    // the balance "1000", then " x ", the percentage and "%", then
                                    // " = " with the amount and "元".
                                    tip.append(StringUtils.subDecimalPoint(String.valueOf(Double.parseDouble(withdrawalsRate) * 100))).append("%");
                                    tip.append(" = ").append(StringUtils.subDecimalPoint(String.valueOf(money))).append("元");
                                    tipTv.setText(tip);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.shortToast(mActivity, R.string.response_exception);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(error);
                    }
                });

        AppRequest.request(this, stringRequest);
    }

    /**
     * 提现申请
     * */
    private void submitWithdrawals() {
        // Checks run in a fixed order and stop at the first failure. The order is account, real
        // name, amount present, amount at least 500, balance and rate loaded, amount within
        // balance.
        final String account = accountEt.getText().toString().trim();
        if (StringUtils.isEmpty(account)) {
            ToastUtils.shortToast(mActivity, "请输入支付宝或微信帐号！");
            return;
        }

        final String realName = realNameEt.getText().toString().trim();
        if (StringUtils.isEmpty(realName)) {
            ToastUtils.shortToast(mActivity, "请输入您的真实姓名！");
            return;
        }

        final String gold = moneyEt.getText().toString().trim();
        if (StringUtils.isEmpty(gold)) {
            ToastUtils.shortToast(mActivity, "请输入提现金额！");
            return;
        }

        // The entered value counts coins, not cash, despite the field's name. For example, 499 is
        // rejected here before the balance is even compared.
        if (Integer.parseInt(gold) < 500) {
            ToastUtils.shortToast(mActivity, "500金币起提，请重新输入！");
            return;
        }

        // Guards the parseInt and parseDouble calls below and in getParams, which would otherwise
        // receive null.
        if (StringUtils.isEmpty(myGold) || StringUtils.isEmpty(withdrawalsRate)) {
            ToastUtils.shortToast(mActivity, R.string.response_loading_failure);
            return;
        }

        // For example, with myGold "1200", entering 1500 shows a toast naming 1200 and returns
        // without a request.
        if (Integer.parseInt(gold) > Integer.parseInt(myGold)) {
            StringBuffer toastText = new StringBuffer();
            toastText.append("您当前的金币为").append(myGold).append("，请重新输入！");
            ToastUtils.shortToast(mActivity, toastText.toString());
            return;
        }

        // Dismissed in both the success and error listeners below.
        showProgressDialog(this, null, "0");

        final String url = AppRequest.getAbsoluteUrl("doWithDrwaByParam");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(mActivity, "提现申请：" + response);
                        dismissProgress();

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        } else {
                            try {
                                JSONObject responseJsonObject = new JSONObject(response);
                                final String status = responseJsonObject.optString("status");
                                if (StringUtils.equals(status, "1")) { // 申请成功
                                    ToastUtils.shortToast(mActivity, "提现申请已提交成功！");

                                    // The dialog is shown before its confirm listener is set. The
                                    // listener is attached in the same call on the main thread,
                                    // before the user can press the button.
                                    CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", "您的提现申请已经提交成功，我们会在5个工作日内联系您，" +
                                            "并且转账给您。", "确认");
                                    commonDialog5.show(getFragmentManager(), TAG);
                                    commonDialog5.setConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 发送广播
                                            Intent intent = new Intent("com.talnotra.liwuyue.action.MY_GOLD");
                                            // Other screens listening for this action can refresh
                                            // the coin balance. The activity finishes only after
                                            // the user confirms, not when the request succeeds.
                                            intent.putExtra("status", 200);
                                            sendBroadcast(intent);

                                            finish();
                                        }
                                    });
                                } else {
                                    // On failure the form stays filled, so the user can retry
                                    // without re-entering it.
                                    final String failDescribe = responseJsonObject.optString("describe");
                                    ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.shortToast(mActivity, R.string.response_exception);
                            }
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
                // The cash amount is computed when the request builds its params, from the entered
                // coins and the stored rate. For example, 600 coins at rate 0.01 give 6.0, sent as
                // "amount" after subDecimalPoint.
                final double withdMoney = Integer.parseInt(gold) * Double.parseDouble(withdrawalsRate);
                Map<String, String> params = new HashMap<>();
                params.put("userid", currentUserId);
                params.put("businessType", "100");
                params.put("plattype", wayTag);
                // "coinnum" is the entered value passed through Long.parseLong.
                params.put("coinnum", "" + Long.parseLong(gold));
                params.put("amount", StringUtils.subDecimalPoint(String.valueOf(withdMoney)));
                params.put("account", account);
                params.put("realname", realName);
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // Must stay the last put, so that the mac covers every other parameter in the map.
                params.put("mac", RequestParamsUtil.getMAC(url, params));
                return params;
            }
        };

        AppRequest.request(this, stringRequest);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == GET_GOLD_SUCCESS) {
                loadingWithdrawalsRate();
            }
        }
    };
}
