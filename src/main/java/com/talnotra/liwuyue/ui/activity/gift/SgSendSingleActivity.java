/*
 * Shows a gift-sending screen for one recipient: the starting Intent carries the recipient and a
 * wished-for gift, and that gift's details are fetched by its goods id and rendered. The fetched
 * bean's objtype picks the send path: "1" gives an item from the user's stock directly, while any
 * other value first loads the user's coin balance and, if it covers the price, buys and sends in
 * one request. Both send paths need a dating intent chosen in DatingIntentActivity, whose texts
 * and ids are kept on the button's text and tag. On success, confirming the dialog broadcasts
 * refresh actions and closes the screen.
 */
package com.talnotra.liwuyue.ui.activity.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.MallOrStockGiftBean;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.activity.release.DatingIntentActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 送给：赠送礼物
 */
public class SgSendSingleActivity extends BaseActivity implements View.OnClickListener {

	private TextView giveUsernameTv;
	private CircleImageView avatarIv;
	private TextView usernameTv;
	private ImageView giftIconIv;
	private TextView giftNameTv;
	private TextView goldTv;
	private TextView numberTv;
	private Button dateIntentBtn;
	private EditText inputEt;
	private TextView goldCountTv;
	private Button giveGiftBtn;

	private static final String TAG = SgSendSingleActivity.class
			.getSimpleName();
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult, so both places must
	 * use this same value.
	 */
	private static final int REQUEST_CODE_INTENT = 0x01;// 选择约会意向的请求码

	/**
	 * Filled only from the starting bundle and then read with no null check in initDatas and both
	 * send methods, so the caller must supply it.
	 */
	private UserInfoBean userInfoBean = null;// 被送礼物的人员信息
	/**
	 * Stays null until queryMyStockGifts gets a successful reply; onClick checks it, so sending is
	 * blocked until the gift has loaded.
	 */
	private MallOrStockGiftBean mallStockGiftBean = null;// 送出的礼物
	/**
	 * Its goodsid is used both to query the gift shown here and as the wishgoodsid of either send
	 * request.
	 */
	private WishGiftBean wishGiftBean;// 许愿的礼物
	/**
	 * Copied from objtype when the query succeeds; the send methods use it to choose between
	 * goodsid and id.
	 */
	private String giftType;
	/**
	 * Outer reference so the anonymous Volley and dialog listeners can reach the activity as a
	 * Context.
	 */
	private SgSendSingleActivity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_save_send_single);
	}

	@Override
	protected void findViews() {
		super.findViews();
		giveUsernameTv = (TextView) findViewById(R.id.tv_give_username);
		avatarIv = (CircleImageView) findViewById(R.id.iv_avatar);
		usernameTv = (TextView) findViewById(R.id.tv_username);
		giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
		giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
		goldTv = (TextView) findViewById(R.id.tv_gold);
		numberTv = (TextView) findViewById(R.id.tv_number);
		dateIntentBtn = (Button) findViewById(R.id.btn_date_intent);
		inputEt = (EditText) findViewById(R.id.et_input);
		goldCountTv = (TextView) findViewById(R.id.tv_gold_count);
		giveGiftBtn = (Button) findViewById(R.id.btn_give_gift);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.send_gift_title);
		isCountPage = true;

		// 获取礼物信息
		Intent intent = getIntent();
		// The bundle under "message" is dereferenced directly, so the starting Intent must include
		// it.
		Bundle bundle = intent.getBundleExtra("message");
		if (bundle.containsKey("userInfoBean")) {
			userInfoBean = (UserInfoBean) bundle.getSerializable("userInfoBean");
		}
		// Without a wishGiftBean no query runs, mallStockGiftBean stays null, and the send button
		// only shows the no-data toast.
		if (bundle.containsKey("wishGiftBean")) {
			wishGiftBean = (WishGiftBean) bundle.getSerializable("wishGiftBean");
			// 初始化
			queryMyStockGifts(wishGiftBean.goodsid);
		}

		// 显示
		int avatarWidth = getResources().getDimensionPixelSize(
				R.dimen.imageview_48);
		// The same pixel size is used for width and height, giving a square request for the
		// circular avatar.
		String avatarUrl = MediaFilesUtil.getNetworkImageUrl(
				userInfoBean.isvirtual, userInfoBean.headicon, avatarWidth,
				avatarWidth);
		ImageLoaderUtils.getInstance(this).displayImage(avatarUrl, avatarIv,
				R.drawable.def_avatar, R.drawable.def_avatar,
				R.drawable.def_avatar);
		giveUsernameTv.setText("送给：" + userInfoBean.nickname);
		usernameTv.setText(userInfoBean.nickname);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		dateIntentBtn.setOnClickListener(this);
		giveGiftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_date_intent:
			Intent intent = new Intent(this, DatingIntentActivity.class);
			intent.putExtra("fromTag", "sendGift");
			// "fromTag" tells the picker who is asking; its result comes back through
			// onActivityResult with REQUEST_CODE_INTENT.
			startActivityForResult(intent, REQUEST_CODE_INTENT);
			break;
		case R.id.btn_give_gift:
			// Guards against a tap before the gift query has returned, or after it failed.
			if (mallStockGiftBean == null) {
				ToastUtils.shortToast(mActivity, R.string.response_no_datas);
				break;
			}
			// Reads objtype from the bean itself; after a successful query this equals the
			// giftType field.
			String giftType = mallStockGiftBean.objtype;
			if (StringUtils.equals("1", giftType)) {
				sendStockGifts();
			} else {
				getMyGold();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询库存中是否有对应的礼物
	 */
	private void queryMyStockGifts(final String giftId) {
		String url = AppRequest.getAbsoluteUrl("getGoodsInfoByUserId");
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "查询库存中是否有对应的礼物：" + response);
						Type type = new TypeToken<ResponseBean<MallOrStockGiftBean>>() {
						}.getType();
						// The raw ResponseBean cast is unchecked; the TypeToken is what makes Gson
						// build a MallOrStockGiftBean inside it.
						ResponseBean<MallOrStockGiftBean> responseBean = (ResponseBean) GsonUtils
								.jsonToObject(response, type);
						// Only status "1" counts as success; otherwise the server's describe text
						// is shown, or a generic load-failure string when it is empty.
						if (StringUtils.equals(responseBean.getStatus(), "1")) {
							mallStockGiftBean = responseBean.getObj();
							if (mallStockGiftBean != null) {
								giftType = mallStockGiftBean.objtype;

								int giftWidth = getResources()
										.getDimensionPixelSize(
												R.dimen.imageview_64);
								// Stock items ("1") carry goodsicon and goodsname, while other
								// gifts use icon and name; the same split applies to the title
								// below.
								String giftUrl = MediaFilesUtil
										.getNetworkImageUrl(
												StringUtils.equals("1",giftType) ? mallStockGiftBean.goodsicon
														: mallStockGiftBean.icon,
												giftWidth, giftWidth);
								ImageLoaderUtils.getInstance(mActivity)
										.displayImage(giftUrl, giftIconIv,
												R.drawable.def_gift,
												R.drawable.def_gift,
												R.drawable.def_gift);
								giftNameTv
										.setText(StringUtils.equals("1", giftType) ? mallStockGiftBean.goodsname
												: mallStockGiftBean.name);

								goldTv.setText(StringUtils
										.subDecimalPoint(mallStockGiftBean.price)
										+ "金币");

								// Only stock gifts show a quantity line, and the button label
								// tells the user whether the gift is simply given or bought first.
								if (StringUtils.equals("1", giftType)) {
									StringBuilder number = new StringBuilder();
									number.append("库存：")
											.append(mallStockGiftBean.storenum)
											.append("件");
									numberTv.setText(number);
									numberTv.setVisibility(View.VISIBLE);
									giveGiftBtn.setText("送出礼物");
								} else {
									numberTv.setVisibility(View.GONE);
									giveGiftBtn.setText("购买送出");
								}

								// The total equals the single price because both send requests
								// always use givenum "1".
								StringBuilder count = new StringBuilder();
								count.append("总计：");
								count.append(StringUtils
										.subDecimalPoint(mallStockGiftBean.price));
								count.append("金币");
								goldCountTv.setText(count);
							}
						} else {
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(
									mActivity,
									StringUtils.isEmpty(failDescribe) ? SgSendSingleActivity.this
											.getString(R.string.response_loading_failure)
											: failDescribe);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built when Volley prepares the request body; the user id comes from shared
				// preferences and is null if it was never stored.
				String currentUserId = SharedPrefsUtil.getInstance(mActivity)
						.getString("userId", null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", currentUserId);
				params.put("goodsid", giftId);
				return params;
			}

		};
		AppRequest.request(this, stringRequest);
	}

	/**
	 * 送出存库中的礼物
	 */
	private void sendStockGifts() {
		// Both send paths refuse to proceed until the dating-intent button shows a chosen text.
		String dateIntentStr = dateIntentBtn.getText().toString();
		if (StringUtils.isEmpty(dateIntentStr)) {
			ToastUtils.shortToast(mActivity, "请选择约会意向");
			return;
		}
		// The progress dialog is dismissed in both the success and error listeners, so every path
		// that reaches the request closes it.
		showProgressDialog(SgSendSingleActivity.this, null, "0");

		String url = AppRequest.getAbsoluteUrl("giveUserStoreGoods");
		Map<String, String> params = new HashMap<String, String>();
		String currentUserId = SharedPrefsUtil.getInstance(mActivity)
				.getString("userId", null);
		params.put("fromid", currentUserId);
		params.put("toid", userInfoBean.userid);
		// Stock items are identified by goodsid and other gifts by id, matching the fields used
		// for display.
		params.put("goodsid", StringUtils.equals("1", giftType) ? mallStockGiftBean.goodsid
				: mallStockGiftBean.id);
		// The tag holds the ArrayList of ids set in onActivityResult; for ids 3 and 7 its toString
		// is "[3, 7]", and the substring from 1 to length-1 yields "3, 7".
		String intentId = dateIntentBtn.getTag().toString();
		params.put("ideaid", StringUtils.substring(intentId, 1,
				intentId.length() - 1));
		// The price after subDecimalPoint is sent as the coin count for one item.
		params.put("coinnum",
				StringUtils.subDecimalPoint(mallStockGiftBean.price));
		params.put("givenum", "1");
		params.put("msg", inputEt.getText().toString());
		params.put("wishgoodsid", wishGiftBean.goodsid);
		// Unix time in seconds, taken once when the map is built.
		params.put("timestamp",
				String.valueOf(System.currentTimeMillis() / 1000));
		// Computed from the URL and the map as it stands, so it is put last and no other parameter
		// may be added after it.
		params.put("mac", RequestParamsUtil.getMAC(url, params));

		MapRequest stringRequest = new MapRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(getApplicationContext(), "送出礼物：" + response);
						dismissProgress();
						// Status is read with optString, so a missing key gives an empty string
						// and falls to the failure branch.
						if (StringUtils.equals(response.optString("status"),
								"1")) {

							// The activity only closes when the user confirms this dialog, not as
							// soon as the request succeeds.
							final CommonDialog5 commonDialog5 = CommonDialog5
									.newInstance("提示",
											"您的礼物已经送出！您只有再次确认后，对方才能最终收到礼物！", "确认");
							commonDialog5.show(getFragmentManager(), TAG);
							commonDialog5
									.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Two refresh broadcasts with status 200 go out before
											// finish; the buy path also sends a gold refresh.
											Intent intent = new Intent(
													"com.talnotra.liwuyue.action.BASIC_INFO");
											intent.putExtra("status", 200);
											sendBroadcast(intent);
											Intent intent2 = new Intent(
													"com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
											intent2.putExtra("status", 200);
											mActivity.sendBroadcast(intent2);
											finish();
										}
									});
						} else {
							// A missing or empty describe falls back to a fixed failure message.
							String failDescribe = response
									.optString("describe");
							ToastUtils.shortToast(mActivity,
									StringUtils.isEmpty(failDescribe) ? "保障礼赠送失败！"
											: failDescribe);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showError(error);
					}
				});
		AppRequest.request(this, stringRequest);
	}

	/**
	 * 获取我的金币数
	 */
	private void getMyGold() {
		// Balance check for the buy path; on success it either calls buyAndSendGifts or offers a
		// recharge.
		String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "获取我的金币：" + response);
						// An empty body is treated as an exception case before any Gson parsing is
						// tried.
						if (StringUtils.isEmpty(response)) {
							ToastUtils
									.shortToast(mActivity, R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<MyGoldBean>>() {
							}.getType();
							ResponseBean<MyGoldBean> responseBean = (ResponseBean) GsonUtils
									.jsonToObject(response, type);
							if (StringUtils.equals(responseBean.getStatus(),
									"1")) {
								MyGoldBean myGoldBean = responseBean.getObj();
								if (myGoldBean == null) {
									ToastUtils
											.shortToast(
													mActivity,
													R.string.response_no_datas);
								} else {
									// Both values must be plain integers after subDecimalPoint, or
									// parseInt throws NumberFormatException inside the listener.
									int myGold = Integer
											.parseInt(StringUtils
													.subDecimalPoint(myGoldBean.coinnum));
									int giftPrice = Integer
											.parseInt(StringUtils
													.subDecimalPoint(mallStockGiftBean.price));
									// Equal amounts are enough: a balance of 150 buys a gift
									// priced 150, while 120 leads to the recharge dialog showing
									// 120.
									if (myGold >= giftPrice) {
										buyAndSendGifts();
									} else {
										StringBuffer msg = new StringBuffer();
										msg.append("您的当前金币为：")
												.append(myGold)
												.append("\n数量不足，请立即充值！");
										final CommonDialog5 commonDialog5 = CommonDialog5
												.newInstance("提示",
														msg.toString(), "立即充值");
										commonDialog5.show(getFragmentManager(),
												TAG);
										commonDialog5
												.setConfirmListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Opens the recharge screen; this activity stays
														// open, so the user can return and tap send again.
														startActivity(ChooseMoneyActivity.class);
													}
												});
									}
								}
							} else {
								String failDescribe = responseBean
										.getDescribe();
								ToastUtils.shortToast(
										mActivity,
										StringUtils.isEmpty(failDescribe) ? "获取金币失败！"
												: failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Runs when Volley builds the body, so the timestamp and mac reflect send time
				// rather than the moment the request was created.
				String currentUserId = SharedPrefsUtil.getInstance(mActivity)
						.getString("userId", null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", currentUserId);
				params.put("timestamp",
						String.valueOf(System.currentTimeMillis() / 1000));
				// The mac is taken over userid and timestamp only, which is why it is added after
				// them.
				params.put("mac", RequestParamsUtil.getMAC(url, params));
				return params;
			}
		};
		AppRequest.request(mActivity, stringRequest);
	}

	/**
	 * 购买并发送礼物
	 */
	private void buyAndSendGifts() {
		// Same dating-intent check as sendStockGifts, done before the progress dialog so no dialog
		// is left open on this early return.
		String dateIntentStr = dateIntentBtn.getText().toString();
		if (StringUtils.isEmpty(dateIntentStr)) {
			ToastUtils.shortToast(mActivity, "请选择约会意向");
			return;
		}
		showProgressDialog(SgSendSingleActivity.this, null, "0");

		String url = AppRequest.getAbsoluteUrl("payAndGiveGoods");
		Map<String, String> params = new HashMap<String, String>();
		String currentUserId = SharedPrefsUtil.getInstance(mActivity)
				.getString("userId", null);
		params.put("fromid", currentUserId);
		params.put("toid", userInfoBean.userid);
		// For the buy path giftType is normally not "1", so the gift's id is sent.
		params.put("goodsid", StringUtils.equals("1", giftType) ? mallStockGiftBean.goodsid
				:mallStockGiftBean.id);
		String intentId = dateIntentBtn.getTag().toString();
		params.put("ideaid", StringUtils.substring(intentId, 1,
				intentId.length() - 1));
		params.put("coinnum",
				StringUtils.subDecimalPoint(mallStockGiftBean.price));
		params.put("givenum", "1");
		// amount repeats the coin price; businessType and payType are fixed values for this
		// endpoint.
		params.put("amount",
				StringUtils.subDecimalPoint(mallStockGiftBean.price));
		params.put("businessType", "2");
		params.put("payType", "0");
		params.put("msg", inputEt.getText().toString());
		params.put("wishgoodsid", wishGiftBean.goodsid);
		params.put("timestamp",
				String.valueOf(System.currentTimeMillis() / 1000));
		params.put("mac", RequestParamsUtil.getMAC(url, params));
		MapRequest stringRequest = new MapRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(getApplicationContext(), "送出礼物：" + response);
						dismissProgress();
						if (StringUtils.equals(response.optString("status"),
								"1")) {
							// Same confirmation dialog as the stock path; the user must confirm
							// before the screen closes.
							final CommonDialog5 commonDialog5 = CommonDialog5
									.newInstance("提示",
											"您的礼物已经送出！您只有再次确认后，对方才能最终收到礼物！", "确认");
							commonDialog5.show(getFragmentManager(), TAG);
							commonDialog5
									.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Three broadcasts with status 200: gold, basic info
											// and stock gifts, since buying changes the coin
											// balance as well.
											Intent intent = new Intent(
													"com.talnotra.liwuyue.action.MY_GOLD");
											intent.putExtra("status", 200);
											mActivity.sendBroadcast(intent);

											Intent intent2 = new Intent(
													"com.talnotra.liwuyue.action.BASIC_INFO");
											intent2.putExtra("status", 200);
											mActivity.sendBroadcast(intent2);

											Intent intent3 = new Intent(
													"com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
											intent3.putExtra("status", 200);
											mActivity.sendBroadcast(intent3);

											finish();
										}
									});
						} else {
							// Uses the application context for the toast and a submit-failure
							// string when describe is empty.
							String failDescribe = response
									.optString("describe");
							ToastUtils.shortToast(
									getApplicationContext(),
									StringUtils
											.isEmpty(failDescribe) ? SgSendSingleActivity.this
											.getString(R.string.response_submit_failure)
											: failDescribe);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Closes the progress dialog before reporting so it is not left showing
						// after a network error.
						dismissProgress();
						showError(error);
					}
				});
		AppRequest.request(this, stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the button's earlier text and tag unchanged.
		if (resultCode == RESULT_CANCELED) {// Activity.RESULT_CANCELED
			// 这里不做处理
		} else if (resultCode == RESULT_OK) {
			// A RESULT_OK without data is only logged and leaves the previous choice in place.
			if (data == null) {
				LogUtils.e(this, "没有返回值！");
				return;
			} else {// 成功返回时
				if (requestCode == REQUEST_CODE_INTENT) {
					ArrayList<String> intentTexts = data
							.getStringArrayListExtra("intentTexts");
					ArrayList<String> intentIds = data
							.getStringArrayListExtra("intentIds");
					// The joined texts fill the button, which is the value both send methods check
					// for emptiness.
					dateIntentBtn.setText(StringUtils.listToString(intentTexts));
					// The whole id list is stored as the tag, whose toString form the send methods
					// later trim into ideaid.
					dateIntentBtn.setTag(intentIds);

					LogUtils.d(this, "约会意向名称：" + intentTexts.toString());
					LogUtils.d(this, "约会意向Id：" + dateIntentBtn.getTag().toString());
				}
			}
		}
	}

}
