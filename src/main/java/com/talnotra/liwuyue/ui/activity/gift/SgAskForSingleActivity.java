/*
 * Shows a target user's profile and one stock gift passed in the launching intent, lets the user
 * pick dating intents through DatingIntentActivity, and posts a request for one of that gift to
 * the wantGoods endpoint. The picked intents come back through onActivityResult, which stores
 * their labels as the button text and their id list as the button tag. doAskForGifts reads both:
 * the text shows that a choice was made, and the tag supplies the ids. A server status of "1"
 * opens a confirmation dialog whose button closes the activity; any other status shows a toast.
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
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.release.DatingIntentActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保障礼单个索要礼物
 */
public class SgAskForSingleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also used as the fragment tag when the success dialog is shown.
	 */
	protected static final String TAG = SgAskForSingleActivity.class.getSimpleName();

	private UserInfoBean userInfoBean = null; // 用户个人信息
	/**
	 * Both beans stay null unless the matching extra is present, yet initDatas and doAskForGifts
	 * dereference them, so the launching intent must carry both.
	 */
	private StockGiftBean stockGiftBean = null;

	private TextView askForUsernameTv, usernameTv, basicDataTv,
			giftNameTv, goldTv, goldCountTv;
	private CircleImageView avatarIv;
	private Button dateIntentBtn;
	private ImageView giftIconIv;
	private EditText inputEt;

	/**
	 * Request code handed to DatingIntentActivity; onActivityResult only applies results that
	 * carry this code.
	 */
	private static final int REQUEST_CODE_INTENT = 1;

	/**
	 * Lets the anonymous response listener reach the activity as a Context, where this would refer
	 * to the listener.
	 */
	private SgAskForSingleActivity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_save_ask_for_single);
	}

	@Override
	protected void findViews() {
		super.findViews();
		askForUsernameTv = (TextView) findViewById(R.id.tv_ask_for_username);
		avatarIv = (CircleImageView) findViewById(R.id.iv_avatar);
		usernameTv = (TextView) findViewById(R.id.tv_username);
		basicDataTv = (TextView) findViewById(R.id.tv_basic_data);
		giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
		giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
		goldTv = (TextView) findViewById(R.id.tv_gold);
		dateIntentBtn = (Button) findViewById(R.id.btn_date_intent);
		inputEt = (EditText) findViewById(R.id.et_input);
		goldCountTv = (TextView) findViewById(R.id.tv_gold_count);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.ask_for_gift_title);
		isCountPage = true;

		// Extras are read by the keys "userInfoBean" and "stockGiftBean"; each must hold a
		// Serializable of the matching type, or the cast fails.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("userInfoBean")) {
			userInfoBean = (UserInfoBean) bundle.getSerializable("userInfoBean");
		}
		if (bundle.containsKey("stockGiftBean")) {
			stockGiftBean = (StockGiftBean) bundle.getSerializable("stockGiftBean");
		}

		// 显示图像
		int slide = getResources().getDimensionPixelSize(R.dimen.imageview_48);
		// The avatar size comes from the imageview_48 dimension, used for both sides of the
		// requested image.
		String avatarImageUrl = MediaFilesUtil.getNetworkImageUrl(userInfoBean.isvirtual, userInfoBean.headicon,
				slide, slide);
		ImageLoaderUtils.getInstance(this).displayImage(avatarImageUrl,
				avatarIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);

		askForUsernameTv.setText("向谁索要：" + userInfoBean.nickname);

		usernameTv.setText(userInfoBean.nickname);

		String age = userInfoBean.age; // 年龄
		String height = userInfoBean.height; // 身高
		String weight = userInfoBean.weight; // 体重
		StringBuffer sb = new StringBuffer();
		// Joins age, height and weight with dots; for example, age "25", height "170" and weight
		// "55" give "25岁 · 170cm · 55kg".
		sb.append(age).append("岁").append(" · ").append(height).append("cm")
				.append(" · ").append(weight).append("kg");
		basicDataTv.setText(sb);

		int size64 = getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String giftImageUrl = MediaFilesUtil.getNetworkImageUrl(stockGiftBean.goodsicon,
				size64, size64);
		ImageLoaderUtils.getInstance(this).displayImage(giftImageUrl, giftIconIv, R.drawable.def_gift,
				R.drawable.def_gift, R.drawable.def_gift);

		giftNameTv.setText(stockGiftBean.goodsname);
		goldTv.setText(StringUtils.subDecimalPoint(stockGiftBean.price) + "金币");

		// Only one gift is asked for (wantnum is "1" below), so the total equals the unit price.
		StringBuilder total = new StringBuilder();
		total.append("总计：");
		total.append(StringUtils.subDecimalPoint(stockGiftBean.price));
		total.append("金币");
		goldCountTv.setText(total);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		dateIntentBtn.setOnClickListener(this);
		// The ask button is looked up here because it is not kept as a field.
		findViewById(R.id.btn_ask_for_gift).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_date_intent:
				// 选择约会意向
				Intent intent = new Intent(mActivity, DatingIntentActivity.class);
				intent.putExtra("fromTag", "askForGift");
				// The picked intents arrive in onActivityResult under this request code.
				startActivityForResult(intent, REQUEST_CODE_INTENT);
				break;
			case R.id.btn_ask_for_gift:
				doAskForGifts();
				break;
		}
	}

	//索要礼物
	private void doAskForGifts() {
		String dateIntentStr = dateIntentBtn.getText().toString();
		// The button text doubles as the flag that an intent was picked; onActivityResult sets the
		// text and the id tag together, so a non-empty text is taken to mean the tag below holds
		// the id list.
		if (StringUtils.isEmpty(dateIntentStr)) {
			ToastUtils.shortToast(mActivity, "请选择约会意向");
		} else {
			showProgressDialog(this, null, "0");
			// fromid（索要人id） toid（被索要人id） goodsid（索要礼物id） ideaid（约定意向id） price wantnum（索要数量）
			// msg（附加留言）
			Map<String, String> params = new HashMap<>();
			// The sender id comes from the shared preferences key "userId" and defaults to null
			// when absent.
			String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
			params.put("fromid", currentUserId);
			params.put("toid", userInfoBean.userid);
			params.put("goodsid", stockGiftBean.goodsid);
			// The tag is the ArrayList stored by onActivityResult, whose toString gives a
			// bracketed list; dropping the first and last characters leaves the ids, e.g. ids 3
			// and 7 give "[3, 7]" and then "3, 7".
			String getTag = dateIntentBtn.getTag().toString(); // 去除方括号
			params.put("ideaid", StringUtils.substring(getTag, 1, getTag.length() - 1));
			params.put("price", StringUtils.subDecimalPoint(stockGiftBean.price));
			params.put("wantnum", "1");
			params.put("msg", inputEt.getText().toString());
			String absoluteUrl = AppRequest.getAbsoluteUrl("wantGoods");

			MapRequest mapRequest = new MapRequest(Request.Method.POST,  absoluteUrl, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.d(getApplicationContext(), "索要礼物：" + response);
							dismissProgress();
							// optString yields an empty string when status is missing, so such a
							// reply takes the failure branch.
							String status = response.optString("status");
							if (StringUtils.equals(status, "1")) {
								String describe = "保障礼索要成功！";
								CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", describe, "确认");
								commonDialog5.show(getFragmentManager(), TAG);
								// The activity closes only when the dialog's confirm button is
								// pressed, not as soon as the request succeeds.
								commonDialog5.setConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
							} else {
								// The server's describe text is shown when present; otherwise a
								// fixed failure message is shown.
								String describe = response.optString("describe");
								ToastUtils.shortToast(mActivity, StringUtils.isEmpty(describe) ?
										"保障礼索要失败！" : describe);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The progress dialog is dismissed on both paths before any message is
							// shown.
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
		// A cancelled picker leaves the button text and tag unchanged, so an earlier choice
		// survives.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (resultCode == RESULT_OK) {
			if (data == null) {
				LogUtils.e(SgAskForSingleActivity.this, "没有返回值！");
			} else {
				if (requestCode == REQUEST_CODE_INTENT) {
					ArrayList<String> dateIntentTexts = data
							.getStringArrayListExtra("intentTexts");
					ArrayList<String> dateIntentIds = data
							.getStringArrayListExtra("intentIds");
					// Text and tag are set together here; doAskForGifts depends on this pairing.
					dateIntentBtn.setText(StringUtils.listToString(dateIntentTexts));
					dateIntentBtn.setTag(dateIntentIds);
					LogUtils.d(SgAskForSingleActivity.this, "约会意向名称：" + dateIntentTexts.toString());
					LogUtils.d(SgAskForSingleActivity.this, "约会意向Id：" + dateIntentBtn.getTag().toString());
				}
			}
		}
	}

}
