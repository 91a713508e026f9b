/*
 * Builds the screen for asking another user for a gift. initDatas reads a UserInfoBean and a
 * MallGiftBean from the intent extras and fills in the header, the profile line, the gift details
 * and a starting total. The add/subtract control, capped at 10, recomputes the gold total as price
 * times quantity. The date-intent button opens DatingIntentActivity for a result, which writes the
 * chosen texts into the button label and the ids into its tag. Submitting requires that label,
 * POSTs both user ids, the gift, the intent ids, the price, the quantity and the message, and
 * closes the screen once the success dialog is confirmed.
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
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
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
 * 我想要更多-索要礼物
 */
public class SgAskForMoreActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = SgAskForMoreActivity.class
			.getSimpleName();

	/**
	 * Request code for DatingIntentActivity; onActivityResult matches it before reading the chosen
	 * intents.
	 */
	private static final int REQUEST_CODE_INTENT = 1;

	private SgAskForMoreActivity mActivity = SgAskForMoreActivity.this;

	private TextView askForUsernameTv;
	private CircleImageView avatarIv;
	private TextView usernameTv;
	private TextView basicDataTv;
	private ImageView giftIconIv;
	private TextView giftNameTv;
	private TextView goldTv;
	private AddSubtractView addSubtractView;
	private Button dateIntentBtn;
	private EditText inputEt;
	private TextView goldCountTv;

	/**
	 * Both beans are set only from intent extras in initDatas and are then dereferenced without
	 * checks, so the launching screen must supply both keys.
	 */
	private UserInfoBean userInfoBean = null;
	private MallGiftBean mallGiftBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_save_ask_for_more);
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
		addSubtractView = (AddSubtractView) findViewById(R.id.addSubtractView);
		dateIntentBtn = (Button) findViewById(R.id.btn_date_intent);
		inputEt = (EditText) findViewById(R.id.et_input);
		goldCountTv = (TextView) findViewById(R.id.tv_gold_count);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.ask_for_gift_title);
		isCountPage = true;

		Bundle bundle = getIntent().getExtras();
		// Each bean is read only if its key is present; otherwise the field stays null.
		if (bundle.containsKey("userInfoBean")) {
			userInfoBean = (UserInfoBean) bundle.getSerializable("userInfoBean");
		}
		if (bundle.containsKey("mallGiftBean")) {
			mallGiftBean = (MallGiftBean) bundle.getSerializable("mallGiftBean");
		}

		// 个人头像
		final int avatarSize = getResources().getDimensionPixelSize(
				R.dimen.imageview_48);
		// The avatar URL is requested at the 48-size dimension in pixels for both width and
		// height, and the virtual-user flag is passed along with the icon.
		String avatarUrl = MediaFilesUtil.getNetworkImageUrl(
				userInfoBean.isvirtual, userInfoBean.headicon, avatarSize,
				avatarSize);
		ImageLoaderUtils.getInstance(this).displayImage(avatarUrl, avatarIv,
				R.drawable.def_avatar, R.drawable.def_avatar,
				R.drawable.def_avatar);
		// 用户昵称
		askForUsernameTv.setText("向谁索要：" + userInfoBean.nickname);
		usernameTv.setText(userInfoBean.nickname);

		// 用户基本资料
		String age = userInfoBean.age;
		String height = userInfoBean.height;
		String weight = userInfoBean.weight;
		StringBuffer basicData = new StringBuffer();
		// Joins the three values with separators, e.g. age 25, height 170, weight 55 gives "25岁 ·
		// 170cm · 55kg".
		basicData.append(age).append("岁").append(" · ").append(height)
				.append("cm").append(" · ").append(weight).append("kg");
		basicDataTv.setText(basicData);

		// 礼物icon
		final int giftIconSize = getResources().getDimensionPixelSize(
				R.dimen.imageview_64);
		String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(
				mallGiftBean.icon, giftIconSize, giftIconSize);
		ImageLoaderUtils.getInstance(this).displayImage(giftIconUrl,
				giftIconIv, R.drawable.def_gift, R.drawable.def_gift,
				R.drawable.def_gift);
		// 礼品名称
		giftNameTv.setText(mallGiftBean.name);
		// 索要金币
		goldTv.setText(StringUtils.subDecimalPoint(mallGiftBean.price) + "金币");
		// 设置最大数量
		addSubtractView.setMaxValue(10);
		// 索要总数
		StringBuilder count = new StringBuilder();
		// The starting total is the unit price alone, shown before any quantity change.
		count.append("总计：");
		count.append(StringUtils.subDecimalPoint(mallGiftBean.price));
		count.append("金币");
		goldCountTv.setText(count);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		addSubtractView
				.setOnNumChangeListener(new AddSubtractView.OnNumChangeListener() {
					@Override
					public void onNumChange(View view, int numerical) {
						// The price text from subDecimalPoint is parsed as an int, so the total is
						// computed in whole gold units. For example, price text "20" with
						// numerical 3 gives count 60 and the label "总计：60金币".
						int price = Integer.parseInt(StringUtils
								.subDecimalPoint(mallGiftBean.price));
						int maxNum = ((AddSubtractView) view).getMaxValue();
						// Clamps the reported number to the view's maximum, e.g. 12 becomes 10
						// with the cap set in initDatas.
						numerical = numerical > maxNum ? maxNum : numerical;
						int count = price * numerical;
						StringBuilder countStr = new StringBuilder();
						countStr.append("总计：");
						countStr.append(StringUtils.subDecimalPoint(String
								.valueOf(count)));
						countStr.append("金币");
						goldCountTv.setText(countStr);
					}
				});
		dateIntentBtn.setOnClickListener(this);
		findViewById(R.id.btn_ask_for_gift).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置约会意向
		case R.id.btn_date_intent:
			Intent intent = new Intent(this, DatingIntentActivity.class);
			// Marks the caller as "askForGift" for DatingIntentActivity.
			intent.putExtra("fromTag", "askForGift");
			startActivityForResult(intent, REQUEST_CODE_INTENT);
			break;

		// 确定按钮-索要礼物
		case R.id.btn_ask_for_gift:
			doAskForGifts();
			break;

		default:
			break;
		}
	}

	/**
	 * 索要礼物
	 */
	private void doAskForGifts() {
		String dateIntentStr = dateIntentBtn.getText().toString();
		// An empty button label is taken to mean no date intent has been chosen; onActivityResult
		// fills the label once a choice returns.
		if (StringUtils.isEmpty(dateIntentStr)) {
			ToastUtils.shortToast(mActivity, "请选择约会意向");
		} else {
			showProgressDialog(this, null, "0");

			Map<String, String> params = new HashMap<String, String>();
			// The sender id is read from shared preferences under "userId", with null as the
			// default when nothing is stored.
			String currentUserId = SharedPrefsUtil.getInstance(mActivity)
					.getString("userId", null);
			params.put("fromid", currentUserId);
			params.put("toid", userInfoBean.userid);
			params.put("goodsid", mallGiftBean.id);
			// The tag holds the id list set in onActivityResult. Its text form, such as "[3, 5]",
			// has the first and last characters removed, so "3, 5" is sent as ideaid.
			String intentId = dateIntentBtn.getTag().toString();
			params.put("ideaid",
					StringUtils.substring(intentId, 1, intentId.length() - 1));
			params.put("price", StringUtils.subDecimalPoint(mallGiftBean.price));
			// wantnum is the control's current count, read directly from the view.
			params.put("wantnum", String.valueOf(addSubtractView.getNum()));
			params.put("msg", inputEt.getText().toString());

			String url = AppRequest.getAbsoluteUrl("wantGoods");
			MapRequest request = new MapRequest(Request.Method.POST, url,
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtils.d(mActivity, "索要礼物：" + response);
							dismissProgress();
							// Status "1" marks success; any other status shows the server's
							// describe text, or a default failure message when that text is blank.
							if (StringUtils.equals(
									response.optString("status"), "1")) {
								CommonDialog5 commonDialog5 = CommonDialog5
										.newInstance("提示", "保障礼索要成功！", "确认");
								// The screen closes only when the dialog's confirm button is
								// pressed, not when the dialog is shown.
								commonDialog5.show(getFragmentManager(), TAG);
								commonDialog5
										.setConfirmListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										});
							} else {
								String failDescribe = response
										.optString("describe");
								ToastUtils
										.shortToast(
												mActivity,
												StringUtils
														.isEmpty(failDescribe) ? "保障礼索要失败！"
														: failDescribe);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The progress dialog is dismissed on both the success and error paths
							// before any message is shown.
							dismissProgress();
							showError(error);
						}
					});
			AppRequest.request(this, request);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelling keeps whatever date-intent selection the button already holds.
		if (resultCode == RESULT_CANCELED) {

		} else if (resultCode == RESULT_OK) {
			if (data == null) {
				LogUtils.e(this, "没有返回值！");
			} else {
				switch (requestCode) {
				case REQUEST_CODE_INTENT:
					ArrayList<String> textList = data
							.getStringArrayListExtra("intentTexts");
					ArrayList<String> idList = data
							.getStringArrayListExtra("intentIds");
					// Texts are joined into the button label, and the ids are stored as the tag,
					// which doAskForGifts reads when submitting.
					dateIntentBtn.setText(StringUtils.listToString(textList));
					dateIntentBtn.setTag(idList);

					LogUtils.d(this, "约会意向名称：" + textList.toString());
					LogUtils.d(this, "约会意向Id：" + dateIntentBtn.getTag().toString());
					break;
				}
			}
		}
	}

}
