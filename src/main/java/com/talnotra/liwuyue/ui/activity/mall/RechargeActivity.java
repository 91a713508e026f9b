/*
 * Shows a recharge amount passed in through the intent and lets the user pay it with Alipay or
 * WeChat. Tapping either image button highlights it and stores the choice in rechargeWay, and the
 * recharge button then posts a signed Volley request for that channel. An Alipay reply becomes an
 * order string passed to AlipayUtil along with mHandler, whose case 1 reads the payment result; a
 * WeChat reply supplies a prepay id that WeChatPayUtil sends. findViews must run before initDatas
 * and setListeners, because both use the views it looks up.
 */
package com.talnotra.liwuyue.ui.activity.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.AlipayBean;
import com.talnotra.liwuyue.bean.mall.WeChatBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.pay.alipay.AlipayUtil;
import com.talnotra.liwuyue.pay.alipay.PayResult;
import com.talnotra.liwuyue.pay.wechat.WeChatPayUtil;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RechargeActivity.class.getSimpleName();

	/**
	 * Starts as "alipay", so pressing recharge before tapping either channel button goes through
	 * rechargeByAlipay.
	 */
	private String rechargeWay = "alipay";
	private String userId;
	private String money;
	private TextView moneyTv;
	private ImageButton alipayIbtn;
	private ImageButton wechatIbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_recharge);
	}

	@Override
	protected void findViews() {
		super.findViews();
		moneyTv = (TextView) findViewById(R.id.tv_money);
		alipayIbtn = (ImageButton) findViewById(R.id.ibtn_alipay);
		wechatIbtn = (ImageButton) findViewById(R.id.ibtn_wechat);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.recharge_title);
		isCountPage = true;

		// 充值金额
		money = getIntent().getStringExtra("money");
		// Only the leading label is restyled to 14-size text in a fixed color, and the amount and
		// unit keep the TextView's own style.
		int desTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_14);
		ColorStateList textColor = ColorStateList.valueOf(getResources().getColor(R.color.text_black_33));
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("充值金额: ");
		builder.append(money);
		builder.append("元");
		// Range 0 to 5 covers the five characters "充值金额:" and excludes the space at index 5. With
		// money "30", only that label gets the span, not "30元".
		builder.setSpan(new TextAppearanceSpan(TAG, Typeface.NORMAL, desTextSize, textColor, null), 0, 5,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		moneyTv.setText(builder);

		SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil.getInstance(this);
		// Null when no userId has been saved, and this value is sent as is in both request bodies.
		userId = sharedPrefsUtil.getString("userId", null);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		alipayIbtn.setOnClickListener(this);
		wechatIbtn.setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two channel cases only swap the checked background and set rechargeWay. The payment
		// request itself is started only by btn_recharge.
		switch (v.getId()) {
			case R.id.ibtn_alipay:
				alipayIbtn.setBackgroundResource(R.drawable.radiobutton_bg_checked);
				wechatIbtn.setBackgroundResource(R.drawable.radiobutton_bg);
				rechargeWay = "alipay";
				break;
			case R.id.ibtn_wechat:
				alipayIbtn.setBackgroundResource(R.drawable.radiobutton_bg);
				wechatIbtn.setBackgroundResource(R.drawable.radiobutton_bg_checked);
				rechargeWay = "wechat";
				break;
			case R.id.btn_recharge:
				// Only the literal values set above are matched, so any other value of rechargeWay
				// makes the button do nothing.
				if (StringUtils.equals("alipay", rechargeWay)) {
					rechargeByAlipay();
				} else if (StringUtils.equals("wechat", rechargeWay)) {
					rechargeByWeChat();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receives Alipay results because it is passed to AlipayUtil.payByAlipay. Case 1 expects
	 * msg.obj to be the raw result string that PayResult parses.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 支付宝支付结果
				case 1:
					PayResult payResult = new PayResult((String) msg.obj);

					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();
					LogUtils.d(RechargeActivity.this, "支付宝支付结果：" + resultInfo);
					LogUtils.d(RechargeActivity.this, "支付宝支付结果memo===" + payResult.getMemo());

					// Only status 9000 closes the screen through finishCurrentActivity. Both other
					// branches show a toast and leave the page open so the user can try again.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastUtils.shortToast(RechargeActivity.this, "支付成功！");
						finishCurrentActivity();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							ToastUtils.shortToast(RechargeActivity.this, "支付结果确认中…");
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							ToastUtils.shortToast(RechargeActivity.this, "支付失败！");
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private void rechargeByAlipay() {
		// The dialog is dismissed first thing in both the response and error listeners, so it
		// closes on every outcome.
		showProgressDialog(this, null, "0");

		String url = AppRequest.getAbsoluteUrl("getAliConfigByParam");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				LogUtils.d(RechargeActivity.this, "支付宝充值：" + s);
				dismissProgress();

				Type type = new TypeToken<ResponseBean<AlipayBean>>() {
				}.getType();
				ResponseBean<AlipayBean> responseBean = GsonUtils.jsonToObject(s, type);
				// Status "1" means the server accepted the order. If obj is then null, nothing
				// more happens, and the dialog has already been closed.
				if (StringUtils.equals(responseBean.getStatus(), "1")) {
					AlipayBean alipayBean = responseBean.getObj();
					if (alipayBean != null) {
						// Order fields come from the server reply, not from local state. Only the
						// description "测试" is fixed here.
						String orderInfo = AlipayUtil.getOrderInfo(alipayBean.orderNo, alipayBean.productName, "测试",
								alipayBean.amount, alipayBean.notify_url);
						AlipayUtil.payByAlipay(RechargeActivity.this, orderInfo, mHandler);
					}
				} else {
					String failDescribe = responseBean.getDescribe();
					ToastUtils
							.shortToast(RechargeActivity.this, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgress();
				showError(volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// The id and name extras come from the launching intent and are read again on each
				// getParams call.
				params.put("rechargedataId", getIntent().getStringExtra("id"));
				params.put("payType", "1");
				params.put("productName", getIntent().getStringExtra("name"));
				params.put("amount", money);
				params.put("userId", userId);
				params.put("businessType", "1");
				// Seconds since the epoch, not milliseconds, because of the division by 1000.
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

				// The MAC is computed over the URL and every parameter already in the map. It must
				// therefore be added last, or a parameter put after it would be missing from the
				// signature.
				params.put("mac", RequestParamsUtil.getMAC(url, params));
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}

	private void rechargeByWeChat() {
		showProgressDialog(this, null, "0");

		// Same request shape as the Alipay call except for the endpoint, the payType value and the
		// bean the reply is parsed into.
		String url = AppRequest.getAbsoluteUrl("getWxConfigByParam");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				LogUtils.d(RechargeActivity.this, "微信充值：" + s);
				dismissProgress();

				Type type = new TypeToken<ResponseBean<WeChatBean>>() {}.getType();
				ResponseBean<WeChatBean> responseBean = GsonUtils.jsonToObject(s, type);
				if (StringUtils.equals(responseBean.getStatus(), "1")) {
					WeChatBean weChatBean = responseBean.getObj();
					if (weChatBean != null) {
						WeChatPayUtil payUtil = WeChatPayUtil.getInstance(RechargeActivity.this);
						// Only prepayId is taken from the reply; genPayReq must build the request
						// before sendPayReq dispatches it.
						payUtil.genPayReq(weChatBean.prepayId);
						payUtil.sendPayReq();
						// The screen closes and the refresh broadcasts go out right after the
						// request is sent. No WeChat payment result is handled in this class.
						finishCurrentActivity();
					}
				} else {
					String failDescribe = responseBean.getDescribe();
					ToastUtils
							.shortToast(RechargeActivity.this, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgress();
				showError(volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("rechargedataId", getIntent().getStringExtra("id"));
				params.put("payType", "2");
				params.put("productName", getIntent().getStringExtra("name"));
				params.put("amount", money);
				params.put("userId", userId);
				params.put("businessType", "1");
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

				params.put("mac", RequestParamsUtil.getMAC(url, params));
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}

	/**
	 * 发送礼钻广播并结束当前页面
	 */
	private void finishCurrentActivity() {
		// Two broadcasts carry status 200, and the second also names "gold" as its refreshType.
		// Both are sent before finish, so listeners are told even though this page is closing.
		Intent intent = new Intent("com.talnotra.liwuyue.action.MY_GOLD");
		intent.putExtra("status", 200);
		sendBroadcast(intent);

		intent = new Intent("com.talnotra.liwuyue.action.CM_MY_GOLD");
		intent.putExtra("status", 200);
		intent.putExtra("refreshType", "gold");
		sendBroadcast(intent);

		finish();
	}

}
