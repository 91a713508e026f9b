/*
 * Shows a user's profile page for the id in the launching intent's "userId" extra and lets the
 * signed-in user act on it. initDatas reads the extras and the stored current user id. It then
 * sends Volley requests for the profile, a first page of date plans and the received gifts, and
 * logs a page view when the profile belongs to someone else. A successful profile reply fills the
 * views in setUserInfoDatas and, through mHandler, starts the wish-gift request, whose pager
 * fragments receive the loaded profile bean. Comparing userId with currentUserId decides
 * throughout what is hidden, blurred or gated. Contact, chat, video and private-photo taps check
 * the viewer's stored type id and server quotas before showing data, and voice playback pairs a
 * MediaPlayer with a countdown timer through the shared isPlay flag.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.appbase.view.ScrollListView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.my.DateAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog4;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.ui.fragment.dialog.ReportDialog;
import com.talnotra.liwuyue.ui.fragment.dialog.SendGiftDialog;
import com.talnotra.liwuyue.ui.fragment.my.UGWReceivedFragment;
import com.talnotra.liwuyue.ui.fragment.my.UGWWishFragment;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.widget.BlurImageView;
import com.talnotra.liwuyue.widget.ReportPopWindow;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料:女
 * 
 */
public class UserInfoWActivity extends BaseActivity implements OnClickListener, ObservableScrollViewCallbacks {

	/**用于标识debug信息*/
	private static final String TAG = UserInfoWActivity.class.getSimpleName();

	/**
	 * Alias of this, used as the Context and log tag inside anonymous listeners and request
	 * callbacks.
	 */
	private UserInfoWActivity mActivity = this;

    /**
     * Obtained in onCreate; doReportUser uses it to show and dismiss its progress dialog.
     */
    private CommonUtil mCommonUtil;

	/** 礼物每页显示的数量 */
	private static final int GIFT_PAGE_SIZE = 8;

	/**
	 * What the profile callback posts to mHandler after a status "1" reply, so the wish-gift load
	 * follows the profile load.
	 */
	private static final int GET_USER_INFO_SUCCESS = 100;

	private ObservableScrollView mScrollView;
	/**
	 * Pixel height of the top image area, read in initDatas; onScrollChanged divides the scroll
	 * offset by it to get the title bar's opacity.
	 */
	private int mParallaxImageHeight;

	private TextView titleTv;
	private RelativeLayout transTitleBarRl;
	private ImageButton ibtnReturn;
	private ImageView topBgIv;
	private CircleImageView headIv;
	private ImageView vipIv;
	private TextView distanceTimeTv;
	private ImageButton videoPlayIbtn;
	private LinearLayout albumsLayoutLl;
	private TextView picturesCountTv;
	private LinearLayout pictureGallery;
	private LinearLayout dateContentLl;
	
	private ImageView wantGiftIconIv;
	private TextView wantGiftNameTv;
	private TextView wantGiftDesTv;

	private TextView phoneTv;
	private Button phoneBtn;
	private TextView qqWechatTv;
	private LinearLayout qqWechatLay;
	private Button qqWechatBtn;
	
	private LinearLayout datePlanLl;
	private TextView datePlanNumTv;
	private ScrollListView datePlansSlv;
	/**
	 * Created in initDatas; the date-plan reply adds its items through appendToList.
	 */
	private DateAdapter mAdapter = null;
	
	private TextView basicInfoTv;
	private TextView addressTv;
	private TextView registeredTimeTv;
	private TextView jobTv;
	private TextView jobAuthenTv;
	
	private LinearLayout voiceLayoutLl;
	private ImageButton voicePlayIbtn;
	private TextView voiceTimeTv;

	private LinearLayout introductionLl;
	private TextView introductionTv;

	private LinearLayout wishGiftsLl;
	private ViewPager wishGiftsViewPager;
	private LinearLayout recGiftsLl;
	private ViewPager recGiftsViewPager;
	
	private LinearLayout bottomMenuLl;

	private TextView saveGiftTv;
	
	/**
	 * Profile from the last successful userInfo reply, and null until then. The chat, video and
	 * voice handlers check it before using it.
	 */
	private UserInfoBean mUserInfoBean;

	/**
	 * Signed-in user's id from shared preferences. Most branches compare it with userId to tell
	 * the owner's view of their own page from a visitor's.
	 */
	private String currentUserId;
	
	/** 用户ID */
	private String userId;

	/**
	 * Distance passed by the caller as text; setUserInfoDatas parses it with Double.parseDouble,
	 * so when present it must be numeric.
	 */
	private String dist;

	/** 请求过来的标记 */
	private String rqeTag = "";
	
	/**
	 * Built in initDatas only for someone else's profile, so it stays null on the owner's own
	 * page.
	 */
	private ReportPopWindow mPopWindow;

	/**
	 * A Handler built with no looper argument binds to the thread that builds the activity, the
	 * main thread, so handleMessage may touch views and start requests.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Wish gifts wait for the profile because every wish-gift page fragment is given
			// mUserInfoBean.
			if (msg.what == GET_USER_INFO_SUCCESS) {

				loadingWishGifts();
			}
		}

	};
	
    /**
     * Only the layout and the CommonUtil helper are set up here; views, data and listeners are
     * handled in the findViews, initDatas and setListeners overrides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setContentView(R.layout.my_userinfo_w);
		
		mCommonUtil =  CommonUtil.getInstance(mActivity);
    }

	/**
	 * Caches every view the page uses; initDatas and setListeners read these fields and depend on
	 * this lookup having run first.
	 */
	@Override
	protected void findViews() {

		super.findViews();
		
		transTitleBarRl = (RelativeLayout) findViewById(R.id.rl_trans_title_bar);
		titleTv = (TextView) findViewById(R.id.tv_title);
		ibtnReturn = (ImageButton) findViewById(R.id.ibtn_return);

		mScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
		topBgIv = (ImageView) findViewById(R.id.iv_top_bg);
		videoPlayIbtn = (ImageButton) findViewById(R.id.ibtn_video_play);
		headIv = (CircleImageView) findViewById(R.id.iv_head);
		vipIv = (ImageView) findViewById(R.id.iv_vip);
		distanceTimeTv = (TextView) findViewById(R.id.tv_distance_time);
		
		albumsLayoutLl = (LinearLayout) findViewById(R.id.ll_albums_layout);
		picturesCountTv = (TextView) findViewById(R.id.tv_picture_count);
		pictureGallery = (LinearLayout) findViewById(R.id.ll_picture_gallery);

		dateContentLl = (LinearLayout) findViewById(R.id.ll_date_content);
		
		wantGiftIconIv = (ImageView) findViewById(R.id.iv_want_gift);
		wantGiftNameTv = (TextView) findViewById(R.id.tv_want_gift_name);
		wantGiftDesTv = (TextView) findViewById(R.id.tv_want_gift_des);

		phoneTv = (TextView) findViewById(R.id.tv_phone);
		phoneBtn = (Button) findViewById(R.id.btn_phone);
		qqWechatTv = (TextView) findViewById(R.id.tv_qq_wechat);
		qqWechatLay = (LinearLayout) findViewById(R.id.lay_qq_wechat);
		qqWechatBtn = (Button) findViewById(R.id.btn_qq_wechat);
		
		datePlanLl = (LinearLayout) findViewById(R.id.ll_date_plan);
		datePlanNumTv = (TextView) findViewById(R.id.tv_date_plan_num);
		datePlansSlv = (ScrollListView) findViewById(R.id.slv_date_plans);
		
		basicInfoTv  = (TextView) findViewById(R.id.tv_basic_info);
		addressTv = (TextView) findViewById(R.id.tv_address);
		registeredTimeTv = (TextView) findViewById(R.id.tv_registered_time);
		jobTv = (TextView) findViewById(R.id.tv_job);
		jobAuthenTv = (TextView) findViewById(R.id.tv_job_authen);
		
		voiceLayoutLl = (LinearLayout) findViewById(R.id.ll_voice_layout);
		voicePlayIbtn = (ImageButton) findViewById(R.id.ibtn_voice_play);
		voiceTimeTv = (TextView) findViewById(R.id.tv_voice_time);

		introductionLl = (LinearLayout) findViewById(R.id.ll_introduction);
		introductionTv = (TextView) findViewById(R.id.tv_introduction);

		wishGiftsLl = (LinearLayout) findViewById(R.id.ll_wish_gifts);
		wishGiftsViewPager = (ViewPager) findViewById(R.id.wish_gifts_viewpager);
		recGiftsLl = (LinearLayout) findViewById(R.id.ll_received_gifts);
		recGiftsViewPager = (ViewPager) findViewById(R.id.received_gifts_viewpager);

		bottomMenuLl = (LinearLayout) findViewById(R.id.ll_bottom_menu);

		saveGiftTv = (TextView) findViewById(R.id.tv_save_gift);
	}

	@Override
	protected void initDatas() {

		super.initDatas();

		isCountPage = true; 
		
		// Stored before any scroll callback can arrive; onScrollChanged uses it as the fade
		// distance.
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.userinfo_top_height);

		/** 获取焦点 */
		transTitleBarRl.setFocusable(true);
		transTitleBarRl.setFocusableInTouchMode(true);
		transTitleBarRl.requestFocus();

		/** 获取当前用户Id */
		currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		
		/** 获取传递过来的参数 */
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null for an intent with no extras, and containsKey would then throw,
		// so callers must always pass a bundle. Each key inside it is optional; rqeTag keeps ""
		// when absent.
		if (bundle.containsKey("userId")) {

			userId = bundle.getString("userId");
		}
		if (bundle.containsKey("dist")) {

			dist = bundle.getString("dist");
		}
		if (bundle.containsKey("rqeTag")) {

			rqeTag = bundle.getString("rqeTag");
		}

		// The label is set for every profile; the next check decides whether the bottom menu
		// holding it is shown.
		saveGiftTv.setText(R.string.userinfo_send_gift);
		// On the owner's own page the bottom menu (gift and chat) is hidden, and no more-button
		// background or report popup is set up.
		if (StringUtils.equals(userId, currentUserId)) {

			bottomMenuLl.setVisibility(View.GONE);
		} else {

			bottomMenuLl.setVisibility(View.VISIBLE);
			/**右边更多按钮显示*/
			setActionIbtnBg(R.drawable.btn_more_bg);
			/**举报窗口*/
			mPopWindow = new ReportPopWindow(this, currentUserId, userId);
		}

		// Both loads go out here; the wish-gift load starts later, from mHandler, once the profile
		// reply arrives.
		loadingUserInfo();
		loadingDatePlans();
		
		// The date-plan reply calls mAdapter.appendToList, so the adapter must exist before that
		// reply is handled; it is attached to the list right away.
		mAdapter = new DateAdapter(mActivity);
		datePlansSlv.setAdapter(mAdapter);
		
		loadingReceivedGifts();
		
		/**统计用户被浏览次数*/
		if (!StringUtils.equals(currentUserId,userId)) {
		
			// Only visits to other users' pages are counted.
			countSeeHomePageNum();
		}
	}

	@Override
	protected void setListeners() {

		super.setListeners();
		
		doReturn();
		// The activity takes the scroll callbacks that drive the title-bar fade and the top
		// image's parallax.
		mScrollView.setScrollViewCallbacks(this);

        /**举报操作*/
        findViewById(R.id.ibtn_action).setOnClickListener(this);
        
		/**点击视频播放视频*/
		videoPlayIbtn.setOnClickListener(this);
		/** 查看手机号码*/
		phoneBtn.setOnClickListener(this);
		/** 查看QQ或微信*/
		qqWechatBtn.setOnClickListener(this);
		
		datePlanNumTv.setOnClickListener(this);
		// Opens the detail screen for the tapped plan, found through the adapter by position.
		datePlansSlv.setOnItemClickListener(new OnItemClickListener() {
			
			/**跳转到约会详情*/
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads the signed-in id from preferences again; this local hides the field of the
				// same name.
				String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
				/**获取选择的约会*/
				DateBean dateBean = (DateBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(mActivity,DateDetailActivity.class);
				
				LogUtils.d(mActivity, "约会的Id="+dateBean.actid);
				intent.putExtra("dateId", dateBean.actid);
				// The detail screen gets the owner's id only when the viewer owns this profile;
				// visitors pass an empty string.
				if (StringUtils.equals(userId, currentUserId)) {

					intent.putExtra("userId", currentUserId);
				} else {
					
					intent.putExtra("userId", "");
				}
				startActivity(intent);
			}
		});
		
		voicePlayIbtn.setOnClickListener(this);
		
		findViewById(R.id.ll_save_gift).setOnClickListener(this);
		findViewById(R.id.ll_chat).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; each case below handles one control.
		switch (v.getId()) {

            // The listener is set on every profile, although the more button only gets its
            // background on other users' pages.
            case R.id.ibtn_action:
                /**举报用户*/
                final ReportDialog reportDialog = ReportDialog.newInstance("操作","举报他（她）","取消");
                reportDialog.show(getFragmentManager(), TAG);
                
                // Option one files the report and closes the dialog; option two only closes it.
                reportDialog.setOp1Listener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        doReportUser();
                        
                        reportDialog.dismiss();
                    }
                });

                reportDialog.setOp2istener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                       reportDialog.dismiss();
                    }
                });
                break;

			case R.id.ll_save_gift:

				// The gift dialog gets mUserInfoBean as it stands at tap time.
				SendGiftDialog.newInstance(this,"送保障礼流程",false ,mUserInfoBean,null).show(getSupportFragmentManager(), TAG);
				break;

			case R.id.ll_chat:
				// Chat needs the loaded profile because startSendMessage opens the conversation
				// with its userid and nickname.
				if (mUserInfoBean != null) {
					checkAndSendMessage();
				}
				break;
				
			case R.id.ibtn_video_play:
				
				if (mUserInfoBean == null) {
					break;
				}
				String videoUrl = this.mUserInfoBean.videourl;
				// The viewer's type id comes from the profile bean saved in preferences; for
				// visitors, "1" blocks video and prompts for profile completion.
				String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
				
				// The owner plays their own video with no type check; an empty videourl does
				// nothing in either branch.
				if (StringUtils.equals(userId, currentUserId)) {
					/**自己查看视频*/
					if (!StringUtils.isEmpty(videoUrl)) {

						Bundle bundle = new Bundle();
						bundle.putString("videoUrl", videoUrl);
						startActivity(VideoPlayActivity.class, bundle);
					}
				} else {
					/**别人查看视频*/
					if (StringUtils.equals("1", currentUserTypeID)) {
						
						/**非正式会员查看视频*/
						final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示","您目前为非正式会员，完善资料后成为正式会员，才能看他人更多信息。","取消","完善资料");
						commonDialog4.show(getSupportFragmentManager(), TAG);
						// Confirm opens the profile-completion screen and closes the prompt;
						// cancel only closes it.
						commonDialog4.setConfirmListener(new OnClickListener() {

							@Override
							public void onClick(View v) {


								startActivity(PerfectInfoMActivity.class);
								commonDialog4.dismiss();
							}
						});
						
						commonDialog4.setCancelListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								commonDialog4.dismiss();
							}
						});
					} else {

						/**正式用户查看视频*/
						if (!StringUtils.isEmpty(videoUrl)) {

							Bundle bundle = new Bundle();
							bundle.putString("videoUrl", videoUrl);
							startActivity(VideoPlayActivity.class, bundle);
						}
					}
				}
				
				break;
			
			// Opens the full date-plan list for this profile's userId.
			case R.id.tv_date_plan_num:
				/**查看更多约会*/
				Bundle dateBundle = new Bundle();
				dateBundle.putString("userId", userId);
				startActivity(DateListActivity.class, dateBundle);
				break;
				
			case R.id.ibtn_voice_play:
				
				if (mUserInfoBean == null) {
					break;
				}
				// isPlay is flipped before startPlay so that onPlayFailed can set it back if
				// preparing fails. The button shows the play icon while audio runs and the stop
				// icon while idle.
				if (isPlay) {
					/**
					 * 停止播放
					 */
					stopPlay();
					voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
					isPlay = false;
				} else {

					voicePlayIbtn.setBackgroundResource(R.drawable.voice_play_ic);
					isPlay = true;
					startPlay();
				}
				
				break;
			
			// Both contact buttons run the same settings query; seeType only picks which fields
			// queryUserSettings checks next.
			case R.id.btn_phone:
				queryUserSettings("phone");
				break;
				
			case R.id.btn_qq_wechat:
				queryUserSettings("qqWechat");
				break;
			
			default:
				break;
		}
	}
	
	/***
	 * 举报用户
	 */
	private void doReportUser() {
		
		// This path uses the CommonUtil progress dialog, not the activity's own; the success and
		// error callbacks both dismiss it.
		mCommonUtil.showProgressDialog(null, "0");
		
		String url = AppRequest.getAbsoluteUrl("userReport");
		
		// Only the two user ids carry values; the report uses type "0" with an empty reason and
		// empty activity and image ids.
		Map<String, String> params = new HashMap<String, String>();
		/***举报用户id*/		
		params.put("fromuserid", currentUserId);
		/***待处理用户id*/		
		params.put("touserid", userId);
		/***处理原因*/		
		params.put("reason", "");
		/***处理类型*/		
		params.put("type", "0");
		/***活动id*/		
		params.put("activityid", "");
		/***用户图片id*/		
		params.put("userimageid", "");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "举报用户"+response);
				mCommonUtil.dismissProgress();
				
				// An empty JSON object is treated the same as no reply.
				if (null == response || response.length() == 0) {

					ToastUtils.shortToast(mActivity, R.string.response_exception);
				}  else {
					
					// Only status "1" counts as success; otherwise the server's describe text is
					// shown, or a fixed failure text when it is empty.
					if (StringUtils.equals(response.optString("status"), "1")) {

						ToastUtils.shortToast(mActivity, "举报用户成功！");
					} else {

						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? "举报用户失败！" : failDescribe);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mCommonUtil.dismissProgress();
				if(mActivity instanceof BaseActivity){
					
					((BaseActivity)mActivity).showError(error);
				}
			}
		});
		
		AppRequest.request(mActivity, request);
	}
	
	/**
	 * 加载用户基本数据
	 */
	private void loadingUserInfo() {

		// Each of the four loaders opens the activity's progress dialog, and both its success and
		// error callbacks dismiss it.
		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("userInfo");
		
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "用户详情：" + response);

				dismissProgress();

				if (StringUtils.isEmpty(response)) {

					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {

					// The anonymous TypeToken subclass keeps the generic argument at runtime, so
					// Gson can build a ResponseBean<UserInfoBean>.
					Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
					}.getType();

					ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);

					if (StringUtils.equals(responseBean.getStatus(), "1")) {

						UserInfoBean userInfoBean = responseBean.getObj();
						LogUtils.d(UserInfoWActivity.class, "userInfoBean=" + userInfoBean);

						/**执行完用户信息后，再执行想要的礼物*/
						mHandler.sendEmptyMessage(GET_USER_INFO_SUCCESS);

						// The wish-gift message has already been posted by this point, so a status
						// "1" reply without obj still starts the wish-gift load while
						// mUserInfoBean stays null.
						if (null == userInfoBean) {

							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {

							mUserInfoBean = userInfoBean;
							
							setUserInfoDatas();
						}

					} else {

						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity,
								StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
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

			// Volley calls getParams when it builds the POST body, so userId and currentUserId are
			// read then, not when the request object is created.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", UserInfoWActivity.this.userId);
				// searchtype is "P" when viewing one's own profile and "O" for anyone else's; what
				// each returns is up to the server.
				if (StringUtils.equals(UserInfoWActivity.this.userId,UserInfoWActivity.this.currentUserId)) {
					/**自己*/
					params.put("searchtype", "P");
				} else {

					/**他人*/
					params.put("searchtype", "O");
				}
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}

	/**
	 * 设置用户数据
	 */
	private void setUserInfoDatas() {

		/**昵称*/
		titleTv.setText(mUserInfoBean.nickname);
		
		// Empty or "0" hides the play button, "1" shows it to everyone, and any other status shows
		// it only to the owner; the voice section below uses the same rule.
		String videostatus = mUserInfoBean.videostatus;
		if (StringUtils.isEmpty(videostatus) || StringUtils.equals("0", videostatus)) {

			videoPlayIbtn.setVisibility(View.INVISIBLE);
		} else if (StringUtils.equals("1", videostatus)) {
			/**视频可见*/
			videoPlayIbtn.setVisibility(View.VISIBLE);
		} else {
			/**其他状态*/
			if (StringUtils.equals(currentUserId, userId)) {
				/**自己能看到*/
				videoPlayIbtn.setVisibility(View.VISIBLE);
			} else {

				videoPlayIbtn.setVisibility(View.INVISIBLE);
			}
		}
		
		/**头像*/
		int headIconSize = getResources().getDimensionPixelSize(R.dimen.imageview_108);
		String headiconstatus = mUserInfoBean.headiconstatus;
		String headIconUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.isvirtual,mUserInfoBean.headicon, headIconSize, headIconSize);
		LogUtils.d(mActivity, "头像地址：" + headIconUrl);
		// With an empty or "2" status, only the owner gets the avatar loaded; for visitors headIv
		// keeps whatever the layout gives it.
		if (StringUtils.isEmpty(headiconstatus) || StringUtils.equals("2", headiconstatus)) {

			if (StringUtils.equals(currentUserId, userId)) {

				/**自己能看到自己的图像*/
				ImageLoaderUtils.getInstance(mActivity).displayImage(headIconUrl, headIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
			}
		} else {

			ImageLoaderUtils.getInstance(mActivity).displayImage(headIconUrl, headIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
		}
		
		String userTypeID = mUserInfoBean.typeid;
		// Only type id "9" shows the VIP badge; every other value hides it.
		if (StringUtils.equals("9", userTypeID)) {

			vipIv.setVisibility(View.VISIBLE);
		} else {

			vipIv.setVisibility(View.GONE);
		}
		
		// Launching with rqeTag "MyWomanActivity" skips the distance and login line; the view then
		// keeps its layout visibility.
		if (!StringUtils.equals("MyWomanActivity", rqeTag)) {

			/** 最后登录时间 */
			long lastLoginTime = mUserInfoBean.logintimesatmp;
			StringBuffer distanceTime = new StringBuffer();

			double distance = 0;
			if (!StringUtils.isEmpty(dist)) {

				distance = Double.parseDouble(dist);
			}

			// dist "1.5" with a nonzero timestamp gives the formatted distance, " | ", then the
			// relative login time. Only one nonzero value gives just that part. With neither, the
			// text is empty but the view is still made visible.
			if (distance != 0 && lastLoginTime != 0) {

				distanceTime.append(StringUtils.formatDistance(distance));
				distanceTime.append(" | ");
				distanceTime.append(DateTimeUtils.formatDateStrDescMill(mUserInfoBean.logintimesatmp));
			} else if (distance != 0) {

				distanceTime.append(StringUtils.formatDistance(distance));
			} else if (lastLoginTime != 0) {

				distanceTime.append(DateTimeUtils.formatDateStrDescMill(mUserInfoBean.logintimesatmp));
			}

			distanceTimeTv.setText(distanceTime);
			distanceTimeTv.setVisibility(View.VISIBLE);
		}
		
		/**相册*/
		String imagesNum = mUserInfoBean.imagesnum;
		// Empty or "0" hides the album. Otherwise the count text uses the server's imagesnum, not
		// the number of URLs setGalleryImages finds.
		if (StringUtils.isEmpty(imagesNum) || StringUtils.equals("0", imagesNum)) {

			albumsLayoutLl.setVisibility(View.GONE);
		} else {
			/**图片数*/			
			picturesCountTv.setText(String.format(getString(R.string.userinfo_picture_count), imagesNum));
			setGalleryImages(mUserInfoBean);
			
			albumsLayoutLl.setVisibility(View.VISIBLE);
		}
		
		/**约会意向标签列表，想要的礼物也只在有约会意向时设置*/
		String dateContent = mUserInfoBean.ideananme;
		if (!StringUtils.isEmpty(dateContent)) {
			
			// Only the first three tags get their own background and colour. For "a,b,c,d", tag
			// "d" keeps plain TextView styling. All tags share one LayoutParams with a right
			// margin.
			String[] dateContentArray = StringUtils.split(dateContent, ",");
			int margin = getResources().getDimensionPixelSize(R.dimen.margin_8);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			lp.setMargins(0, 0, margin, 0);
			for (int i = 0; i < dateContentArray.length; i++) {
			
				TextView textView = new TextView(this);
				textView.setLayoutParams(lp);
				textView.setText(dateContentArray[i]);
				
				/**设置背景*/
				if (i == 0) {
		
					textView.setBackgroundResource(R.drawable.date_intent_bg2_2);
					textView.setTextColor(getResources().getColor(R.color.date_intent_color2_2));
				} else if (i == 1) {

					textView.setBackgroundResource(R.drawable.date_intent_bg3_2);
					textView.setTextColor(getResources().getColor(R.color.date_intent_color3_2));
				} else if (i == 2) {

					textView.setBackgroundResource(R.drawable.date_intent_bg1_2);
					textView.setTextColor(getResources().getColor(R.color.date_intent_color1_2));
				}
				
				dateContentLl.addView(textView);
			}
		
			// The wanted-gift icon uses the getNetworkImageUrl overload without isvirtual, unlike
			// the avatar and album images.
			int wantGiftIconSize = getResources().getDimensionPixelSize(R.dimen.imageview_72);
			String wantGiftIconUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.gifticon, wantGiftIconSize,wantGiftIconSize);
			ImageLoaderUtils.getInstance(mActivity).displayBigImage(wantGiftIconUrl, wantGiftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

			wantGiftNameTv.setText(mUserInfoBean.giftname);
			wantGiftDesTv.setText(mUserInfoBean.giftdesc);
		}

			/**手机号*/
			String phone = mUserInfoBean.phone;
			/**QQ号可以为空*/
			String qq = mUserInfoBean.qq;
			/**微信号可以为空*/
			String wechat = mUserInfoBean.wx;
			
			// The owner sees the raw phone, QQ and WeChat values with the reveal buttons hidden.
			// Visitors see them passed through hideEndStrings, with buttons that go through
			// queryUserSettings.
			if (StringUtils.equals(userId, currentUserId)) {

				StringBuffer phoneNum = new StringBuffer();
				phoneNum.append("<font color='#888888'>").append("手机号：").append("</font>");
				phoneNum.append(phone);
				
				phoneTv.setText(Html.fromHtml(phoneNum.toString()));
				phoneBtn.setVisibility(View.GONE);
				
				StringBuffer qqAndWechat = new StringBuffer();
				qqAndWechat.append("<font color='#888888'>").append("QQ&nbsp;&&nbsp;微信：").append("</font>");
				// With both present they are joined by non-breaking spaces around ";". With one
				// present only it is shown. With neither only the grey label remains.
				if (!StringUtils.isEmpty(qq) && !StringUtils.isEmpty(wechat)) {

					qqAndWechat.append(qq).append("&nbsp;&nbsp;;&nbsp;&nbsp;");
					qqAndWechat.append(wechat);
				} else if (!StringUtils.isEmpty(qq) && StringUtils.isEmpty(wechat)) {
					
					qqAndWechat.append(qq);
				} else if (StringUtils.isEmpty(qq) && !StringUtils.isEmpty(wechat)) {

					qqAndWechat.append(wechat);
				}
				
				qqWechatTv.setText(Html.fromHtml(qqAndWechat.toString()));
				qqWechatBtn.setVisibility(View.GONE);
			} else {

				StringBuffer phoneNum = new StringBuffer();
				phoneNum.append("<font color='#888888'>").append("手机号：").append("</font>");
				phoneNum.append(StringUtils.hideEndStrings(phone));
				
				phoneTv.setText(Html.fromHtml(phoneNum.toString()));
				phoneBtn.setVisibility(View.VISIBLE);
				
				
				StringBuffer qqAndWechat = new StringBuffer();
				// The label changes with which values exist. With neither, qqWechatLay's
				// visibility is left as it was and the text is empty, while the reveal button is
				// still made visible.
				if (!StringUtils.isEmpty(qq) && !StringUtils.isEmpty(wechat)) {

					qqWechatLay.setVisibility(View.VISIBLE);
					qqAndWechat.append("<font color='#888888'>").append("QQ&nbsp;&&nbsp;微信：").append("</font>");
					qqAndWechat.append(StringUtils.hideEndStrings(qq)).append("&nbsp;&nbsp;;&nbsp;&nbsp;");
					qqAndWechat.append(StringUtils.hideEndStrings(wechat));
				} else if (!StringUtils.isEmpty(qq) && StringUtils.isEmpty(wechat)) {
					
					qqWechatLay.setVisibility(View.VISIBLE);
					qqAndWechat.append("<font color='#888888'>").append("QQ：").append("</font>");
					qqAndWechat.append(StringUtils.hideEndStrings(qq));
				} else if (StringUtils.isEmpty(qq) && !StringUtils.isEmpty(wechat)) {

					qqWechatLay.setVisibility(View.VISIBLE);
					qqAndWechat.append("<font color='#888888'>").append("微信：").append("</font>");
					qqAndWechat.append(StringUtils.hideEndStrings(wechat));
				}

				qqWechatTv.setText(Html.fromHtml(qqAndWechat.toString()));
				qqWechatBtn.setVisibility(View.VISIBLE);
			}
			
			/**约会计划*/
			String actpassnum = mUserInfoBean.actpassnum;
			// The date-plan reply also sets datePlanLl's visibility, so whichever of the two
			// replies is handled last decides it.
			if (StringUtils.isEmpty(actpassnum) || StringUtils.equals("0", actpassnum)) {

				datePlanLl.setVisibility(View.GONE);
			} else {
				/**约会计划*/			
				datePlanNumTv.setText(String.format(getResources().getString(R.string.userinfo_date_plan), actpassnum));
				datePlanLl.setVisibility(View.VISIBLE);
			}
			
			String age = mUserInfoBean.age;
			String height = mUserInfoBean.height;
			String weight = mUserInfoBean.weight;
			String education = mUserInfoBean.education;
			
			StringBuffer basicInfoSb = new StringBuffer();
			// Empty fields print as "0". For example age "22", height "" and weight "48" give
			// "22岁, 0cm, 48kg" separated by double tabs, with education empty.
			basicInfoSb.append(StringUtils.isEmpty(age) ? "0" : age).append("岁").append("\t\t");
			basicInfoSb.append(StringUtils.isEmpty(height) ? "0" : height).append("cm\t\t");
			basicInfoSb.append(StringUtils.isEmpty(weight) ? "0" : weight).append("kg\t\t");
			basicInfoSb.append(StringUtils.isEmpty(education) ? "" : education);
			
			basicInfoTv.setText(basicInfoSb);
			
			StringBuffer addressSb = new StringBuffer();
			addressSb.append("<font color='#888888'>").append("常住地：").append("</font>");
			addressSb.append(mUserInfoBean.addressname);
			addressTv.setText(Html.fromHtml(addressSb.toString()));

			StringBuffer timeTv = new StringBuffer();
			timeTv.append("<font color='#888888'>").append("注册时间：").append("</font>");
			timeTv.append(DateTimeUtils.getStringByFormat(mUserInfoBean.createtimesatmp, "yyyy-MM-dd"));
			registeredTimeTv.setText(Html.fromHtml(timeTv.toString()));

			StringBuffer jobSb = new StringBuffer();
			jobSb.append("<font color='#888888'>").append("职业认证：").append("</font>");
			
			String jobStatus = mUserInfoBean.jobstatus;
			String jobAuthe = mUserInfoBean.jobauth;
			// A job label appears only when jobauth is "1" and jobstatus is non-empty. "0", "1"
			// and "2" pick one of three labels, and any other status falls back to the unverified
			// text while jobAuthenTv is still shown.
			if (!StringUtils.isEmpty(jobStatus) && StringUtils.equals("1", jobAuthe)) {

				if (StringUtils.equals("0", jobStatus)) {

					jobSb.append("学生");
				} else if (StringUtils.equals("1", jobStatus)) {

					jobSb.append("模特");
				} else if (StringUtils.equals("2", jobStatus)) {

					jobSb.append("白领");
				} else {

					jobSb.append("未认证");
				}
				
				jobAuthenTv.setVisibility(View.VISIBLE);
			} else {

				jobSb.append("未认证");
				jobAuthenTv.setVisibility(View.GONE);
			}
			jobTv.setText(Html.fromHtml(jobSb.toString()));
			
			String voiceStatus = mUserInfoBean.voicestatus;
			// The timer runs minute × 1000 ms with one-second ticks; for example "15" gives 15000
			// ms. minute must parse as an int, or parseInt throws. A hidden section never creates
			// a timer.
			if (StringUtils.isEmpty(voiceStatus) || StringUtils.equals("0", voiceStatus)) {

				voiceLayoutLl.setVisibility(View.GONE);
			} else if (StringUtils.equals("1", voiceStatus)) {

				/** 音频播放倒计时 */
				mPlayCountDownTimer = new PlayCountDownTimer(Integer.parseInt(mUserInfoBean.minute) * 1000L, 1000);
				
				voiceLayoutLl.setVisibility(View.VISIBLE);
				voiceTimeTv.setText(mUserInfoBean.minute + "'");
			} else {
				
				if (StringUtils.equals(currentUserId, userId)) {

					/** 音频播放倒计时 */
					mPlayCountDownTimer = new PlayCountDownTimer(Integer.parseInt(mUserInfoBean.minute) * 1000L, 1000);
					
					/**自己能看到*/
					voiceLayoutLl.setVisibility(View.VISIBLE);
					voiceTimeTv.setText(mUserInfoBean.minute + "'");
				} else {

					voiceLayoutLl.setVisibility(View.GONE);
				}
			}

			/** 交友宣言 */
			String introduction = mUserInfoBean.introduce;
			// An empty introduction hides its whole section rather than showing a blank.
			if (StringUtils.isEmpty(introduction)) {

				introductionLl.setVisibility(View.GONE);
			} else {

				introductionLl.setVisibility(View.VISIBLE);
				introductionTv.setText(introduction);
			}

	};
	
	/**
	 * 设置相册图片
	 * @param userInfoBean
	 */
	@SuppressLint("InflateParams")
	private void setGalleryImages(UserInfoBean userInfoBean) {
		
		// The viewer's stored type id sets the blur threshold for private photos below.
		String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
		// Each entry holds imgUrl, isOpenAlbum and imageDesc. Public URLs come first and private
		// ones after, so with 3 public and 2 private photos the first private one sits at position
		// 3.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// Every entry's imageDesc carries isvirtual, or "" when it is empty.
		String imageDesc = StringUtils.isEmpty(userInfoBean.isvirtual) ? "" : userInfoBean.isvirtual;
		
		String openImgUrl = userInfoBean.openimgurl;
		if (!StringUtils.isEmpty(openImgUrl)) {
			
			String[] arrayIconUrl = StringUtils.split(openImgUrl, ",");
			for (int i = 0; i < arrayIconUrl.length; i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("imgUrl", arrayIconUrl[i]);
				map.put("isOpenAlbum", true);
				map.put("imageDesc", imageDesc);
				list.add(map);
			}
		}

		String privateImgUrl = userInfoBean.unopenimgurl;
		if (!StringUtils.isEmpty(privateImgUrl)) {

			String[] arrayIconUrl = StringUtils.split(privateImgUrl, ",");
			for (int i = 0; i < arrayIconUrl.length; i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("imgUrl", arrayIconUrl[i]);
				map.put("isOpenAlbum", false);
				map.put("imageDesc", imageDesc);
				list.add(map);
			}
		}

		LogUtils.d(UserInfoWActivity.class, "list=" + list.toString());

		int pictureSize = getResources().getDimensionPixelSize(R.dimen.imageview_80);

		// One square LayoutParams of pictureSize pixels is shared by every thumbnail.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pictureSize,pictureSize);
		for (int i = 0; i < list.size(); i++) {

			final int position = i;
			
			// Inflated with no parent, so the item root's XML layout params are dropped; the size
			// is set on the inner BlurImageView instead.
			View rootView = LayoutInflater.from(mActivity).inflate(R.layout.my_userinfo_album_item, null);
			BlurImageView blurImageView = (BlurImageView) rootView.findViewById(R.id.blurImageView);
			blurImageView.setLayoutParams(params);
			
			// Public photos are never blurred; the private-photo rule follows.
			final boolean isOpenAlbum =  (Boolean)list.get(i).get("isOpenAlbum");
			if (isOpenAlbum) {

				/**不模糊显示*/
				blurImageView.setIsBlurImage(false);
			} else {

				// The owner sees private photos unblurred. Visitors get them unblurred only when
				// their type id compares greater than "2" under String.compareTo, which is
				// lexicographic: "3" through "9" pass, while "1" and "2" see them blurred.
				if (StringUtils.equals(currentUserId, userId)) {

					/**自己不模糊显示*/
					blurImageView.setIsBlurImage(false);
				} else {

					/** 私密照片只对等级高于2的用户不模糊 */
					if (currentUserTypeID.compareTo("2") > 0) {
	
						/***付费用户*/
						blurImageView.setIsBlurImage(false);
					} else {
	
						blurImageView.setIsBlurImage(true);
					}
				}

			}
			
			// isvirtual goes into the URL builder along with the thumbnail size.
			String pictureUrl = MediaFilesUtil.getNetworkImageUrl(userInfoBean.isvirtual,(String) list.get(i).get("imgUrl"), pictureSize, pictureSize);
			
			LogUtils.d(UserInfoWActivity.class, "pictureUrl=" + pictureUrl);

			blurImageView.setImageOptions(false, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
			blurImageView.setImgUrl(pictureUrl);
			
			pictureGallery.addView(rootView);

			// Final reference so the anonymous listener can capture the list; every thumbnail's
			// listener shares this one list.
			final ArrayList<Map<String, Object>> tmpList = list;
			blurImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Both branches open the viewer at the tapped index and differ only in the
					// flag passed to showImages.
					if (isOpenAlbum) {

						showImages(position,tmpList,true);
					} else {

						showImages(position,tmpList,false);
					}
						
				}
			});
		}

	}
	
	/**
	 * 显示图片
	 * @param position
	 * @param list
	 * @param isOpenAlbum 是否为公开相册的图片
	 */
	private void showImages(int position,List<Map<String, Object>> list,boolean isOpenAlbum) {
		String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
		
		// Public photos open for anyone, without an isMyself extra. Private ones open with
		// isMyself true for the owner, raise an upgrade prompt for type ids "1" and "2", and open
		// with isMyself false otherwise.
		if (!isOpenAlbum) {
			
			/**查看私密照片*/
			if (StringUtils.equals(currentUserId, userId)) {
	
				/**自己不模糊显示*/
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				// The cast works because the caller passes the ArrayList of HashMaps built in
				// setGalleryImages, whose values are Strings and Booleans.
				bundle.putSerializable("imgUrlList", (Serializable)list);
				bundle.putBoolean("isMyself", true);
				startActivity(ShowImageActivity.class, bundle);
			} else {

				/** 等级1和2的用户需要升级 */
				if (StringUtils.equals("1", currentUserTypeID) || StringUtils.equals("2", currentUserTypeID)) {

					// Among single-digit ids, the ones blocked here are exactly the ones whose
					// private thumbnails setGalleryImages blurs.
					final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示","该用户照片只限付费用户查看，您当前等级不够。","取消","立即升级");
					commonDialog4.show(getSupportFragmentManager(), TAG);
					commonDialog4.setConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
	
							startActivity(UpgradeMActivity.class);
							commonDialog4.dismiss();
						}
					});
	
					commonDialog4.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
	
							commonDialog4.dismiss();
						}
					});
				} else {


					/***付费用户*/
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("imgUrlList", (Serializable)list);
					bundle.putBoolean("isMyself", false);
					startActivity(ShowImageActivity.class, bundle);
				}
			}
		} else {

			/**查看公开照片*/
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("imgUrlList", (Serializable)list);
			startActivity(ShowImageActivity.class, bundle);
		}
		
	}
	
	/**
	 * 加载用户发布约会计划数据
	 */
	private void loadingDatePlans() {

		// Runs alongside the profile load; its own callbacks dismiss the progress dialog.
		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("getUserActList");
		
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				LogUtils.d(mActivity, "约会计划：" + response);

				dismissProgress();
				
				if (StringUtils.isEmpty(response)) {

					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
				
					Type type = new TypeToken<ResponseBean<DateBean>>() {

					}.getType();
					
					ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
					
					// A status "1" reply with no list hides the section; otherwise the items are
					// appended to the adapter and the section is shown.
					if (StringUtils.equals("1", responseBean.getStatus())) {

						List<DateBean> list = responseBean.getObjlist();

						if (null == list || list.isEmpty()) {

							datePlanLl.setVisibility(View.GONE);
						} else {

							mAdapter.appendToList(list);
							
							datePlanLl.setVisibility(View.VISIBLE);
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
				
				dismissProgress();
				
				showError(error);

			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Always asks for page 1 with two items and flag "V"; the full list is left to
				// DateListActivity.
				Map<String, String> params = new HashMap<String, String>();
				/**用户id*/
				params.put("userid", userId);
				/***分页页码*/
				params.put("page", "1");
				/***分页页面显示数量*/
				params.put("pageSize", "2");
				params.put("flag", "V");
				return params;
			}
		};
		
		AppRequest.request(mActivity, stringRequest);
	}

	/**
	 * 加载许愿的礼物(每页8个)
	 */
	private void loadingWishGifts() {
		
		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("getUserWishGoods");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				
				LogUtils.d(mActivity, "许愿的礼物：" + response);

				dismissProgress();
				
				// Unlike the profile reply, the text is not checked for emptiness first; a null
				// parse result falls into the failure branch below.
				Type type = new TypeToken<ResponseBean<WishGiftBean>>() {
					
				}.getType();
				
				ResponseBean<WishGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
				
				if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {

					// objcount is the total number of wish gifts, sent as text, and it must parse
					// as an int. Zero or less hides the section; otherwise it sets the page count.
					String listSize = responseBean.getObjcount(); 
					if (Integer.parseInt(listSize) <= 0) {

						wishGiftsLl.setVisibility(View.GONE);
					} else {

						// A new adapter is built for each reply, sized from the total by
						// getViewPagerCount.
						WishGiftPagerAdapter adapter = new WishGiftPagerAdapter(getSupportFragmentManager(),Integer.parseInt(listSize));
						wishGiftsViewPager.setAdapter(adapter);
						
						wishGiftsLl.setVisibility(View.VISIBLE);
					}
				} else {
					
					String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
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
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("page", "1");
				params.put("pageSize", String.valueOf(GIFT_PAGE_SIZE));
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}

	/**
	 * Serves a fixed number of wish-gift pages. FragmentPagerAdapter asks getItem only when it has
	 * no fragment for a position, and each new fragment gets the position and mUserInfoBean as
	 * held at that moment.
	 */
	class WishGiftPagerAdapter extends FragmentPagerAdapter {

		int pageNum = 0;

		/**
		 * Used alone, this constructor leaves pageNum at 0, which gives an empty pager.
		 */
		public WishGiftPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public WishGiftPagerAdapter(FragmentManager fm, int listSize) {
			this(fm);
			pageNum = getViewPagerCount(listSize);
		}

		@Override
		public Fragment getItem(int position) {

			return UGWWishFragment.newInstance(position, mUserInfoBean);
		}

		@Override
		public int getCount() {

			return pageNum;
		}
	}

	/**
	 * Ceiling division by GIFT_PAGE_SIZE (8): 16 gives 2 pages, 17 gives 2 + 1 = 3, and 0 gives 0.
	 * Both gift replies call this only after checking the total is above zero.
	 */
	public static int getViewPagerCount(int listSize) {
		int pageNum;
		if (listSize % GIFT_PAGE_SIZE == 0) {

			pageNum = Math.abs(listSize / GIFT_PAGE_SIZE);
		} else {

			pageNum = Math.abs(listSize / GIFT_PAGE_SIZE) + 1;
		}

		return pageNum;
	}

	/**
	 * 加载收到的礼物(每页8个)
	 */
	private void loadingReceivedGifts() {

		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {

				LogUtils.d(mActivity, "收到的礼物：" + response);
				
				dismissProgress();
				
				Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {

				}.getType();

				ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils.jsonToObject(response,type);
				
				// Both the returned list and objcount must be non-empty or positive for the
				// section to show; objcount alone sets the page count.
				if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {

					List<SendOrReceiveGiftBean> list = responseBean.getObjlist();
					
					if (null == list || list.isEmpty()) {
						
						recGiftsLl.setVisibility(View.GONE);
					} else {

						String listSize = responseBean.getObjcount();
						
						if (Integer.parseInt(listSize) <= 0) {

							recGiftsLl.setVisibility(View.GONE);
						} else {

							ReceivedGiftPagerAdapter adapter = new ReceivedGiftPagerAdapter(getSupportFragmentManager(), Integer.parseInt(listSize));
							recGiftsViewPager.setAdapter(adapter);
							
							recGiftsLl.setVisibility(View.VISIBLE);
						}
					}
				} else {

					String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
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
			protected Map<String, String> getParams() throws AuthFailureError {

				// Asks for page 1 of GIFT_PAGE_SIZE items, with isgive "1" and querytype "2".
				Map<String, String> params = new HashMap<String, String>();
				/** 用户id */
				params.put("userid", userId);
				/** 页码 */
				params.put("page", "1");
				/** 每页记录数 */
				params.put("pageSize", String.valueOf(GIFT_PAGE_SIZE));
				/** 收到的礼物 */
				params.put("isgive", "1");
				/** 礼物类型 */
				params.put("querytype", "2");
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}
	
	/**
	 * Same paging as the wish-gift pager, but each fragment gets userId rather than the profile
	 * bean, so this load does not wait for the profile.
	 */
	class ReceivedGiftPagerAdapter extends FragmentPagerAdapter {
		
		int pageNum = 0;

		public ReceivedGiftPagerAdapter(FragmentManager fm) {
			
			super(fm);
		}
		
		public ReceivedGiftPagerAdapter(FragmentManager fm, int listSize) {

			this(fm);
			pageNum = getViewPagerCount(listSize);
		}

		@Override
		public Fragment getItem(int position) {
			
			return UGWReceivedFragment.newInstance(position,userId);
		}
		
		@Override
		public int getCount() {

			return pageNum;
		}
	}
	
	/**
	 * 统计用户被浏览的次数
	 */
	private void countSeeHomePageNum() {
		
		// The reply is only logged; errors go through showError.
		Map<String, String> params = new HashMap<String, String>();
		/**点击用户Id*/
		params.put("fromuserid", currentUserId);
		/**被点击用户id*/
		params.put("touserid", userId);

		String url = AppRequest.getAbsoluteUrl("preview");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "统计用户主页被浏览次数："+response.toString());
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// A restored scroll position fires no scroll callback, so the title-bar fade and parallax
		// are applied again for the current offset.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

		int baseColor = getResources().getColor(R.color.white);
		int textColor = getResources().getColor(R.color.text_black_33);

		// With a 300 px header, scrollY 150 gives alpha 0.5 and scrollY 600 is capped at 1, making
		// the title bar fully opaque.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		transTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

		// Integer halving moves the top image at half the scroll speed; scrollY 150 shifts it 75
		// px.
		ViewHelper.setTranslationY(topBgIv, scrollY / 2);

		// The title text blends from the base white toward the dark text colour as alpha rises, so
		// it stays readable on the whitening bar.
		titleTv.setTextColor(ScrollUtils.mixColors(baseColor, textColor, alpha));
		ibtnReturn.setBackgroundResource(R.drawable.btn_return_1_n);
	}

	/**
	 * Empty; required by ObservableScrollViewCallbacks.
	 */
	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * Empty; required by ObservableScrollViewCallbacks.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}
	
	/** 音频播放 */
	private MediaPlayer mMediaPlayer;
	/** 音频播放倒计时处理 */
	private PlayCountDownTimer mPlayCountDownTimer;
	/** 是否播放音频 */
	private boolean isPlay = false;

	/**
	 * Counts down the voice clip's stated length. setUserInfoDatas creates it, onPrepared starts
	 * it and stopPlay cancels it.
	 */
	class PlayCountDownTimer extends CountDownTimer {

		public PlayCountDownTimer(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Shows whole seconds left, truncated; 9400 ms shows 9'.
			voiceTimeTv.setText(millisUntilFinished / 1000 + "'");
		}

		@Override
		public void onFinish() {

			// Playback ends when this timer ends, so the stated length, not the audio file, sets
			// how long the clip plays. The button, label and isPlay return to idle.
			voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
			voiceTimeTv.setText(mUserInfoBean.minute + "'");
			stopPlay();
			isPlay = false;
		}
	}
	
	
	/**
	 * 查询用户信息联系方式
	 */
	private void queryUserSettings(final String seeType) {
		
		// Only the profile's userid is sent; the reply holds the visibility grades the owner set.
		Map<String, String> params = new HashMap<String, String>();
		/** 查询联系方式的用户id */
		params.put("userid", userId);

		String url = AppRequest.getAbsoluteUrl("searchUserSetting");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "联系方式设置："+response);
				if (null == response || response.length() == 0) {

					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}  else {

					if (StringUtils.equals(response.optString("status"), "1")) {
						
						// A success reply without obj is treated as no data.
						JSONObject jsonObject =  response.optJSONObject("obj");
						if (jsonObject == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							return;
						}
						// The viewer's grade is the type id stored in preferences; it is compared
						// as a string with the required grade.
						String currentUserGrade = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
						
						if (StringUtils.equals("phone", seeType)) {
							
							String phoneAuth = jsonObject.optString("phoneauth");
							// "10" means hidden from everyone, as the toast says. Otherwise a
							// viewer below the required grade gets an upgrade prompt; for example
							// "3".compareTo("5") is −2. A high enough grade moves on to the quota
							// check.
							if (StringUtils.equals("10", phoneAuth)) {

								ToastUtils.shortToast(mActivity, "对不起，该用户的手机号码设置为所有人不可见！");
							} else if (currentUserGrade.compareTo(phoneAuth) < 0) {
								
								doUpgradeForGrade(phoneAuth);
								return;
							} else {

								getSurplusSeePhoneNum();
							}
						} else if (StringUtils.equals("qqWechat", seeType)) {

							// Same checks for the QQ/WeChat grade, leading to
							// getSurplusQQWechatNum.
							String qqWechatAuth = jsonObject.optString("qqwxauth");
							if (StringUtils.equals("10", qqWechatAuth)) {

								ToastUtils.shortToast(mActivity, "对不起，该用户的QQ&微信设置为所有人不可见！");
								return;
							} else if (currentUserGrade.compareTo(qqWechatAuth) < 0) {
								
								doUpgradeForGrade(qqWechatAuth);
								return;
							} else {

								getSurplusQQWechatNum();
							}
						}
					} else {

						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
				
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	/**
	 * 获取剩余查看手机号码的数量
	 */
	private void getSurplusSeePhoneNum() {
		
		// Sends viewer and target ids; the reply gives this month's total and used phone reveals.
		Map<String, String> params = new HashMap<String, String>();
		/**发出用户Id*/				
		params.put("fromuserid", currentUserId);
		/**被用户Id*/				
		params.put("touserid", userId);
		
		String url = AppRequest.getAbsoluteUrl("phoneCheck");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "获取剩余查看手机号码数量："+response);
				if (null == response || response.length() == 0) {

					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}  else {

					if (StringUtils.equals(response.optString("status"), "1")) {
						
						JSONObject jsonObject =  response.optJSONObject("obj");
						if (jsonObject == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							return;
						}
						String phonetotalnum = jsonObject.optString("phonetotalnum");
						String seephonenum = jsonObject.optString("seephonenum");
						
						// Remaining reveals are total minus seen. "10" and "10" leave 0 and raise
						// the upgrade prompt; "10" and "4" leave 6 and show the number. Both
						// values must parse as ints.
						if (Integer.parseInt(phonetotalnum) - Integer.parseInt(seephonenum) <= 0) {

							doUpgradeForNumber(phonetotalnum, seephonenum, "手机号码");
							return;
						} else {
							
							// The number shown comes from the already loaded mUserInfoBean, not
							// from this reply.
							final CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", "手机号为："+mUserInfoBean.phone, "确认");
							commonDialog5.show(getFragmentManager(), TAG);
							// The reveal is recorded with type "0" only when the user confirms the
							// dialog.
							commonDialog5.setConfirmListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									commonDialog5.dismiss();
									countSeeContactInfoNum("0");
								}
							});
						}
					} else {

						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	/**
	 * 获取剩余查看QQ&微信的数量
	 */
	private void getSurplusQQWechatNum() {

		Map<String, String> params = new HashMap<String, String>();
		/**发出用户Id*/				
		params.put("fromuserid", currentUserId);
		/**被用户Id*/				
		params.put("touserid", userId);
		
		String url = AppRequest.getAbsoluteUrl("qqwxCheck");
		
		// Same quota flow as the phone check, using the QQ/WeChat totals and type "1".
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "获取剩余查看QQ&微信数量："+response);
				if (null == response || response.length() == 0) {

					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}  else {

					if (StringUtils.equals(response.optString("status"), "1")) {
						
						JSONObject jsonObject =  response.optJSONObject("obj");
						if (jsonObject == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							return;
						}
						String wxqqtotalnum = jsonObject.optString("wxqqtotalnum");
						String seewxqqnum = jsonObject.optString("seewxqqnum");
						
						if (Integer.parseInt(wxqqtotalnum) - Integer.parseInt(seewxqqnum) <= 0) {

							doUpgradeForNumber(wxqqtotalnum, seewxqqnum, "QQ或微信号");
							return;
						} else {
							
							CommonDialog5 commonDialog5;
							// A null wx shows only qq; an empty qq shows only wx; otherwise both
							// are joined with ";" and a tab.
							if (mUserInfoBean.wx == null) {
								
								commonDialog5 = CommonDialog5.newInstance("提示", "QQ&微信为："+mUserInfoBean.qq, "确认");
							} else if (StringUtils.isEmpty(mUserInfoBean.qq)) {
								
								commonDialog5 = CommonDialog5.newInstance("提示", "QQ&微信为："+mUserInfoBean.wx, "确认");
							} else {
								
								commonDialog5 = CommonDialog5.newInstance("提示", "QQ&微信为："+mUserInfoBean.qq+";\t"+mUserInfoBean.wx, "确认");
							}

							final CommonDialog5 dialog = commonDialog5;
							commonDialog5.show(getFragmentManager(), TAG);
							commonDialog5.setConfirmListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									dialog.dismiss();
									// Type "1" records a QQ/WeChat reveal, and only after the user
									// confirms.
									countSeeContactInfoNum("1");
								}
							});
						}
					} else {

						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	/**
	 * 执行升级
	 * @param grade
	 */
	private void doUpgradeForGrade(String grade) {
		
		LogUtils.d(UserInfoWActivity.class, "grade="+grade);
		StringBuffer message = new StringBuffer();
		message.append("该用户设置了");
		// Grades "5" through "8" each insert a tier phrase; any other grade leaves the sentence
		// without one.
		if(StringUtils.equals("5", grade)){

			message.append("万元户及以上等级");
		}else if(StringUtils.equals("6", grade)){

			message.append("百万富翁及以上等级");
		}else if(StringUtils.equals("7", grade)){

			message.append("千万富翁及以上等级");
		}else if(StringUtils.equals("8", grade)){

			message.append("亿万富翁及以上等级");
		}
		message.append("可见，马上升级吧！");
		
		final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示",message.toString(),"取消","立即升级");
		commonDialog4.show(getSupportFragmentManager(), TAG);
		// Confirm opens the upgrade screen and closes the prompt; cancel only closes it.
		commonDialog4.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(UpgradeMActivity.class);
				commonDialog4.dismiss();
			}
		});
		
		commonDialog4.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				commonDialog4.dismiss();
			}
		});
	}
	
	
	/**
	 * 执行升级
	 * @param totalNum
	 * @param seeNum
	 * @param type 查看类型，手机号码，微信号或QQ号
	 */
	private void doUpgradeForNumber(String totalNum, String seeNum, String type) {

		// The message is fixed; the count and type arguments do not change it.
		StringBuffer msg = new StringBuffer();
		msg.append("您本月的查看次数已经用完了,升级后可查看更多！");
		
		final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示",msg.toString(),"取消","立即升级");
		commonDialog4.show(getSupportFragmentManager(), TAG);
		commonDialog4.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(UpgradeMActivity.class);
				commonDialog4.dismiss();
			}
		});
		
		commonDialog4.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				commonDialog4.dismiss();
			}
		});
	}
	

	/**
	 * 统计被查看的联系方式的数量
	 * @param type 查看类型，0手机号码，1微信号或QQ号
	 */
	private void countSeeContactInfoNum(String type) {

		// Records one contact reveal for the viewer and target; it is called only from the confirm
		// buttons of the reveal dialogs.
		Map<String, String> params = new HashMap<String, String>();
		/**查看用户Id*/				
		params.put("fromuserid", currentUserId);
		/**被查看用户Id*/			
		params.put("touserid", userId);
		/**联系方式类型,0手机，1微信QQ*/
		params.put("type", type);
		
		String url = AppRequest.getAbsoluteUrl("seePhoneAndWxqq");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "统计用户联系方式被浏览次数："+response.toString());
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	/** 开始播放 */
	private void startPlay() {

		// A new player is created on each start; stopPlay releases the previous one and sets the
		// field to null.
		mMediaPlayer = new MediaPlayer();
		try {

			// The clip URL comes from the profile's voicepath; a bad source throws and resets
			// through onPlayFailed.
			mMediaPlayer.setDataSource(MediaFilesUtil.getAudioUrl(mUserInfoBean.voicepath));
			// Playback and the countdown start together once preparation ends, so the label tracks
			// the audio.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					mp.start();

					if (mPlayCountDownTimer != null) {

						mPlayCountDownTimer.start();
					}
				}
			});
			// Returning true marks the error as handled; onPlayFailed releases the player and
			// returns the button to idle.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					onPlayFailed();
					return true;
				}
			});
			// prepareAsync loads the remote audio without blocking the main thread; onPrepared
			// starts playback.
			mMediaPlayer.prepareAsync();

		} catch (IOException | IllegalArgumentException e) {

			// A failing setDataSource gets the same reset as a playback error.
			e.printStackTrace();
			onPlayFailed();
		}
	}

	/** 播放失败时复位 */
	private void onPlayFailed() {

		// Releases the player and cancels the timer, then shows the stop icon and clears isPlay so
		// the next tap starts playback again.
		stopPlay();
		voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
		isPlay = false;
	}

	/** 停止播放 */
	private void stopPlay() {

		if (mMediaPlayer != null) {

			// stop can throw IllegalStateException when the player is not yet prepared; the catch
			// lets release still run.
			try {

				mMediaPlayer.stop();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			}
			mMediaPlayer.release();
			// Clearing the field makes further stopPlay calls do nothing to the player, and
			// onFinish, onDestroy and the button may each call it.
			mMediaPlayer = null;
		}

		
		// Cancelling keeps a running countdown from firing onFinish, and updating views, after
		// playback has stopped.
		if (mPlayCountDownTimer != null) {
			
			mPlayCountDownTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
	
		// Releases the player and cancels the timer so neither outlives the activity.
		super.onDestroy();
		/**停止播放*/
		stopPlay();
	}
	
	
	/***
	 * 检查并且发送消息
	 */
	private void checkAndSendMessage() {

		// Type id "1" gets the profile-completion prompt, "2" goes through the server's message
		// quota, and every other value opens the chat directly.
		String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
		
		/**正式用户才能发送信息*/
		if (StringUtils.equals("1", currentUserTypeID)) {
			
			/**非正式会员需先完善资料*/
			final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示","您目前为非正式会员，完善资料后成为正式会员，才能发送私信。","取消","完善资料");
			commonDialog4.show(getSupportFragmentManager(), TAG);
			commonDialog4.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivity(PerfectInfoMActivity.class);
					commonDialog4.dismiss();
				}
			});
			
			commonDialog4.setCancelListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					commonDialog4.dismiss();
				}
			});
		} else if (StringUtils.equals("2", currentUserTypeID)) {

			/**先检查剩余可发送消息数量*/
			getSendMessageNum();
		} else {

			startSendMessage();
		}
	}
	
	/***
	 * 获取发送消息的数量
	 */
	private void getSendMessageNum() {
		
		String url = AppRequest.getAbsoluteUrl("getSmsNum");
		
		// Only the viewer's own id is sent; the reply says how many messages they have left.
		Map<String, String> params = new HashMap<String, String>();
		/**用户Id*/				
		params.put("userid", currentUserId);
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				LogUtils.d(mActivity, "获取剩余发送消息数量："+response);
				if (null == response || response.length() == 0) {

					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}  else {
					
					if (StringUtils.equals(response.optString("status"), "1")) {

						JSONObject jsonObj =  response.optJSONObject("obj");
						if (jsonObj == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							return;
						}
						String msgNum = jsonObj.optString("smsnum");
						
						// smsnum must parse as an int. Zero or less raises an upgrade prompt that
						// quotes the count; a positive value opens the chat.
						if (Integer.parseInt(msgNum) <= 0) {

							StringBuffer msg = new StringBuffer();
							msg.append("您当前等级只能发").append(msgNum).append("条消息")
									.append("收费会员没有限制！");

							final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示",msg.toString(), "取消", "立即升级");
							commonDialog4.show(getSupportFragmentManager(), TAG);
							commonDialog4.setConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									startActivity(UpgradeMActivity.class);
									commonDialog4.dismiss();
								}
							});

							commonDialog4.setCancelListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									commonDialog4.dismiss();
								}
							});
						} else {
						
							startSendMessage();
						}
					} else {

						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				showError(error);
			}
		});
		
		AppRequest.request(this, request);
	}
	
	
	/**
	 * 用户发送消息
	 */
	private void startSendMessage() {

		// Opens a private chat with the profile's userid as target and its nickname as the title.
		RongIM.getInstance().startPrivateChat(mActivity, mUserInfoBean.userid, mUserInfoBean.nickname);
		/** 设置对话界面扩展菜单 */
		InputProvider.ExtendProvider[] provider = { new ImageInputProvider(RongContext.getInstance()),//图片 
						new CameraInputProvider(RongContext.getInstance()) // 照相机 
		};
		// Sets the extension menu, images and camera, for the whole PRIVATE conversation type
		// rather than for this chat alone.
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
	}
}
