/*
 * Lets the user choose how many of one mall gift to buy, shows the running total in coins, and
 * pays for the gifts from the account's coin balance. initDatas reads the gift passed in the
 * intent's "message" bundle and fills the views, and the number picker's listener keeps the total
 * label current. Pressing buy first fetches the balance from getAccountByUserId. doBuyGifts posts
 * the payment to payCoinByParam only when the balance covers quantity times price; a short balance
 * opens a recharge dialog instead. A successful purchase sends two broadcasts and closes the
 * activity.
 */
package com.talnotra.liwuyue.ui.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.view.AddSubtractView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买礼物
 */
public class BuyGiftActivity extends BaseActivity {

    protected static final String TAG = BuyGiftActivity.class.getSimpleName();

    private ImageView giftIconIv;
    private TextView giftNameTv;
    private TextView goldTv;
    private TextView numberTv;
    private TextView goldCountTv;
    private AddSubtractView addSubtractView;

    /**
     * User id read from shared preferences in initDatas, or null if none was stored. Both requests
     * send it to identify the account.
     */
    private String currentUserId;
    /**
     * Gift being bought, taken from the launching intent. Its icon, name, price, sales count and
     * id feed the views and both requests.
     */
    private MallGiftBean mallGiftBean = null;

    /**
     * Points to the activity itself and serves as the context inside anonymous listeners, where
     * this would name the listener instead.
     */
    private BuyGiftActivity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_buy_gift);
    }

    @Override
    protected void findViews() {
        super.findViews();

        giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
        giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
        goldTv = (TextView) findViewById(R.id.tv_gold);
        numberTv = (TextView) findViewById(R.id.tv_number);
        addSubtractView = (AddSubtractView) findViewById(R.id.addSubtractView);
        goldCountTv = (TextView) findViewById(R.id.tv_gold_count);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        setCurrentTitle(R.string.buy_gift_title);

        isCountPage = true;

        // Caps the picker at ten. The change listener also clamps the quantity to this maximum
        // before multiplying.
        addSubtractView.setMaxValue(10);

        currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

        // The gift arrives as a Serializable under "mallGiftBean" inside the "message" bundle
        // extra, and the view setup below reads its fields.
        Bundle bundle = getIntent().getBundleExtra("message");
        if (bundle.containsKey("mallGiftBean")) {
            mallGiftBean = (MallGiftBean) bundle.getSerializable("mallGiftBean");
        }


        int giftIconSize = getResources().getDimensionPixelSize(R.dimen.imageview_64);
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mallGiftBean.icon, giftIconSize, giftIconSize);
        ImageLoaderUtils.getInstance(this).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

        giftNameTv.setText(mallGiftBean.name);

        StringBuffer gold = new StringBuffer();
        gold.append(StringUtils.subDecimalPoint(mallGiftBean.price)).append("金币");
        goldTv.setText(gold);

        StringBuffer number = new StringBuffer();
        number.append("已售数量：").append(mallGiftBean.sellnum).append("件");
        numberTv.setText(number);

        // The total shows a single unit's price until the picker reports a change.
        StringBuffer goldCount = new StringBuffer();
        goldCount.append("总计：").append(StringUtils.subDecimalPoint(mallGiftBean.price)).append("金币");
        goldCountTv.setText(goldCount);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        doReturn();

        addSubtractView.setOnNumChangeListener(new AddSubtractView.OnNumChangeListener() {
            // Recomputes the total on every quantity change as unit price times quantity, with the
            // quantity clamped to the picker's maximum. At a price of 5, a quantity of 3 gives 15.
            // A quantity of 12 with maximum 10 is clamped to 10 and gives 50.
            public void onNumChange(View view, int numerical) {
                int price = Integer.parseInt(StringUtils.subDecimalPoint(mallGiftBean.price));
                int maxNum = ((AddSubtractView) view).getMaxValue();
                int count = price * (numerical > maxNum ? maxNum : numerical);
                StringBuilder countStr = new StringBuilder();
                countStr.append("总计：");
                countStr.append(StringUtils.subDecimalPoint(String.valueOf(count)));
                countStr.append("金币");
                goldCountTv.setText(countStr);
            }
        });

        // Buying always starts with a fresh balance check rather than paying directly.
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getMyGold();
            }
        });
    }

    /**
     * 账户金币
     */
    private void getMyGold() {
        // The progress dialog stays up until one of the two listeners below dismisses it.
        showProgressDialog(this, null, "0");

        final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtils.d(mActivity, "获取我的金币：" + response);
                dismissProgress();

                // An empty body shows a generic error toast. Otherwise the body is parsed as a
                // ResponseBean wrapping MyGoldBean, and status "1" means success.
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                } else {
                    Type type = new TypeToken<ResponseBean<MyGoldBean>>() {
                    }.getType();
                    final ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
                    if (StringUtils.equals(responseBean.getStatus(), "1")) {
                        MyGoldBean myGoldBean = responseBean.getObj();
                        if (myGoldBean == null) {
                            ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                        } else {
                            int myGold = Integer.parseInt(StringUtils.subDecimalPoint(myGoldBean.coinnum));
                            LogUtils.d(mActivity, "当前金币数：" + myGold);

                            // The cost is the picker's current quantity times the unit price. For
                            // example, 2 gifts at 20 coins cost 40, so a balance of 30 opens the
                            // recharge dialog instead of paying.
                            int giftCountGold = addSubtractView.getNum() * Integer.parseInt(StringUtils.subDecimalPoint(mallGiftBean.price));
                            LogUtils.d(mActivity, "礼物总金币：" + giftCountGold);

                            if (myGold < giftCountGold) {
                                // The confirm button opens ChooseMoneyActivity without dismissing
                                // the dialog. Cancel only dismisses it.
                                final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "您的金币不足，现在去充值？", "取消", "立即充值");
                                commonDialog3.show(getSupportFragmentManager(), TAG);
                                commonDialog3.setConfirmListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        startActivity(ChooseMoneyActivity.class);
                                    }
                                });
                                commonDialog3.setCancelListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        commonDialog3.dismiss();
                                    }
                                });
                            } else {
                                // The cost is passed on so the payment amount equals the figure
                                // just checked against the balance.
                                doBuyGifts(giftCountGold);
                            }
                        }
                    } else {
                        // Shows the server's failure text when present, and otherwise a generic
                        // loading-failure string.
                        String failDescribe = responseBean.getDescribe();
                        ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();

                showError(volleyError);
            }
        }) {
            // Volley reads these as the POST form fields. The timestamp is in whole seconds. mac
            // is computed from the url and the map as filled so far, so it must be put last to
            // cover userid and timestamp.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", currentUserId);
                params.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
                params.put("mac", RequestParamsUtil.getMAC(url, params));
                return params;
            }
        };
        AppRequest.request(mActivity, stringRequest);
    }

    /**
     * 购买礼物
     */
    private void doBuyGifts(final int goldCount) {
        // No progress dialog is shown for this request. The balance check's dialog was already
        // dismissed before this call.
        final String url = AppRequest.getAbsoluteUrl("payCoinByParam");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                LogUtils.d(mActivity, "购买礼物：" + response);

                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                } else {
                    try {
                        JSONObject responseJsonObject = new JSONObject(response);
                        // Parsed as a plain JSONObject rather than through GsonUtils. Only status
                        // is read, plus describe on failure.
                        if (StringUtils.equals(responseJsonObject.optString("status"), "1")) {

                            ToastUtils.shortToast(mActivity, "礼物购买成功！");

                            //广播：更新我的金币和库存礼物
                            Intent intent = new Intent("com.talnotra.liwuyue.action.MY_GOLD");
                            // Each broadcast carries status 200 as its only extra.
                            intent.putExtra("status", 200);
                            sendBroadcast(intent);

                            Intent myStockIntent = new Intent("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
                            myStockIntent.putExtra("status", 200);
                            sendBroadcast(myStockIntent);

                            // The activity closes only on success. On a failure status it stays
                            // open with the toast shown.
                            finish();
                        } else {
                            String failDescribe = responseJsonObject.optString("describe");
                            ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only printed as a stack trace, and the
                        // user sees no toast.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                showError(volleyError);
            }
        }) {
            // Volley builds these fields when it encodes the request, so goodsnum reflects the
            // picker at that moment, while amount is the cost fixed in getMyGold. mac again goes
            // last so that it covers every other field.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("payType", "0");
                params.put("amount", "" + goldCount);
                params.put("businessType", "2");
                params.put("userId", currentUserId);
                params.put("goodsid", mallGiftBean.id);
                params.put("goodsnum", "" + addSubtractView.getNum());
                params.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
                params.put("mac", RequestParamsUtil.getMAC(url, params));
                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

}
