/*
 * Shows the user's gold coin balance and a list of recharge amounts to choose from. Setup
 * registers a broadcast receiver and sends two network requests. The first is a signed POST for
 * the balance, whose reply is shown as a styled line in totalGoldTv. The second fetches the
 * recharge options, whose JSON rows become maps appended to ChooseAmountAdapter on amountLv. The
 * receiver asks for the balance again when a gold refresh is broadcast, and onDestroy unregisters
 * it.
 */
package com.talnotra.liwuyue.ui.activity.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.mall.ChooseAmountAdapter;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择充值金额页面
 */
public class ChooseMoneyActivity extends BaseActivity {
	protected static final String TAG = ChooseMoneyActivity.class.getSimpleName();
	/**
	 * Action a sender broadcasts to make this screen reload the balance; myGoldReceiver also
	 * requires the intent to carry status 200 and refreshType "gold".
	 */
	public static final String BR_ACTION_CM_MY_GOLD = "com.talnotra.liwuyue.action.CM_MY_GOLD";
	/**
	 * Lets the anonymous listeners below pass the activity where a Context is needed.
	 */
	private ChooseMoneyActivity mActivity = this;

	private TextView totalGoldTv;
	private ListView amountLv;
	private ChooseAmountAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_choose_amount);

	}

	protected void findViews() {
		super.findViews();

		totalGoldTv = (TextView) findViewById(R.id.tv_total_gold);
		amountLv = (ListView) findViewById(R.id.lv_amount);
	}

	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.choose_money_title);
		isCountPage = true;// 统计页面

		// 注册广播接收者
		IntentFilter myGoldFilter = new IntentFilter(BR_ACTION_CM_MY_GOLD);
		// Registered here and unregistered in onDestroy, so balance refreshes are heard only while
		// this activity exists.
		registerReceiver(myGoldReceiver, myGoldFilter);

		// Both requests are asynchronous and Volley delivers their callbacks later on the main
		// thread, after this method returns, so mAdapter is already assigned when the recharge
		// list arrives.
		getMyGold();
		getRechargeAmount();

		mAdapter = new ChooseAmountAdapter(this);
		amountLv.setAdapter(mAdapter);
	}

	protected void setListeners() {
		super.setListeners();
		doReturn();
	}

	/**
	 * 获取我的金币余额
	 */
	private void getMyGold() {
		// Each request opens the progress dialog, and both of its callbacks, success and error,
		// dismiss it.
		showProgressDialog(this, null, "1");
		final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");

		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "获取我的金币：" + response);
						dismissProgress();

						// An empty body shows a response-exception toast and leaves the balance
						// text unchanged.
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mActivity,
									R.string.response_exception);
						} else {
							Type uType = new TypeToken<ResponseBean<MyGoldBean>>() {
							}.getType();
							// Parses the body into a ResponseBean holding a MyGoldBean; status "1"
							// means success, and any other status shows the server's describe
							// text, or a generic loading-failure message when that text is empty.
							ResponseBean<MyGoldBean> mResponse = (ResponseBean<MyGoldBean>) GsonUtils
									.jsonToObject(response, uType);

							String status = mResponse.getStatus();
							if (StringUtils.equals(status,
									"1")) {
								MyGoldBean mGold = mResponse.getObj();
								if (mGold == null) {
									ToastUtils.shortToast(mActivity,
											R.string.response_no_datas);
								} else {
									final ColorStateList brownTextCStateList = ColorStateList
											.valueOf(mActivity.getResources()
													.getColor(R.color.text_gray_88));// 灰色信息字体颜色
									int desTextSize = mActivity.getResources()
											.getDimensionPixelSize(
													R.dimen.text_size_16);

									// The result reads as the label "您的金币账户余额: ", then coinnum
									// passed through subDecimalPoint, then the unit "金币".
									SpannableStringBuilder totalSpan = new SpannableStringBuilder();
									totalSpan.append("您的金币账户余额: ");
									totalSpan.append(StringUtils
											.subDecimalPoint(mGold.coinnum));
									totalSpan.append("金币");
									// Only indices 0 to 8, the eight-character label plus its
									// colon, get the gray size-16 style; the space at index 9, the
									// amount and the unit keep the TextView's own appearance.
									totalSpan.setSpan(
											new TextAppearanceSpan(
													ChooseMoneyActivity.TAG,
													Typeface.NORMAL,
													desTextSize,
													brownTextCStateList, null),
											0, 9,
											Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									totalGoldTv.setText(totalSpan);
								}

							} else {
								String failDescribe = mResponse.getDescribe();
								ToastUtils
										.shortToast(
												mActivity,
												(StringUtils
														.isEmpty(failDescribe)) ? getString(R.string.response_loading_failure)
														: failDescribe);
							}
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this while building the POST body; userid comes from the saved
				// preferences and is null when none is stored.
				Map<String, String> params = new HashMap<String, String>();
				String currentUserId = SharedPrefsUtil.getInstance(
						ChooseMoneyActivity.this).getString(
						"userId", null);
				params.put("userid", currentUserId);

				// Seconds rather than milliseconds, e.g. 1234567 ms becomes 1234.
				long timeStamp = System.currentTimeMillis() / 1000;
				params.put("timestamp", String.valueOf(timeStamp));
				// The mac is computed from the url and the entries already in the map, so userid
				// and timestamp must be put before this line.
				params.put("mac", RequestParamsUtil.getMAC(url, params));

				return params;
			}
		};
		AppRequest.request(ChooseMoneyActivity.this, stringRequest);

	}

	/**
	 * 获取充值金额
	 */
	private void getRechargeAmount() {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("getRechargeDataList");

		// With a null request body Volley's JsonObjectRequest sends a GET, so this request carries
		// no parameters.
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(mActivity, "充值金额列表：" + response);
						dismissProgress();
						// A null reply or an object with no keys counts as a bad response.
						if (response == null || response.length() == 0) {
							ToastUtils.shortToast(getApplicationContext(),
									R.string.response_exception);
						} else {
							String status = response.optString("status");// 状态
							if (StringUtils.equals(status, "1")) {
								// 解析对象
								JSONArray jsonArray = response
										.optJSONArray("objlist");
								if (jsonArray == null
										|| jsonArray.length() == 0) {
									ToastUtils.shortToast(
											getApplicationContext(),
											R.string.response_no_datas);
								} else {
									ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

									// Each row becomes a map keyed seq, id, status, description,
									// name and coinnum; JSONObject's opt methods give 0 for a
									// missing number and an empty string for a missing text.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray
												.optJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("seq", obj.optInt("seq"));
										map.put("id", obj.optInt("id"));
										map.put("status", obj.optString("status"));
										map.put("description",
												obj.optString("description"));
										map.put("name", obj.optString("name"));
										map.put("coinnum",
												obj.optInt("coinnum"));

										datas.add(map);
									}

									// 添加充值金额数据并刷新适配器
									if (!datas.isEmpty()) {
										// Appends to the adapter's current items rather than
										// replacing them.
										mAdapter.appendToList(datas);
									}
								}
							} else {
								String failDescribe = response
										.optString("describe");
								ToastUtils
										.shortToast(
												getApplicationContext(),
												(StringUtils
														.isEmpty(failDescribe)) ? getString(R.string.response_loading_failure)
														: failDescribe);
							}
						}
					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showError(error);
					}
				});

		AppRequest.request(this, request);
	}

	/**
	 * 广播接收者
	 */
	BroadcastReceiver myGoldReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "广播接收者执行！！！");
			// Defaults to 0 when the extra is absent, so only a sender that sets status 200
			// triggers a reload.
			int status = intent.getIntExtra("status", 0);
			if (status == 200) {
				String refreshType = intent.getStringExtra("refreshType");

				if (StringUtils.equals("gold", refreshType)) {
					getMyGold();

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering makes a second pass skip the call, which would
		// otherwise throw because the receiver is no longer registered.
		if (myGoldReceiver != null) {
			unregisterReceiver(myGoldReceiver);
			myGoldReceiver = null;
		}
	}
}
