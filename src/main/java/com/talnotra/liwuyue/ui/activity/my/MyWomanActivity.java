/*
 * Shows the signed-in user's profile screen: a header with avatar, nickname, badge and coin
 * balance, a list of rows showing counts and verification states, and shortcuts to other screens.
 * The layout is set in onCreate, views are cached in findViews, and initDatas reads the stored
 * userId and starts two POST requests, one for profile details and one for the coin balance. Each
 * response fills its own views. Two broadcast receivers rerun those requests on demand. Scroll
 * callbacks fade the title bar in and move the top image. Tapping the avatar starts a pick, crop
 * and upload chain whose result comes back through onActivityResult, mUploadHandler and
 * modifyPersonalData.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dmss.picture.PictureDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.activity.settings.SettingsActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：我的
 */
@SuppressLint("HandlerLeak")
public class MyWomanActivity extends BaseActivity implements OnClickListener, ObservableScrollViewCallbacks {
	/**
	 * Used as the tag when showing the picture dialog, and sent to the preview screen under the
	 * key "rqeTag".
	 */
	protected static final String TAG = MyWomanActivity.class.getSimpleName();
	/**
	 * Lets the anonymous listeners and receivers below use this activity as their Context.
	 */
	private MyWomanActivity mActivity = this;
	/**
	 * Created once in initDatas and reused. onActivityResult reads its mTakePhotoFile and
	 * mCropPhotoFile to continue the avatar flow.
	 */
	private PictureDialog pictureDialog;
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to fully opaque. It
     * is read on every scroll callback.
     */
    private int mParallaxImageHeight;
	/**
	 * Static, so it is shared by every instance of this activity. It is read from preferences in
	 * initDatas and may be null if nothing was stored; every request and the preview bundle use it
	 * as it is.
	 */
	private static String userId;
	/**
	 * Stays null until a profile response with status "1" arrives. The video row click checks it
	 * before use.
	 */
	private UserInfoBean mUserInfoBean;
	
	private ObservableScrollView mScrollView;
	private RelativeLayout transTitleBarRl, transactionRel, setRel;
	private ImageView topBgIv, vipIv;
	private TextView	titleTv, nicknameTv, goldTv;
	private CircleImageView headIv;
	private Button		perfectInfoBtn, albumBtn, appointmentBtn, giftBtn, videoAutheBtn, audioAutheBtn, jobAutheBtn;
	private RelativeLayout		perfectInfoRel, albumRel, appointmentRel, giftRel, videoAutheRel, audioAutheRel, jobAutheRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view ids looked up in findViews come from this layout.
		setContentView(R.layout.my_woman);
	}
	
	/**
	 * initDatas, setListeners and the response callbacks dereference these fields, so this lookup
	 * must happen before any of them.
	 */
	@Override protected void findViews() {
		super.findViews();
		transTitleBarRl=(RelativeLayout)findViewById(R.id.rl_trans_title_bar);
		titleTv = (TextView) findViewById(R.id.tv_title);
		
		mScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
        topBgIv=(ImageView)findViewById(R.id.iv_top_bg);
		headIv=(CircleImageView)findViewById(R.id.iv_head);
		nicknameTv=(TextView)findViewById(R.id.tv_nickname);
		vipIv=(ImageView)findViewById(R.id.iv_vip);
		goldTv=(TextView)findViewById(R.id.tv_gold);
		perfectInfoRel=(RelativeLayout)findViewById(R.id.rel_perfect_info);
		perfectInfoBtn=(Button)findViewById(R.id.btn_perfect_info);
		albumRel=(RelativeLayout)findViewById(R.id.rel_album);
		albumBtn=(Button)findViewById(R.id.btn_album);
		appointmentRel=(RelativeLayout)findViewById(R.id.rel_appointment);
		appointmentBtn=(Button)findViewById(R.id.btn_appointment);
		giftRel=(RelativeLayout)findViewById(R.id.rel_gift);
		giftBtn=(Button)findViewById(R.id.btn_gift);
		videoAutheRel=(RelativeLayout)findViewById(R.id.rel_video_authe);
		videoAutheBtn=(Button)findViewById(R.id.btn_video_authe);
		audioAutheRel=(RelativeLayout)findViewById(R.id.rel_audio_authe);
		audioAutheBtn=(Button)findViewById(R.id.btn_audio_authe);
		jobAutheRel=(RelativeLayout)findViewById(R.id.rel_job_authe);
		jobAutheBtn=(Button)findViewById(R.id.btn_job_authe);
		transactionRel=(RelativeLayout)findViewById(R.id.rel_transaction);
		setRel=(RelativeLayout)findViewById(R.id.rel_set);
	}
	
	@Override protected void initDatas() {
		super.initDatas();
		titleTv.setText(R.string.my_title);
		isCountPage = true;

		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.my_top_height);
       
		// A single dialog instance serves both the camera and the gallery paths.
		pictureDialog = PictureDialog.newInstance(MyWomanActivity.this, true);
		
		userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

		// Both requests start together and each shows and dismisses the progress dialog on its
		// own. Their responses may arrive in either order, and each one fills only its own views.
		getUserInfo(userId);
		getMyGold(userId);

		// Both receivers stay registered until onDestroy. A broadcast on either action carrying
		// status 200 repeats the matching request, so other screens can trigger a refresh here.
		IntentFilter basicInfoFilter = new IntentFilter("com.talnotra.liwuyue.action.BASIC_INFO");
		registerReceiver(basicInfoReceiver, basicInfoFilter);
		IntentFilter myGoldFilter = new IntentFilter();
		myGoldFilter.addAction("com.talnotra.liwuyue.action.MY_GOLD");
		registerReceiver(myGoldReceiver, myGoldFilter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		// Routes scroll events to onScrollChanged, which drives the title bar fade and the image
		// movement.
		mScrollView.setScrollViewCallbacks(this);
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.tv_preview).setOnClickListener(this);
		findViewById(R.id.btn_upgrade).setOnClickListener(this);
		findViewById(R.id.btn_withdrawals).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		perfectInfoRel.setOnClickListener(this);
		albumRel.setOnClickListener(this);
		appointmentRel.setOnClickListener(this);
		giftRel.setOnClickListener(this);
		videoAutheRel.setOnClickListener(this);
		audioAutheRel.setOnClickListener(this);
		jobAutheRel.setOnClickListener(this);
		transactionRel.setOnClickListener(this);
		setRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Most cases only open another screen, and any
		// unlisted id does nothing.
		switch (v.getId()) {
		case R.id.tv_preview:		//预览UI
			Bundle bundle=new Bundle();
			bundle.putString("userId", userId);
			// The nickname comes from the bean that getUserInfo caches in SharedPrefsUtil, not
			// from the field on this activity.
			String nickname=SharedPrefsUtil.getInstance(this).getUserInfoBean().nickname;
			bundle.putString("nickname", nickname);
			bundle.putString("rqeTag", TAG);
			startActivity(UserInfoWActivity.class, bundle);
			break;
		case R.id.btn_recharge:			//充值UI
			startActivity(ChooseMoneyActivity.class);
			break;
		case R.id.btn_upgrade:			//升级UI
			startActivity(UpgradeWActivity.class);
			break;
		case R.id.rl_head:
			// The chosen image comes back through onActivityResult, not through a return value.
			pictureDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.rel_perfect_info:			//完善信息UI
			startActivity(PerfectInfoWActivity.class);
			break;
		case R.id.rel_album:			//相册
			startActivity(AlbumActivity.class);
			break;
		case R.id.rel_appointment:			//约会UI	
			startActivity(MyDateActivity.class);
			break;
		case R.id.rel_gift:			//礼物
			startActivity(MyGiftActivity.class);
			break;
		case R.id.rel_video_authe:			//视频认证
			// A tap before the profile has loaded is ignored, because the destination depends on
			// the video status.
			if (mUserInfoBean == null) {
				break;
			}
			String videoAuthe = mUserInfoBean.videostatus;
			// An empty status or "0" opens the verification flow, while "1", "2" and "3" all open
			// the same status screen. Any other value opens nothing.
			if (StringUtils.isEmpty(videoAuthe) || StringUtils.equals("0", videoAuthe)) {
				startActivity(VideoAuthenActivity.class);
			} else if (StringUtils.equals("1", videoAuthe)) {
				startActivity(VideoAuthenPassActivity.class);
			} else if (StringUtils.equals("2", videoAuthe)) {
                startActivity(VideoAuthenPassActivity.class);
            } else if (StringUtils.equals("3", videoAuthe)) {
                startActivity(VideoAuthenPassActivity.class);
            }
			break;
		case R.id.rel_audio_authe:			//语音认证UI
			startActivity(VoiceAutheActivity.class);
			break;
		case R.id.rel_transaction:				//交易记录UI
			startActivity(RecordsWActivity.class);
			break;
		case R.id.rel_set:				//设置UI
			startActivity(SettingsActivity.class);
			break;
		case R.id.btn_withdrawals:			//提现UI
			startActivity(WithdrawalsActivity.class);
			break;
		case R.id.rel_job_authe:			//职业认证UI
			startActivity(JobChooseActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts userid and searchtype "P" to the userInfo endpoint. When the status is "1" and the
	 * object is present, it stores the bean in a field and in preferences, then fills the header
	 * and every row label. Other outcomes end in a toast.
	 */
	private void getUserInfo(final String userId) {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "用户详情：" + response);
				dismissProgress();
				// An empty body is reported at once and never parsed.
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
					}.getType();
					// The TypeToken keeps the generic UserInfoBean type so that Gson can build the
					// nested obj.
					ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						mUserInfoBean = responseBean.getObj();
						if (mUserInfoBean == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil.getInstance(mActivity);
							// Cached so the preview click and other readers of SharedPrefsUtil see
							// the latest profile.
							sharedPrefsUtil.setUserBean(mUserInfoBean);

							// 显示头像
							int avatarSize = getResources().getDimensionPixelSize(R.dimen.imageview_96);
							// The avatar URL is requested at the imageview_96 size in both width
							// and height, and depends on the isvirtual flag.
							String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.isvirtual,
									mUserInfoBean.headicon, avatarSize, avatarSize);
							ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, headIv,
									R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);

							// 昵称
							nicknameTv.setText(mUserInfoBean.nickname);
							// vip
							String userTypeID = mUserInfoBean.typeid;
							// A typeid other than "3", "4" or "9" leaves the badge image as it
							// was.
							if (StringUtils.equals("3", userTypeID)) { // 未认证
								vipIv.setImageResource(R.drawable.vip_w_no);
							} else if (StringUtils.equals("4", userTypeID)) { // 已认证
								vipIv.setImageResource(R.drawable.vip_w_yes);
							} else if (StringUtils.equals("9", userTypeID)) { // vip
								vipIv.setImageResource(R.drawable.vip_w_vip);
							}
							// 完善信息
							StringBuffer perfectInfo = new StringBuffer();
							// An empty value is replaced with 0 before the unit is added. For
							// example, "80" shows as "80%" and an empty value shows as "0%". The
							// album, date and gift rows below follow the same rule with their own
							// units.
							perfectInfo.append(StringUtils.isEmpty(mUserInfoBean.improveinfo) ? 0
									: mUserInfoBean.improveinfo).append("%");
							perfectInfoBtn.setText(perfectInfo);
							// 相册
							StringBuffer album = new StringBuffer();
							album.append(StringUtils.isEmpty(mUserInfoBean.imagesnum)?0:mUserInfoBean.imagesnum).append("张");
							albumBtn.setText(album);
							// 约会
							StringBuffer appointment = new StringBuffer();
							appointment.append(StringUtils.isEmpty(mUserInfoBean.actnum)?0:mUserInfoBean.actnum).append("条");
							appointmentBtn.setText(appointment);
							// 礼物
							StringBuffer giftNum = new StringBuffer();
							giftNum.append(StringUtils.isEmpty(mUserInfoBean.goodnum)?0:mUserInfoBean.goodnum).append("件");
							giftBtn.setText(giftNum);
							// 视频认证
							String videoAuthe = mUserInfoBean.videostatus;
							// An empty value or "0" shows "not verified", "1" shows "verified",
							// "2" shows "under review" and "3" shows "failed". Any other value
							// keeps the previous label. The voice and job rows below use the same
							// mapping.
							if (StringUtils.isEmpty(videoAuthe) || StringUtils.equals("0", videoAuthe)) {
								videoAutheBtn.setText("未认证");
							} else if (StringUtils.equals("1", videoAuthe)) {
								videoAutheBtn.setText("已认证");
							} else if (StringUtils.equals("2", videoAuthe)) {
								videoAutheBtn.setText("审核中");
							} else if (StringUtils.equals("3", videoAuthe)) {
								videoAutheBtn.setText("认证失败");
							}
							// 语音认证
							String audioAuthe = mUserInfoBean.voicestatus;
							if (StringUtils.isEmpty(audioAuthe) || StringUtils.equals("0", audioAuthe)) {
								audioAutheBtn.setText("未认证");
							} else if (StringUtils.equals("1", audioAuthe)) {
								audioAutheBtn.setText("已认证");
							} else if (StringUtils.equals("2", audioAuthe)) {
								audioAutheBtn.setText("审核中");
							} else if (StringUtils.equals("3", audioAuthe)) {
								audioAutheBtn.setText("认证失败");
							}
							//职业认证
							String jobAutheStatus = mUserInfoBean.jobauth;
							if (StringUtils.isEmpty(jobAutheStatus) || StringUtils.equals("0", jobAutheStatus)) {
								jobAutheBtn.setText("未认证");
							} else if (StringUtils.equals("1", jobAutheStatus)) {
								jobAutheBtn.setText("已认证");
							} else if (StringUtils.equals("2", jobAutheStatus)) {
								jobAutheBtn.setText("审核中");
							} else if (StringUtils.equals("3", jobAutheStatus)) {
								jobAutheBtn.setText("认证失败");
							}
						}
					} else {
						// Shows the server's describe text, or the generic loading failure string
						// when that text is empty.
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity,
								StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
										: failDescribe);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The progress dialog is also dismissed on network errors, so it does not stay on
				// screen.
				dismissProgress();
				showError(error);
			}
		}) {
			// Supplies the form fields for the POST body. Volley calls this when it builds the
			// request.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("searchtype", "P");
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}
	
	/**
	 * Fetches the coin balance from getAccountByUserId and shows it with the coin unit. Unlike
	 * getUserInfo, this request is signed with a timestamp and a mac.
	 */
	private void getMyGold(final String userId) {
		showProgressDialog(this, null, "1");
		// Declared final because getParams uses it when computing the mac.
		final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "获取我的金币：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<MyGoldBean>>() {
					}.getType();
					ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
					// Success requires status "1". A missing obj shows the no-data toast and
					// leaves the old balance on screen.
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						MyGoldBean myGoldBean = responseBean.getObj();
						if (myGoldBean == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							StringBuilder gold = new StringBuilder();
							gold.append(StringUtils.subDecimalPoint(myGoldBean.coinnum)).append("金币");
							goldTv.setText(gold);
						}
					} else {
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity,
								StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				// The timestamp is in whole seconds. For example, 5,999 ms becomes "5".
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

				// The mac is computed from the URL and a map that already holds userid and
				// timestamp. It is added only afterwards, so it is never part of its own input.
				String mac = RequestParamsUtil.getMAC(url, params);
				params.put("mac", mac);

				return params;
			}
		};
		AppRequest.request(mActivity, stringRequest);
	}
	
	// 查看用户基本信息广播
	BroadcastReceiver basicInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "用户基本信息广播接收者执行！！！");
			// A missing extra defaults to 0, so only an explicit 200 triggers a refresh.
			int status = intent.getIntExtra("status", 0);
			if (status == 200) {
				getUserInfo(userId);
			}
		}

	};

	// 我的金币广播
	BroadcastReceiver myGoldReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "我的金币广播接收者执行！！！");
			int status = intent.getIntExtra("status", 0);
			if (status == 200) {
				// Reuses the static userId rather than taking an id from the intent.
				getMyGold(userId);
			}
		}

	};
	
	 @Override	    
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {	    
		 // Translate overlay and image	    
		 super.onRestoreInstanceState(savedInstanceState);
		 // Reapplies the scroll-based styling for the restored scroll position. The false flags
		 // mark this as a call that did not come from a touch.
		 onScrollChanged(mScrollView.getCurrentScrollY(), false, false);	
	 }	    
	 
	 @Override	
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.white);
		int textColor = getResources().getColor(R.color.text_black_33);
		
		// The ratio is capped at 1. With a height of 300, scrollY 150 gives 0.5, and scrollY 450
		// gives 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		transTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// The division is done on integers before widening. For example, scrollY 101 gives 50, so
		// the image moves at half the scroll speed.
		double d = scrollY / 2;
		ViewHelper.setTranslationY(topBgIv,(int)d);
		// The title text shifts from white toward text_black_33 as the bar becomes opaque, so it
		// stays readable against the white background.
		titleTv.setTextColor(ScrollUtils.mixColors(baseColor, textColor, alpha));
	}
	
	/**
	 * Required by ObservableScrollViewCallbacks. Only the scroll position is used here.
	 */
	@Override	
	public void onDownMotionEvent() {
	}

	@Override	
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data); 	
		
		// Cancelled or failed results are only logged, and the picture dialog is left as it is.
		if (resultCode != RESULT_OK) {
			LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");			
		} else {			
			switch (requestCode) {			
			case 1001: // 拍照
				LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + pictureDialog.mTakePhotoFile);			
				// The camera's output file is cropped only if it exists. The dialog is dismissed
				// in both cases.
				File currentPhotoPath = pictureDialog.mTakePhotoFile;								
				if (currentPhotoPath.exists()) {					
					pictureDialog.cropPictures(mActivity, Uri.fromFile(currentPhotoPath));
				}
				pictureDialog.dismissDialog();
				break;
			case 1002: // 相册选图
				// A null intent skips the crop. Otherwise the content URI is resolved to a file
				// path and turned back into a file URI for the crop step.
				if (data != null) { 					
					Uri currentImgUri = data.getData();
					LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
					String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
					LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
					pictureDialog.cropPictures(mActivity, Uri.fromFile(new File(currentImgPath)));
				}
				pictureDialog.dismissDialog();
				break;
			case 1003: // 裁剪
				LogUtils.d(mActivity, "裁剪图片mCropPhotoFile=" + pictureDialog.mCropPhotoFile);
				// The cropped file is read into bytes and handed to FileUploadUtil, which reports
				// back through mUploadHandler. The avatar view shows the local file right away,
				// before the upload finishes.
				if (pictureDialog.mCropPhotoFile.exists()) {
					byte[] datas = FileUtils.getByteArrayFromSD(pictureDialog.mCropPhotoFile.getAbsolutePath());
					FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas, null, null, mUploadHandler);
					headIv.setImageURI(Uri.fromFile(pictureDialog.mCropPhotoFile));
				}
				break;
			default:
				break;
			}
		}
	}

	// 文件上传结果处理
	Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileUploadUtil.UPLOAD_SUCCESS: // 上传成功
				modifyPersonalData((String) msg.obj);
				break;
			case 2:
				ToastUtils.shortToast(mActivity, "头像上传失败！");
				break;
			}
		};
	};

	/**
	 * Posts userid, the stored sex (defaulting to "0") and the uploaded headicon to
	 * modifyUserInfo. A status of "1" only shows a success toast; the profile is not reloaded, and
	 * the avatar already shows the cropped file.
	 */
	protected void modifyPersonalData(final String headImg) {
		String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("sex", currentUserSex);
		params.put("headicon", headImg);

		String url = AppRequest.getAbsoluteUrl("modifyUserInfo");
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "修改用户头像：" + response.toString());
				// An empty JSON object is treated like an empty body. Any other status shows the
				// server's describe text, or a default failure text.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				} else {
					String status = response.optString("status");
					String describe = response.optString("describe");
					if (StringUtils.equals(status, "1")) {
						ToastUtils.shortToast(mActivity, "头像修改成功！");
					} else {
						ToastUtils.shortToast(mActivity, StringUtils.isEmpty(describe) ? "头像修改失败！" : describe);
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

	
	@Override
	protected void onDestroy() {
		// Both receivers registered in initDatas are unregistered here. Each field is set to null
		// afterwards so a second pass through this method skips them.
		super.onDestroy();
		if (basicInfoReceiver != null) {
			unregisterReceiver(basicInfoReceiver);
			basicInfoReceiver = null;
		}
		if (myGoldReceiver != null) {
			unregisterReceiver(myGoldReceiver);
			myGoldReceiver = null;
		}
	}
}
