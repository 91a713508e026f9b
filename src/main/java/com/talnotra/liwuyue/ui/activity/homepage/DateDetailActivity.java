/*
 * Shows one date activity's details and its paged comment list, and lets the current user post a
 * comment. initDatas reads dateId and userId from the launching intent and fires the detail and
 * comment requests. Their Volley callbacks parse the JSON into ResponseBean objects: setDateDeatil
 * fills the header views, and comment pages go into CommentsAdapter. The page number and the two
 * pull flags are shared by the refresh listener, releaseComment and the comment callbacks, which
 * use them to choose how to merge a page and whether to roll the page back on failure. Posting
 * goes straight to releaseComment for higher member types and otherwise first asks the server how
 * many comments are still allowed.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.appbase.view.ScrollListView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.homepage.CommentsAdapter;
import com.talnotra.liwuyue.bean.homepage.CommentBean;
import com.talnotra.liwuyue.bean.homepage.DateInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoWActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 约会详情
 */
public class DateDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the fragment tag when the membership dialogs are shown.
	 */
	protected static final String TAG = DateDetailActivity.class.getSimpleName();

	/**
	 * Lets the anonymous listeners and callbacks pass this activity as a Context without writing
	 * DateDetailActivity.this.
	 */
	private Activity mActivity = this;
	private PullToRefreshScrollView mRefreshScrollView;
	private CircleImageView avatarIv;// 头像
	private TextView nicknameTv;// 昵称
	private ImageView vipMIv;// 男方VIP标识
	private ImageView vipWIv;// 女方VIP标识
	private TextView ageTv;// 年龄
	private TextView heightWeightTv;// 身高体重
	private TextView activityTv;// 活动
	private TextView timeTv;// 时间
	private TextView addressTv;// 地址
	private TextView wantGiftTv;// 想、愿礼物
	private TextView introductionTv;// 介绍
	private RelativeLayout saveGiftRl;// 曾经赠送的礼物
	private ImageView giftIconIv;// 礼物图标
	private TextView giftNameTv;// 礼物名
	private TextView goldTv;// 金币数
	private TextView browseTv;// 浏览量
	private TextView commentTv;// 评论量
	private TextView commentsCountTv;// 评论数量
	private ScrollListView commentsLv;
	private EditText commentContentEt;// 评论内容

	private CommentsAdapter mAdapter;

	/**
	 * 1-based number of the comment page to request next. Pull-down resets it to 1 and pull-up
	 * adds 1. A failed pull-up subtracts 1 again, so the same page is asked for on the next pull.
	 */
	private int page = 1;
	/**
	 * Read by the comment callbacks to learn which gesture started the request; when both flags
	 * are false, it is a first load or a reload after posting.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;

	/**
	 * Sent as actid in the detail, comment list and publish requests.
	 */
	private String dateId;// 活动ID
	/**
	 * Read from the intent and passed to the adapter. Whether it is empty decides the avatar rule,
	 * which sex background the age badge gets and which of the two gift labels is shown.
	 */
	private String userId;// 发布者ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_date_detail);
	}

	@Override
	protected void findViews() {
		super.findViews();
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		avatarIv = (CircleImageView) findViewById(R.id.iv_avatar);
		nicknameTv = (TextView) findViewById(R.id.tv_nickname);
		vipMIv = (ImageView) findViewById(R.id.iv_m_vip);
		vipWIv = (ImageView) findViewById(R.id.iv_w_vip);
		ageTv = (TextView) findViewById(R.id.tv_age);
		heightWeightTv = (TextView) findViewById(R.id.tv_height_weight);
		activityTv = (TextView) findViewById(R.id.tv_activity);
		timeTv = (TextView) findViewById(R.id.tv_time);
		addressTv = (TextView) findViewById(R.id.tv_address);
		wantGiftTv = (TextView) findViewById(R.id.tv_want_gift);
		introductionTv = (TextView) findViewById(R.id.tv_activity_introduction);
		saveGiftRl = (RelativeLayout) findViewById(R.id.rl_save_gift);
		giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
		giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
		goldTv = (TextView) findViewById(R.id.tv_gold);
		browseTv = (TextView) findViewById(R.id.tv_preview);
		commentTv = (TextView) findViewById(R.id.tv_comment);
		commentsCountTv = (TextView) findViewById(R.id.tv_comments_count);
		commentsLv = (ScrollListView) findViewById(R.id.lv_comments);
		commentContentEt = (EditText) findViewById(R.id.et_comment_content);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.date_detail_title);
		this.isCountPage = true;

		Intent intent = getIntent();
		dateId = intent.getStringExtra("dateId");
		userId = intent.getStringExtra("userId");
		// Both requests are sent back to back and complete independently; each callback dismisses
		// the progress dialog on its own.
		loadingDateDetail();
		loadingComments();

		mAdapter = new CommentsAdapter(mActivity, userId);
		commentsLv.setAdapter(mAdapter);

		// BOTH turns on pull-down, which reloads everything from page 1, and pull-up, which
		// fetches the next comment page.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The last-updated label is built from the current time with abbreviated date and
				// time parts.
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down also refreshes the header, so the view and comment counts update
				// together with the list.
				page = 1;
				isPullDownToRefresh = true;
				isPullUpToRefresh = false;
				loadingDateDetail();
				loadingComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Only comments are reloaded on pull-up; if this page fails, the comment callbacks
				// take the 1 back off.
				page += 1;
				isPullDownToRefresh = false;
				isPullUpToRefresh = true;
				loadingComments();
			}
		});

		avatarIv.setOnClickListener(this);
		findViewById(R.id.ibtn_expression).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_publish:
				// 非会员不让发送私信和评论
				String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
				// This is a string comparison, so typeid "6" sorts after both "2" and "4" and
				// posts directly. "3" sorts after "2" but not after "4", so it goes to the server
				// check below.
				if (currentUserTypeID.compareTo("2") > 0 && currentUserTypeID.compareTo("4") > 0) {// 大于体验会员，才能发评论
					releaseComment();
					// The keyboard is hidden even when releaseComment returns early because the
					// input is empty.
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				} else {
					// Types that fail the test ask the server whether they still have comments
					// left before anything is posted.
					getAllowRelComNum();
				}
				break;
		}
	}

	/**
	 * 约会详情
	 */
	private void loadingDateDetail() {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("getActInfo");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "约会详情：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					// The anonymous TypeToken subclass keeps the generic argument, so Gson can
					// build ResponseBean<DateInfoBean> rather than a raw ResponseBean.
					Type type = new TypeToken<ResponseBean<DateInfoBean>>() {
					}.getType();
					ResponseBean<DateInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
					// Any status other than "1" is dropped here with no message, unlike the
					// comment request, which shows the server's describe text.
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						DateInfoBean dateInfoBean = responseBean.getObj();
						if (dateInfoBean == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							setDateDeatil(dateInfoBean);
						}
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("actid", dateId);
				// The coordinates come from LocationUtil's static fields at the time the request
				// is sent.
				params.put("longitude", String.valueOf(LocationUtil.longitude));
				params.put("latitude", String.valueOf(LocationUtil.latitude));
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}

	/**
	 * 设置约会详情
	 * @param dateInfoBean
	 */
	@SuppressWarnings("deprecation")
	private void setDateDeatil(DateInfoBean dateInfoBean) {

		// Sex stored for the logged-in user, "0" when none is stored; combined with userId below,
		// it picks the age background and the gift label.
		String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");

		// 设置头像
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String avatarStatus = dateInfoBean.headiconstatus;
		String avatarUrl = MediaFilesUtil.getNetworkImageUrl(dateInfoBean.isvirtual, dateInfoBean.headicon, avatarSize, avatarSize);
		int defaultImg = R.drawable.def_avatar;
		// With a userId, the avatar URL is always loaded. Without one, a headiconstatus that is
		// empty or "2" shows the default image, and any other value such as "1" loads the URL.
		if (!StringUtils.isEmpty(userId))
			ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, avatarIv, defaultImg, defaultImg, defaultImg);
		else if (StringUtils.isEmpty(avatarStatus) || StringUtils.equals("2", avatarStatus))
			avatarIv.setImageResource(defaultImg);
		else
			ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, avatarIv, defaultImg, defaultImg, defaultImg);

		// 设置昵称
		nicknameTv.setText(dateInfoBean.username);

		// 设置VIP标识
		String userTypeID = StringUtils.toString(dateInfoBean.typeid);
		// Both badges are hidden first, so a refresh that changes the type never leaves the old
		// badge showing. Types "5" to "8" use the M badge with its own image, "9" uses the W
		// badge, and any other type shows none.
		vipMIv.setVisibility(View.GONE);
		vipWIv.setVisibility(View.GONE);
		if (StringUtils.equals("5", userTypeID)) {
			vipMIv.setImageResource(R.drawable.vip_m_tt);
			vipMIv.setVisibility(View.VISIBLE);
		} else if (StringUtils.equals("6", userTypeID)) {
			vipMIv.setImageResource(R.drawable.vip_m_mi);
			vipMIv.setVisibility(View.VISIBLE);
		} else if (StringUtils.equals("7", userTypeID)) {
			vipMIv.setImageResource(R.drawable.vip_m_tm);
			vipMIv.setVisibility(View.VISIBLE);
		} else if (StringUtils.equals("8", userTypeID)) {
			vipMIv.setImageResource(R.drawable.vip_m_hm);
			vipMIv.setVisibility(View.VISIBLE);
		} else if (StringUtils.equals("9", userTypeID)) {
			vipWIv.setImageResource(R.drawable.vip_w_vip);
			vipWIv.setVisibility(View.VISIBLE);
		}

		// 设置年龄
		if (StringUtils.isEmpty(userId)) {
			// Without a userId, sex "0" gets the woman background; with a userId, sex "0" gets the
			// male background, and other sexes get the opposite in each case.
			if (StringUtils.equals(currentUserSex, "0"))
				ageTv.setBackgroundResource(R.drawable.sex_woman_bg);
			else
				ageTv.setBackgroundResource(R.drawable.sex_male_bg);
		} else {
			if (StringUtils.equals(currentUserSex, "0"))
				ageTv.setBackgroundResource(R.drawable.sex_male_bg);
			else
				ageTv.setBackgroundResource(R.drawable.sex_woman_bg);
		}
		ageTv.setText(dateInfoBean.age);

		// 设置身高体重
		String height = dateInfoBean.height;
		String weight = dateInfoBean.weight;
		// With height "170" and weight "55", this gives "170cm · 55kg".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(height).append("cm").append(" · ");
		stringBuffer.append(weight).append("kg");
		heightWeightTv.setText(stringBuffer.toString());

		// 设置活动
		String actTitle = dateInfoBean.actname;
		if (!StringUtils.isEmpty(actTitle)) {
			if (actTitle.contains("|")) {
				// replaceAll takes a regex, so the pipe must be escaped to mean a literal pipe
				// rather than alternation. Every pipe is removed: "A|B|C" becomes "ABC".
				activityTv.setText(actTitle.replaceAll("\\|", ""));
			} else {
				activityTv.setText(actTitle);
			}
		} else {
			activityTv.setText("尚未发布");
		}

		// 设置时间
		String timeType = dateInfoBean.timetype;
		// 时间类型（不限时间=2，任意周末=3）
		StringBuffer sb = new StringBuffer();
		sb.append("活动时间：");
		// If the type is neither "2" nor "3" and activitytime is empty, timeTv is not touched, so
		// it keeps any text from an earlier load.
		if (StringUtils.equals(timeType, "2")) {
			timeTv.setText("不限时间");
		} else if (StringUtils.equals(timeType, "3")) {
			timeTv.setText("任意周末");
		} else {
			if (!StringUtils.isEmpty(dateInfoBean.activitytime)) {
				timeTv.setText(DateTimeUtils.getStringByFormat(dateInfoBean.activitytime, "yyyy-MM-dd HH:mm:ss"));
			}
		}

		// 设置地址
		addressTv.setText(dateInfoBean.placename);

		// 设置想、愿礼物
		if (StringUtils.isEmpty(userId)) {
			// Same pairing as the age badge: without a userId, sex "0" reads as wanting the gift;
			// with a userId, sex "0" reads as offering it.
			if (StringUtils.equals(currentUserSex, "0"))
				wantGiftTv.setText("想要：" + dateInfoBean.giftname);
			else
				wantGiftTv.setText("愿赠：" + dateInfoBean.giftname);
		} else {
			if (StringUtils.equals(currentUserSex, "0"))
				wantGiftTv.setText("愿赠：" + dateInfoBean.giftname);
			else
				wantGiftTv.setText("想要：" + dateInfoBean.giftname);
		}

		// 设置介绍
		String introduction = dateInfoBean.content;
		introductionTv.setText(StringUtils.isEmpty(introduction) ? "暂无" : introduction);

		// 曾送礼物等的信息
		String saveGift = dateInfoBean.goodname;
		// The gift row is shown only when goodname is non-empty and is hidden otherwise, so a
		// refresh without a gift removes the row left by an earlier load.
		if (!StringUtils.isEmpty(saveGift)) {
			int giftIconSize = getResources().getDimensionPixelSize(R.dimen.imageview_64);
			String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(dateInfoBean.goodicon, giftIconSize, giftIconSize);
			ImageLoaderUtils.getInstance(mActivity).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);
			giftNameTv.setText(saveGift);
			StringBuilder gold = new StringBuilder();
			gold.append(StringUtils.subDecimalPoint(dateInfoBean.goodtotalprice)).append("金币");
			goldTv.setText(gold);
			saveGiftRl.setVisibility(View.VISIBLE);
		} else {
			saveGiftRl.setVisibility(View.GONE);
		}

		// 设置浏览量
		browseTv.setText(StringUtils.isEmpty(dateInfoBean.previewnum) ? "0" : dateInfoBean.previewnum);

		// 设置评论量
		commentTv.setText(StringUtils.isEmpty(dateInfoBean.commentnum) ? "0" : dateInfoBean.commentnum);

		// 设置评论数量
		String count = String.format(getString(R.string.date_detail_comment_count), commentTv.getText());
		commentsCountTv.setText(count);
	}

	/**
	 * 活动后的评论列表
	 */
	private void loadingComments() {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("commentList");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "评论列表：" + response);
				dismissProgress();
				// The pull indicator is stopped whether the page parsed or not; the error callback
				// does the same.
				mRefreshScrollView.onRefreshComplete();

				Type type = new TypeToken<ResponseBean<CommentBean>>() {
				}.getType();
				ResponseBean<CommentBean> responseBean = GsonUtils.jsonToObject(response, type);
				// A null result means the body could not be parsed; a pull-up gives its page
				// number back so the next pull-up retries it.
				if (responseBean == null) {
					if (isPullUpToRefresh)
						page -= 1;
					ToastUtils.shortToast(mActivity, R.string.response_exception);
					return;
				}
				if (StringUtils.equals(responseBean.getStatus(), "1")) {
					List<CommentBean> list = responseBean.getObjlist();
					if (list != null && !list.isEmpty()) {
						// Pull-up passes false and pull-down or a first load pass true. A null or
						// empty list leaves the adapter unchanged.
						if (isPullDownToRefresh)
							mAdapter.appendToList(true, list);
						else if (isPullUpToRefresh)
							mAdapter.appendToList(false, list);
						else
							mAdapter.appendToList(true, list);
					}
				} else {
					// A non-"1" status also undoes the pull-up's increment, then shows the
					// server's describe text or a generic failure string.
					if (isPullUpToRefresh)
						page -= 1;
					String failDescribe = responseBean.getDescribe();
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				mRefreshScrollView.onRefreshComplete();
				// A network failure undoes the pull-up's increment in the same way.
				if (isPullUpToRefresh)
					page -= 1;
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("actid", dateId);
				// The page goes as text with a fixed size of 10; after a first load and two
				// pull-ups, page is "3".
				params.put("page", "" + page);
				params.put("pageSize", "10");
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}

	/**
	 * 允许发布的评论数量
	 */
	private void getAllowRelComNum() {
		// The server decides from this id alone; no activity id is sent for the check.
		String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", currentUserId);

		String url = AppRequest.getAbsoluteUrl("pubCommentCheck");
		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "允许发布的评论数量：" + response);
				// A null or key-less JSON object counts as a bad response.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				} else {
					if (StringUtils.equals(response.optString("status"), "1")) {
						JSONObject jsonObject = response.optJSONObject("obj");
						if (jsonObject == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							return;
						}
						String canReleaseNum = jsonObject.optString("compubnum");
						String releaseedNum = jsonObject.optString("usercomnum");

						// Both counts must be present, or the method stops with no message. Only
						// compubnum then decides what happens, and usercomnum is not read further.
						if (StringUtils.isEmpty(canReleaseNum) || StringUtils.isEmpty(releaseedNum)) {
							return;
						} else {
							// For example, compubnum "3" posts the comment, while "0" leads to the
							// membership dialogs.
							if (Integer.parseInt(canReleaseNum) > 0) {
								releaseComment();
								// No clicked View is available in this callback, so the decor view
								// supplies the window token for hiding the keyboard.
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
								}
							} else {
								String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
								// Declared final because the anonymous confirm listeners below
								// read it.
								final String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");

								// Types "1" and "3" are offered the completion screen. Types "2"
								// and "4" are offered the upgrade screen, and any other type gets
								// no dialog at all.
								if (StringUtils.equals("1", currentUserTypeID) || StringUtils.equals("3", currentUserTypeID)) {// 普通会员
									final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您目前是非正式会员，完善资料后成为正式会员，才能发私信、评论哦~", "取消", "完善资料");
									dialog.show(getSupportFragmentManager(), TAG);
									dialog.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Sex "0" opens the M variant of the screen and any
											// other value opens the W variant; the same choice is
											// made in the upgrade dialog.
											if (StringUtils.equals(currentUserSex, "0"))
												startActivity(PerfectInfoMActivity.class);
											else
												startActivity(PerfectInfoWActivity.class);
										}
									});
									dialog.setCancelListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Cancel only closes the dialog; nothing is posted.
											dialog.dismiss();
										}
									});
								} else if (StringUtils.equals("2", currentUserTypeID) || StringUtils.equals("4", currentUserTypeID)) {// 体验会员
									final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您的发送数量已用完，提高会员等级，可获得更好的体验。", "取消", "立即升级");
									dialog.show(getSupportFragmentManager(), TAG);
									dialog.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (StringUtils.equals(currentUserSex, "0"))
												startActivity(UpgradeMActivity.class);
											else
												startActivity(UpgradeWActivity.class);
										}
									});
									dialog.setCancelListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
								}
							}
						}
					} else {
						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		});
		AppRequest.request(this, request);
	}

	/**
	 * 发布评论
	 */
	private void releaseComment() {
		final String commentContent = commentContentEt.getText().toString();
		// Empty text is rejected before any request or progress dialog is started.
		if (StringUtils.isEmpty(commentContent)) {
			ToastUtils.shortToast(mActivity, "评论内容不能为空，请输入！");
			return;
		}
		showProgressDialog(this, null, "0");
		String url = AppRequest.getAbsoluteUrl("pubComment");
		String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		Map<String, String> params = new HashMap<String, String>();
		// The comment is tied to the logged-in user's stored id and to this activity's dateId.
		params.put("userid", currentUserId);
		params.put("actid", dateId);
		params.put("content", commentContent);

		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "发布评论：" + response);
				dismissProgress();
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				} else {
					if (StringUtils.equals(response.optString("status"), "1")) {
						ToastUtils.shortToast(mActivity, "评论成功！");
						// The detail is reloaded so the comment count in the header includes the
						// new comment.
						loadingDateDetail();
						// The comments reload from page 1 as a first load, so the new one shows after a pull-up too.
						page = 1;
						isPullDownToRefresh = false;
						isPullUpToRefresh = false;
						loadingComments();
						// The input is cleared only on success, so text from a failed post is kept
						// and can be sent again.
						commentContentEt.setText("");
					} else {
						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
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
}
