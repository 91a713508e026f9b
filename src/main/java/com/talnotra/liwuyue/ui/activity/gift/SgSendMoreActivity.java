/*
 * Shows a target user and a stock gift, lets the user choose a quantity bounded by the gift's
 * stock count and pick dating intents, then posts a signed give request to the giveUserStoreGoods
 * endpoint. setStockGift fills the gift views and sets the quantity limit. The AddSubtractView
 * listener keeps the total price text in step with the chosen count. Intents chosen in
 * DatingIntentActivity return through onActivityResult as the button's text and id tag, which
 * sendStockGifts reads. On server status "1" a dialog appears; its confirm button broadcasts two
 * refresh actions and closes the activity.
 */
package com.talnotra.liwuyue.ui.activity.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.release.DatingIntentActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.view.AddSubtractView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保障礼赠送礼物
 */
public class SgSendMoreActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = SgSendMoreActivity.class.getSimpleName();

	private UserInfoBean userInfoBean = null; // 用户个人信息
	/**
	 * Set only when the bundle has "stockGiftBean", yet setStockGift and sendStockGifts
	 * dereference it, so the extra is required.
	 */
	private StockGiftBean mStockGiftBean;

	private TextView giveUsernameTv, usernameTv,
			giftNameTv, goldTv, goldCountTv, numberTv;
	private CircleImageView avatarIv;
	private Button dateIntentBtn, giveGiftBtn;
	private ImageView giftIconIv;
	private EditText inputEt;
	/**
	 * Holds the chosen quantity; its maximum is the stock count set in setStockGift.
	 */
	private AddSubtractView addSubtractView;

	private static final int REQUEST_CODE_INTENT = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_save_send_more);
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
		addSubtractView = (AddSubtractView) findViewById(R.id.addSubtractView);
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

		// The beans arrive inside a nested bundle under the extra "beans", not as top-level
		// extras; userInfoBean is read without a key check.
		Bundle bundle = getIntent().getBundleExtra("beans");
		userInfoBean = (UserInfoBean) bundle.getSerializable("userInfoBean");
		if (bundle.containsKey("stockGiftBean")) {
			mStockGiftBean = (StockGiftBean) bundle.getSerializable("stockGiftBean");
		}

		// 显示图像
		int slide = getResources().getDimensionPixelSize(R.dimen.imageview_48);
		String avatarImageUrl = MediaFilesUtil.getNetworkImageUrl(userInfoBean.isvirtual, userInfoBean.headicon,
				slide, slide);
		ImageLoaderUtils.getInstance(this).displayImage(avatarImageUrl,
				avatarIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);

		giveUsernameTv.setText("送给：" + userInfoBean.nickname);

		usernameTv.setText(userInfoBean.nickname);

		// Needs mStockGiftBean to have been set from the bundle above.
		setStockGift();
	}

	private void setStockGift() {
		int size64 = getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String giftImageUrl = MediaFilesUtil.getNetworkImageUrl(mStockGiftBean.goodsicon,
				size64, size64);
		ImageLoaderUtils.getInstance(this).displayImage(giftImageUrl, giftIconIv, R.drawable.def_gift,
				R.drawable.def_gift, R.drawable.def_gift);
		giftNameTv.setText(mStockGiftBean.goodsname);
		goldTv.setText(StringUtils.subDecimalPoint(mStockGiftBean.price) + "金币");
		String storenum = mStockGiftBean.storenum;
		// storenum must be integer text or parseInt throws NumberFormatException; the parsed value
		// caps the selectable quantity.
		addSubtractView.setMaxValue(Integer.parseInt(mStockGiftBean.storenum));
		numberTv.setText("库存：" + storenum + "件");
		// 计算总价
		String s = StringUtils.subDecimalPoint(mStockGiftBean.price);
		goldCountTv.setText("总计：" + s + "金币");
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		addSubtractView.setOnNumChangeListener(new AddSubtractView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int numerical) {
				// 计算总金币
				int price = Integer.parseInt(StringUtils.subDecimalPoint(mStockGiftBean.price));
				int maxNum = ((AddSubtractView) view).getMaxValue();
				// Clamps to the maximum set from storenum; for example, price 20, max 5 and a
				// reported value of 7 give number 5, count 100 and "总计：100金币".
				int number = numerical > maxNum ? maxNum : numerical;
				int count = price * number;
				StringBuilder countStr = new StringBuilder();
				countStr.append("总计：");
				countStr.append(StringUtils.subDecimalPoint(String.valueOf(count)));
				countStr.append("金币");
				goldCountTv.setText(countStr);
			}
		});
		dateIntentBtn.setOnClickListener(this);
		giveGiftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_date_intent:
				// 选择约会意向
				Intent intent = new Intent(this, DatingIntentActivity.class);
				// The fromTag value "sendGift" marks this caller for DatingIntentActivity; the ask
				// page sends "askForGift".
				intent.putExtra("fromTag", "sendGift");
				startActivityForResult(intent, REQUEST_CODE_INTENT);
				break;
			case R.id.btn_give_gift:
				sendStockGifts();
				break;
		}
	}

	//赠送礼物
	private void sendStockGifts() {
		String dateIntentStr = dateIntentBtn.getText().toString();
		// Non-empty button text is taken to mean an intent was picked; onActivityResult sets the
		// text together with the id tag read below.
		if (StringUtils.isEmpty(dateIntentStr)) {
			ToastUtils.shortToast(this, "请选择约会意向");
		} else {
			showProgressDialog(this, null, "0");
			String absoluteUrl = AppRequest.getAbsoluteUrl("giveUserStoreGoods");
			// fromid（送出人id） toid（接受人id） goodsid（赠送礼物id） ideaid（约定意向id） coinnum givenum（赠送数量）
			// msg（附加留言） wishgoodsid timestamp（时间戳） mac
			Map<String, String> params = new HashMap<>();
			// The sender id comes from the shared preferences key "userId" and is null when
			// absent.
			String currentUserId = SharedPrefsUtil.getInstance(this).getString("userId", null);
			params.put("fromid", currentUserId);
			params.put("toid", userInfoBean.userid);
			params.put("goodsid", mStockGiftBean.goodsid);
			// ArrayList.toString gives "[3, 7]" for ids 3 and 7; trimming the first and last
			// characters sends "3, 7".
			String getTag = dateIntentBtn.getTag().toString(); // 去除方括号
			params.put("ideaid", StringUtils.substring(getTag, 1, getTag.length() - 1));
			params.put("coinnum", StringUtils.subDecimalPoint(mStockGiftBean.price));
			// givenum is taken from the widget's getNum, while the displayed total uses the
			// listener's clamped value.
			params.put("givenum", String.valueOf(addSubtractView.getNum()));
			params.put("msg", inputEt.getText().toString());
			// Evaluates to the string "0".
			params.put("wishgoodsid", "" + Long.parseLong("0"));  // 应该传零
			// Seconds since the epoch, truncated; for example, 1234567890123 ms becomes
			// "1234567890".
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
			params.put("timestamp", timestamp);
			// The MAC is computed over the URL and every parameter put so far, then added itself;
			// any parameter added after this call is not part of the input given to getMAC.
			String mac = RequestParamsUtil.getMAC(absoluteUrl, params);
			params.put("mac", mac);

			MapRequest mapRequest = new MapRequest(Request.Method.POST,  absoluteUrl, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.d(getApplicationContext(), "送出礼物：" + response);
							dismissProgress();
							// A missing status gives an empty string, which takes the failure
							// branch.
							String status = response.optString("status");
							if (StringUtils.equals(status, "1")) {
								String describe = "您的礼物已经送出！您只有再次确认后，对方才能最终收到礼物！";
								CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", describe, "确认");
								commonDialog5.show(getFragmentManager(), TAG);
								commonDialog5.setConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 通知刷新基本信息和库存礼物
										Intent giftsIntent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
										giftsIntent.putExtra("status", 200);
										sendBroadcast(giftsIntent);
										Intent stockIntent = new Intent("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
										stockIntent.putExtra("status", 200);
										sendBroadcast(stockIntent);
										finish();
									}
								});
							} else {
								String describe = response.optString("describe");
								// Shows the server's describe text when present, otherwise a fixed
								// failure message; this toast uses the application context.
								ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(describe) ?
										"保障礼赠送失败！" : describe);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The progress dialog is dismissed before the error is reported.
							dismissProgress();
							showError(error);
						}
					});
			AppRequest.request(this, mapRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker keeps any earlier intent text and tag.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == RESULT_OK) {
			if (data == null) {
				LogUtils.e(SgSendMoreActivity.this, "没有返回值！");
			} else {
				if (requestCode == REQUEST_CODE_INTENT) {
					ArrayList<String> dateIntentTexts = data
							.getStringArrayListExtra("intentTexts");
					ArrayList<String> dateIntentIds = data
							.getStringArrayListExtra("intentIds");
					// Text and tag are set as a pair here; sendStockGifts relies on that.
					dateIntentBtn.setText(StringUtils.listToString(dateIntentTexts));
					dateIntentBtn.setTag(dateIntentIds);
					LogUtils.d(SgSendMoreActivity.this, "约会意向名称：" + dateIntentTexts.toString());
					LogUtils.d(SgSendMoreActivity.this, "约会意向Id：" + dateIntentBtn.getTag().toString());
				}
			}
		}
	}
}
