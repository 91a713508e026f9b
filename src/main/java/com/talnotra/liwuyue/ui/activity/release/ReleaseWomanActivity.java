/*
 * Lets a female user fill in a date plan and publish it: the date content, place, time, the gift
 * she wishes for, a description, and optionally a gift she offers. Picker activities and dialogs
 * write their choices back through onActivityResult or dialog listeners. Display text goes into
 * the buttons, IDs go into the button tags, and the rest goes into timeType, isWantGifts,
 * mallGiftBean and giftNum. Pressing submit first checks the stored user type, then asks the
 * server for the remaining publish quota through getAllowReleaseNum. Only a positive quota leads
 * to doSubmit, which validates the visible texts and posts the plan; its getParams reads the tags
 * and fields when Volley asks for the request body.
 */
package com.talnotra.liwuyue.ui.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.bean.mall.AllowReleaseNumBean;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.gift.ChooseGiftTabActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.ui.fragment.dialog.DateChooseDialog;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布约会－女用户
 */
public class ReleaseWomanActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for DatingIntentActivity, whose result carries parallel lists of intent texts
	 * and intent IDs.
	 */
	private static final int REQUEST_CODE_INTENT = 1;
	/** 期望礼物 */
	private static final int REQUEST_CODE_GIVE_GIFT = 2;
	/** 让出礼物 */
	private static final int REQUEST_CODE_SEND_GIFT = 3;
    /**
     * Also used as the fragment tag for most dialogs shown here.
     */
    protected static final String TAG = ReleaseWomanActivity.class.getSimpleName();

	// 所有控件
	private Button dateContentBtn;
	private Button addressBtn;
	private Button timeBtn;
	private Button wishGiftBtn;
	private EditText introductionEt;
	private RadioGroup wantGiftRg;
	/**
	 * Shown only after an offered gift comes back from SaveGiftsWActivity, and hidden again when
	 * "not want gift" is checked.
	 */
	private LinearLayout giftDetailLl;
	private ImageView giftIconIv;
	private TextView giftNameTv;
	private TextView totalTv;
	private TextView giftNumTv;

	// 省会城市
	private List<ProvinceBean> provinceBeans = null;
	/** 是否让出礼物 */
	private boolean isWantGifts = false;
	/** 活动时间类型 */
	private String timeType;
	/** 让出的礼物 */
	private MallGiftBean mallGiftBean;
	/** 让出礼物的数量 */
	private int giftNum;
    /** activity */
    private ReleaseWomanActivity mActivity = ReleaseWomanActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_woman);
	}

	@Override
	protected void findViews() {
		super.findViews();
		dateContentBtn = (Button) findViewById(R.id.btn_date_content);
		addressBtn = (Button) findViewById(R.id.btn_address);
		timeBtn = (Button) findViewById(R.id.btn_time);
		wishGiftBtn = (Button) findViewById(R.id.btn_wish_gift);
		introductionEt = (EditText) findViewById(R.id.et_introduction);
		wantGiftRg = (RadioGroup) findViewById(R.id.rg_want_gift);
		giftDetailLl = (LinearLayout) findViewById(R.id.ll_gift_detail);
		giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
		giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
		totalTv = (TextView) findViewById(R.id.tv_total);
		giftNumTv = (TextView) findViewById(R.id.tv_gift_num);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.release_title);
		setActionBtnText(R.string.common_submit);
        isCountPage = true;
		// 获取省会城市
		String addressJson = FileUtils.readFromFile(this, "address.txt");
		// The anonymous TypeToken keeps the generic argument so Gson can build a
		// ResponseBean<ProvinceBean>; a plain class literal would lose it to erasure.
		Type type = new TypeToken<ResponseBean<ProvinceBean>>() {}.getType();
		ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(addressJson, type);
		// If the asset cannot be read or parsed, provinceBeans stays null and the address dialog
		// receives null.
		if (responseBean != null) {
			provinceBeans = responseBean.getObjlist();
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// btn_action is the title-bar action button that initDatas labels as submit.
		findViewById(R.id.btn_action).setOnClickListener(this);
		dateContentBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		wishGiftBtn.setOnClickListener(this);
		introductionEt.setOnClickListener(this);
		// RadioGroup改变监听器
		wantGiftRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_want_gift:
					// The flag is set before the picker returns. A cancel or a null gift re-checks
					// rb_not_want_gift, which calls this listener again and clears it.
					isWantGifts = true;
					// 跳转到礼物列表，选择让出的礼物
					Bundle bundle = new Bundle();
					// SaveGiftsWActivity gets fromTag wrapped in a Bundle under "message", unlike
					// DatingIntentActivity, which gets it as a plain extra.
					bundle.putString("fromTag", "release");
					Intent intent = new Intent(mActivity, SaveGiftsWActivity.class);
					intent.putExtra("message", bundle);
					// The result is handled in the REQUEST_CODE_SEND_GIFT branches of
					// onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
					break;

				case R.id.rb_not_want_gift:
					isWantGifts = false;
					giftDetailLl.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 活动地点
		case R.id.btn_address:
			Bundle bundAddress = new Bundle();
			bundAddress.putString("title", "选择活动地点");
			// The dialog receives addressBtn itself. doSubmit later checks this button's text and
			// sends its tag as the place parameter, and no other code in this activity sets either
			// one.
			WheelDialog addressDialog = WheelDialog.newInstance(bundAddress, addressBtn, null);
			addressDialog.setProvinceBeans(provinceBeans);
			addressDialog.show(getSupportFragmentManager(), TAG);
			break;

		case R.id.btn_action:
			// 判断用户对应的类型
			if (StringUtils.equals(SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid, "3")) {
				final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "非正式会员不能发布约会信息，是否升级等级？", "取消", "立即升级");
				commonDialog3.show(getSupportFragmentManager(), TAG);
				commonDialog3.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						commonDialog3.dismiss();
					}
				});
				commonDialog3.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm opens the upgrade screen without dismissing the dialog; only
						// cancel dismisses it.
						startActivity(UpgradeWActivity.class);
					}
				});
			} else {
				// 具体限制查看提示弹框
				getAllowReleaseNum();
			}
			break;

		// 约会内容
		case R.id.btn_date_content:
			// The chosen intents come back under REQUEST_CODE_INTENT as "intentTexts" and
			// "intentIds".
			Intent intent = new Intent(this, DatingIntentActivity.class);
			intent.putExtra("fromTag", "release");
			startActivityForResult(intent, REQUEST_CODE_INTENT);
			break;

		// 约会时间
		case R.id.btn_time:
			// 弹出DateChooseDialog，提供选择项目
			final DateChooseDialog dateChooseDialog = DateChooseDialog.newInstance("时间");
			// Each of the three option listeners sets timeType, and getParams uses that value to
			// decide what activity time is sent.
			dateChooseDialog.show(getSupportFragmentManager(), "dateChoose");

			dateChooseDialog.setOp1Listener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "2": the label is only for display; at submit time it is replaced by
					// today's date.
					timeBtn.setText("不限时间");
					dateChooseDialog.dismiss();
					// 设置活动时间类型
					timeType = "2";
				}
			});
			dateChooseDialog.setOp2Listener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "3" is handled the same way as type "2" at submit: today's date
					// replaces the label.
					timeBtn.setText("任意周末");
					dateChooseDialog.dismiss();
					// 设置活动时间类型
					timeType = "3";
				}
			});
			dateChooseDialog.setOp3Listener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "1" is the only case where the text that ends up in timeBtn is sent to
					// the server as the activity date.
					dateChooseDialog.dismiss();
					// 设置活动时间类型
					timeType = "1";
					// 弹出选择活动时间的dialog（年月日）
					Bundle bundDateChoose = new Bundle();
					bundDateChoose.putString("title", "选择活动时间");
					// The WheelDialog is given timeBtn as its target, the same way the address
					// dialog is given addressBtn.
					WheelDialog ageDialog = WheelDialog.newInstance(bundDateChoose, timeBtn, null);
					ageDialog.show(getSupportFragmentManager(), TAG);
				}
			});

			break;

		// 期望礼物
		case R.id.btn_wish_gift:
			// The result returns under REQUEST_CODE_GIVE_GIFT with "giftName" and "giftId".
			startActivityForResult(ChooseGiftTabActivity.class, REQUEST_CODE_GIVE_GIFT);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(this, "onActivityResult() is execute!");

		// Only the offered-gift picker reacts to a cancel. Re-checking "not want gift" makes the
		// RadioGroup listener clear isWantGifts and hide the gift details. Other cancelled pickers
		// leave the form as it was.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			// 选择让出礼物
			case REQUEST_CODE_SEND_GIFT:
				((RadioButton) findViewById(R.id.rb_not_want_gift)).setChecked(true);
				break;
			}
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_INTENT:
				// The text list becomes the button label, and the ID list itself is kept as the
				// tag. Later getParams turns it into a string, so a list of 3 and 7 becomes "[3,
				// 7]".
				ArrayList<String> intentTextList = data.getStringArrayListExtra("intentTexts");
				ArrayList<String> ideaIdlist = data.getStringArrayListExtra("intentIds");
				dateContentBtn.setText(StringUtils.listToString(intentTextList));
				dateContentBtn.setTag(ideaIdlist);

				LogUtils.d(this, "约会意向名称：" + intentTextList.toString());
				LogUtils.d(this, "约会意向Id：" + dateContentBtn.getTag().toString());
				break;

			// 期望礼物
			case REQUEST_CODE_GIVE_GIFT:
				String giftName = data.getStringExtra("giftName");
				wishGiftBtn.setText(giftName);
				// The wished-gift ID is kept as a String tag and sent unchanged as giftid.
				wishGiftBtn.setTag(data.getStringExtra("giftId"));

				LogUtils.d(this, "礼物名称：" + giftName);
				LogUtils.d(this, "礼物Id：" + wishGiftBtn.getTag().toString());
				break;

			// 让出礼物
			case REQUEST_CODE_SEND_GIFT:
				LogUtils.d(mActivity, "返回的礼物：" + data.getSerializableExtra("gift"));
				// A RESULT_OK without a gift is treated like a cancel: the radio is reset to "not
				// want gift".
				mallGiftBean = (MallGiftBean) data.getSerializableExtra("gift");
				if (mallGiftBean == null) {
					((RadioButton) findViewById(R.id.rb_not_want_gift)).setChecked(true);
				} else {
					// onActivityResult already runs on the UI thread, so runOnUiThread executes
					// this block immediately rather than posting it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 显示图片
							int giftSize = getResources().getDimensionPixelSize(R.dimen.imageview_64);
							// The image URL asks for a square picture sized to the imageview_64
							// dimension in pixels.
							String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mallGiftBean.icon, giftSize, giftSize);
							ImageLoaderUtils.getInstance(mActivity).displayRoundedImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift, 12);

							giftNameTv.setText(mallGiftBean.name);
							StringBuilder price = new StringBuilder();
							// Shows the gift's unit price with a coin suffix; it is not multiplied
							// by giftNum.
							price.append(StringUtils.subDecimalPoint(mallGiftBean.price)).append("金币");
							totalTv.setText(price.toString());
							// The count defaults to 1 when the picker sends no "giftNum" extra. It
							// is stored here for getParams as well as displayed.
							giftNum = data.getIntExtra("giftNum", 1);
							giftNumTv.setText(giftNum + "件");

							giftDetailLl.setVisibility(View.VISIBLE);
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * 获取用户允许发布约会的数量
	 */
	private void getAllowReleaseNum() {
		// Quota check done before any field validation; this request shows no progress dialog.
		final String url = AppRequest.getAbsoluteUrl("pubActCheck");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "获取用户允许发布的约会数量：" + response);
				// An empty body and unparsable JSON both end in the same generic exception toast.
				if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<AllowReleaseNumBean>>() {}.getType();
					ResponseBean<AllowReleaseNumBean> responseBean = GsonUtils.jsonToObject(response, type);
					if (responseBean == null) {
                        ToastUtils.shortToast(mActivity, R.string.response_exception);
					} else if (StringUtils.equals(responseBean.getStatus(), "1")) {
                        AllowReleaseNumBean allowReleaseNumBean = responseBean.getObj();
                        // A successful response without an obj shows nothing and does not submit.
                        if (allowReleaseNumBean != null) {
                            // 用户允许发布的约会数量
                            int canReleaseNum = Integer.parseInt(allowReleaseNumBean.actpubnum);
                            // 用户已经发布的约会数量
                            int relesedNum = Integer.parseInt(allowReleaseNumBean.useractnum);
                            // A quota of zero or less blocks submitting. For typeid "4" the toast
                            // shows the lifetime total: with actpubnum "0" and useractnum "5" it
                            // reports 0 + 5 = 5 plans. Other types are told the daily quota is
                            // used up.
                            if (canReleaseNum <= 0) {
                                if (StringUtils.equals(SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid, "4")) {
                                    ToastUtils.shortToast(mActivity, "对不起，您一共可发布" + (canReleaseNum + relesedNum) + "条约会计划！");
                                } else {
                                    ToastUtils.shortToast(mActivity, "对不起，您当日可发布约会信息数量已用完！");
                                }
                            } else {
                                doSubmit();
                            }
                        }
					} else {
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// No progress dialog was opened for this request, so there is nothing to dismiss
				// before showing the error.
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The user ID comes from shared preferences and defaults to null if it is not
				// stored.
				params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
				return params;
			}
		};

		// AppRequest.request sends the request; the listeners above handle what comes back.
		AppRequest.request(this, stringRequest);
	}

	/**
	 * 发布约会-女用户
	 */
	private void doSubmit() {
		// 校验数据合法性
		// 约会内容
		String dateContent = dateContentBtn.getText().toString();
		// Fields are checked in screen order, and the first empty one shows a toast and stops.
		// Only the visible texts are checked, not the tags that getParams reads.
		if (StringUtils.isEmpty(dateContent)) {
			ToastUtils.shortToast(mActivity, "约会内容不能为空!");
		} else {
			// 地点（tag）
			String address = addressBtn.getText().toString();
			if (StringUtils.isEmpty(address)) {
				ToastUtils.shortToast(mActivity, "地点不能为空!");
			} else {
				// 时间
				String time = timeBtn.getText().toString();
				if (StringUtils.isEmpty(time)) {
					ToastUtils.shortToast(mActivity, "时间不能为空!");
				} else {
					// 期望礼物
					String giveGift = wishGiftBtn.getText().toString();
					if (StringUtils.isEmpty(giveGift)) {
						ToastUtils.shortToast(mActivity, "请选择期望的礼物!");
					} else {
						// 约会说明
						String dateDes = introductionEt.getText().toString();
						if (StringUtils.isEmpty(dateDes)) {
							ToastUtils.shortToast(mActivity, "请填写约会说明!");
						} else {
							// 网络请求
							showProgressDialog(this, null, "0");
							// The plan is posted to the publishAct endpoint with a progress dialog
							// showing, and both listeners close it.
							String url = AppRequest.getAbsoluteUrl("publishAct");
							StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
								@Override
								public void onResponse(String response) {
									LogUtils.d(mActivity, "女用户发布约会：" + response);
									// The progress dialog is closed first, so it goes away on
									// every path, including empty and malformed responses.
									dismissProgress();
									if (StringUtils.isEmpty(response)) {
                                        ToastUtils.shortToast(mActivity, R.string.response_exception);
									} else {
										try {
											JSONObject jsonRoot = new JSONObject(response);
											String status = jsonRoot.optString("status");

											// 提交成功
											if (!StringUtils.isEmpty(status) && StringUtils.equals(status, "1")) {
												final CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", "您的计划已经发布，我们会在12小时内进行审核通过，色情，招嫖，反动言论等无法通过审核。", "确认");
												// This dialog is shown through getFragmentManager,
												// while the other dialogs here use
												// getSupportFragmentManager.
												commonDialog5.show(getFragmentManager(), TAG);
												commonDialog5.setConfirmListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// 清空相关数据
														dateContentBtn.setText("");
														// Only the texts and the radio selection are reset.
														// Checking rb_not_want_gift also makes the
														// RadioGroup listener hide the gift details and
														// clear isWantGifts.
														addressBtn.setText("");
														timeBtn.setText("");
														wishGiftBtn.setText("");
														introductionEt.setText("");
														((RadioButton) findViewById(R.id.rb_not_want_gift)).setChecked(true);

														// Broadcast with status 200 so that receivers
														// registered for this action can react to a newly
														// published plan.
														Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
														intent.putExtra("status", 200);
														sendBroadcast(intent);

														commonDialog5.dismiss();
													}
												});
											} else {
												String failDescribe = jsonRoot.optString("describe");
												ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
											}
										} catch (JSONException e) {
											// A response that is not JSON is logged and reported
											// with the generic exception toast.
											e.printStackTrace();
											ToastUtils.shortToast(mActivity, R.string.response_exception);
										}
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dismissProgress();
									// The progress dialog is dismissed before the shared error
									// display.
									showError(error);
								}
							}) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> params = new HashMap<String, String>();
									// 用户Id
									params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
									// 性别
									params.put("sex", SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0"));
									// 约会内容
									String dateTag = dateContentBtn.getTag().toString();
									// Cuts the brackets off the list's string form: "[3, 7]"
									// becomes "3, 7", so the IDs go out comma separated.
									params.put("ideaid", StringUtils.substring(dateTag, 1, dateTag.length() - 1));
									// 约会地点
									params.put("place", addressBtn.getTag().toString());
									// 活动时间类型
									params.put("timetype", timeType);
									// 活动时间
									String activityTime = timeBtn.getText().toString();
									if (!StringUtils.isEmpty(activityTime)) {
										// For types "2" and "3" the button label is replaced by
										// today's date in yyyy-MM-dd form. For type "1" the button
										// text is sent as shown. Both get the " 00:00:00" suffix.
										if (timeType.equals("2") || timeType.equals("3")) {
											activityTime = DateTimeUtils.getStringByFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
										}
									}
									params.put("activitytime", activityTime + " 00:00:00");
									// 期望礼物
									params.put("giftid", wishGiftBtn.getTag().toString());
									// 约会说明
									params.put("content", introductionEt.getText().toString());
									// 是否邀礼
									if (!isWantGifts) {
										// Without an offered gift only isgoods "0" is sent;
										// goodsid and goodsnum are left out.
										params.put("isgoods", "0");
									} else {
										// mallGiftBean and giftNum come from the last offered-gift
										// result stored by onActivityResult.
										params.put("isgoods", "1");
										// 邀请的礼物ID
										params.put("goodsid", mallGiftBean.id);
										// 邀请礼物数量
										params.put("goodsnum", String.valueOf(giftNum));
									}
									// 位置 (经度)
									params.put("longitude", String.valueOf(LocationUtil.longitude));
									// 位置 (纬度)
									params.put("latitude", String.valueOf(LocationUtil.latitude));
									// Coordinates are read from LocationUtil's static fields at
									// the moment Volley builds the body.
									return params;
								}
							};
							// Sent with the activity as context, like the quota request in
							// getAllowReleaseNum.
							AppRequest.request(mActivity, stringRequest);
						}
					}
				}
			}
		}
	}
}
