/*
 * Shows the signed-in user's personal center: initDatas reads the user id from shared preferences,
 * then two POST requests fetch user details and the gold balance and fill the header, VIP badge,
 * counters and authentication labels. Taps are routed through onClick to other screens. Changing
 * the avatar runs PictureDialog, then onActivityResult for the camera, gallery and crop codes,
 * then an upload through FileUploadUtil that reports to mUploadHandler, and finally
 * modifyPersonalData to store the new image address. Two broadcast receivers, registered in
 * initDatas and removed in onDestroy, refetch data when notified, and onScrollChanged fades the
 * title bar as the page scrolls.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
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
 * 我的男性Activity.
 */
@SuppressLint("HandlerLeak")
public class MyMaleActivity extends BaseActivity implements View.OnClickListener, ObservableScrollViewCallbacks {
	/**
	 * TAG is the simple class name, used both as the fragment tag when showing the picture dialog
	 * and as the "rqeTag" extra sent to the profile preview screen.
	 */
	protected static final String TAG = MyMaleActivity.class.getSimpleName();
	
	/**
	 * Holds the activity itself so the anonymous listeners, handler and receivers below can pass
	 * it as a Context, where a bare this would refer to the inner object.
	 */
	private MyMaleActivity mActivity = this;
	/**
	 * Static, so the value is shared by every instance of this activity; it is read from the
	 * shared preferences key "userId" in initDatas and is null if that key is absent.
	 */
	private static String userId;
	/**
	 * Scroll distance in pixels over which the title bar goes from transparent to opaque; zero
	 * until initDatas reads it from the my_top_height dimension.
	 */
	private int mParallaxImageHeight;
	
	/**
	 * Last user detail object returned with status "1"; it stays null until that first response,
	 * and onClick relies on this to ignore taps on the video row before data arrives.
	 */
	private UserInfoBean mUserInfoBean;
	// 拍照
	private PictureDialog pictureDialog;
	// 滚动视图、透明标题栏、标题、头像、背景
	private ObservableScrollView mScrollView;
	private RelativeLayout transTitleBarRl;
	private TextView titleTv;
	private ImageView topBgIv, headIv;
	// 昵称、VIP、金币
	private TextView nicknameTv;
	private ImageView vipIv;
	private TextView goldTv;
	// 完善信息、照片、约会、礼物、视频认证、音频认证、消费记录、系统设置
	private RelativeLayout perfectInfoRel, albumRel, appointmentRel, giftRel, videoAutheRel, audioAutheRel, transactionRel, setRel;
	private Button perfectInfoBtn, albumBtn, appointmentBtn, giftBtn, videoAutheBtn, audioAutheBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout; findViews, initDatas and setListeners all look up or
		// dereference views from my_male, so they need this layout set first.
		setContentView(R.layout.my_male);
	}

	@Override
	protected void findViews() {
		super.findViews();
		// 透明标题栏
		transTitleBarRl = (RelativeLayout) findViewById(R.id.rl_trans_title_bar);
		// 标题
		titleTv = (TextView) findViewById(R.id.tv_title);
		// 个人信息滚动区域
		mScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
		// topBgIv is the background image moved by onScrollChanged; headIv shows the avatar loaded
		// from the server or the freshly cropped local file.
		topBgIv = (ImageView) findViewById(R.id.iv_top_bg);
		headIv = (ImageView) findViewById(R.id.iv_head);
		nicknameTv = (TextView) findViewById(R.id.tv_nickname);
		vipIv = (ImageView) findViewById(R.id.iv_vip);
		goldTv = (TextView) findViewById(R.id.tv_gold);
		// Each row is a clickable RelativeLayout paired with a Button that only displays a count
		// or status text filled in by getUserInfo; the transaction and settings rows have no such
		// button.
		perfectInfoRel = (RelativeLayout) findViewById(R.id.rel_perfect_info);
		perfectInfoBtn = (Button) findViewById(R.id.btn_perfect_info);
		albumRel = (RelativeLayout) findViewById(R.id.rel_album);
		albumBtn = (Button) findViewById(R.id.btn_album);
		appointmentRel = (RelativeLayout) findViewById(R.id.rel_appointment);
		appointmentBtn = (Button) findViewById(R.id.btn_appointment);
		giftRel = (RelativeLayout) findViewById(R.id.rel_gift);
		giftBtn = (Button) findViewById(R.id.btn_gift);
		videoAutheRel = (RelativeLayout) findViewById(R.id.rel_video_authe);
		videoAutheBtn = (Button) findViewById(R.id.btn_video_authe);
		audioAutheRel = (RelativeLayout) findViewById(R.id.rel_audio_authe);
		audioAutheBtn = (Button) findViewById(R.id.btn_audio_authe);
		transactionRel = (RelativeLayout) findViewById(R.id.rel_transaction);
		setRel = (RelativeLayout) findViewById(R.id.rel_set);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Dereferences titleTv, so findViews must already have run.
		titleTv.setText(R.string.my_title);
		isCountPage = true;
		// 个人中心顶部背景高度
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.my_top_height);
		// The dialog is kept for the lifetime of the activity because onActivityResult reads its
		// photo and crop file fields after the camera, gallery or cropper returns.
		pictureDialog = PictureDialog.newInstance(this, true);
		
		// The two requests below are sent back to back with the same userId; each shows the
		// progress dialog and dismisses it in its own response or error callback.
		userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		// 获取用户详情
		getUserInfo(userId);
		// 获取我的金币
		getMyGold(userId);
		// 用户基本信息改变通知
		IntentFilter basicInfoFilter = new IntentFilter("com.talnotra.liwuyue.action.BASIC_INFO");
		// Receivers are registered here and unregistered in onDestroy; both act only on a status
		// extra of 200.
		registerReceiver(basicInfoReceiver, basicInfoFilter);
		// 用户金币变化通知
		IntentFilter myGoldFilter = new IntentFilter();
		myGoldFilter.addAction("com.talnotra.liwuyue.action.MY_GOLD");
		registerReceiver(myGoldReceiver, myGoldFilter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		// Registering this activity as the scroll callback makes onScrollChanged drive the title
		// bar fade and the parallax offset.
		mScrollView.setScrollViewCallbacks(this);
		// Head, preview and the three header buttons are looked up here directly since no field
		// keeps them; every tap lands in onClick.
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.tv_preview).setOnClickListener(this);
		findViewById(R.id.btn_upgrade).setOnClickListener(this);// 点击升级
		findViewById(R.id.btn_recharge).setOnClickListener(this);// 点击充值
		findViewById(R.id.btn_privilege).setOnClickListener(this);// 点击等级权限
		perfectInfoRel.setOnClickListener(this);
		albumRel.setOnClickListener(this);
		appointmentRel.setOnClickListener(this);
		giftRel.setOnClickListener(this);
		videoAutheRel.setOnClickListener(this);
		audioAutheRel.setOnClickListener(this);
		transactionRel.setOnClickListener(this);
		setRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids not listed fall through without action.
		switch (v.getId()) {
			case R.id.tv_preview:// 查看个人主页
				// The preview screen receives the current userId and this class's TAG under the
				// key "rqeTag".
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("rqeTag", TAG);
				startActivity(UserInfoMActivity.class, bundle);
				break;
			case R.id.btn_recharge:// 点击充值
				startActivity(ChooseMoneyActivity.class);
				break;
			case R.id.btn_upgrade:// 点击升级
				startActivity(UpgradeMActivity.class);
				break;
			case R.id.rl_head:// 点击头像
				pictureDialog.show(getSupportFragmentManager(), TAG);
				break;
			case R.id.btn_privilege:// 点击等级权限
				startActivity(MyGradeActivity.class);
				break;
			case R.id.rel_perfect_info:// 完善信息
				startActivity(PerfectInfoMActivity.class);
				break;
			case R.id.rel_album:// 照片
				startActivity(AlbumActivity.class);
				break;
			case R.id.rel_appointment:// 我的约会
				startActivity(MyDateActivity.class);
				break;
			case R.id.rel_gift:// 我的礼物
				startActivity(MyGiftActivity.class);
				break;
			case R.id.rel_video_authe:// 视频认证
				// Until getUserInfo has stored a bean there is no status to route on, so the tap
				// is ignored.
				if (mUserInfoBean == null) {
					break;
				}
				String videoAuthe = mUserInfoBean.videostatus;
				// Routing by videostatus: empty or "0" opens VideoAuthenActivity, while "1", "2"
				// and "3" all open VideoAuthenPassActivity; any other value opens nothing.
				if (StringUtils.isEmpty(videoAuthe) || StringUtils.equals("0", videoAuthe)) {
					// 视频认证发送邀请
					startActivity(VideoAuthenActivity.class);
				} else if (StringUtils.equals("1", videoAuthe)) {
					// 已认证
					startActivity(VideoAuthenPassActivity.class);
				} else if (StringUtils.equals("2", videoAuthe)) {
					// 审核中
					startActivity(VideoAuthenPassActivity.class);
				} else if (StringUtils.equals("3", videoAuthe)) {
					// 认证失败
					startActivity(VideoAuthenPassActivity.class);
				}
				break;
			case R.id.rel_audio_authe:// 音频认证
				// 跳转到音频认证
				startActivity(VoiceAutheActivity.class);
				break;
			case R.id.rel_transaction:// 消费记录
				startActivity(RecordsMActivity.class);
				break;
			case R.id.rel_set:// 系统设置
				startActivity(SettingsActivity.class);
				break;
		}
	}
	
	/**
	 * 获取用户详情.
	 * 
	 * @param userId
	 */
	private void getUserInfo(final String userId) {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				LogUtils.d(mActivity, "用户详情：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					// TypeToken keeps the generic parameter so Gson builds a ResponseBean holding
					// a UserInfoBean rather than an untyped map.
					Type type = new TypeToken<ResponseBean<UserInfoBean>>() {}.getType();
					ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
					// Status "1" means success; any other status shows the server's describe text,
					// or the generic loading failure string when that text is empty.
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						mUserInfoBean = responseBean.getObj();
						if (mUserInfoBean == null) {// 没有消息返回
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							// The bean is saved to shared preferences before the views are filled,
							// so the stored copy matches what this screen shows.
							SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil.getInstance(mActivity);
							// 保存用户信息
							sharedPrefsUtil.setUserBean(mUserInfoBean);
							
							// 显示头像
							int avatarSize = getResources().getDimensionPixelSize(R.dimen.imageview_96);
							// The same pixel size is used for width and height, so a square avatar
							// of the imageview_96 dimension is requested; def_avatar is passed for
							// all three placeholder slots.
							String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.isvirtual, mUserInfoBean.headicon, avatarSize, avatarSize);
							ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, headIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
							// 昵称
							nicknameTv.setText(mUserInfoBean.nickname);
							// VIP
							String userTypeID = mUserInfoBean.typeid;
							// typeid chooses the VIP badge: "1", "2", "5", "6", "7" and "8" each
							// map to one drawable; other values leave the badge image as it was.
							if (StringUtils.equals("1", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_no);
							} else if (StringUtils.equals("2", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_yes);
							} else if (StringUtils.equals("5", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_tt);
							} else if (StringUtils.equals("6", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_mi);
							} else if (StringUtils.equals("7", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_tm);
							} else if (StringUtils.equals("8", userTypeID)) {
								vipIv.setImageResource(R.drawable.vip_m_hm);
							}
							
							// 完善信息的完成度
							StringBuffer perfectInfo = new StringBuffer();
							// An empty improveinfo shows "0%", otherwise the raw server value gets
							// a percent sign, so "80" becomes "80%"; the next three counters
							// follow the same pattern with the suffixes 张, 条 and 件.
							perfectInfo.append(StringUtils.isEmpty(mUserInfoBean.improveinfo) ? 0 : mUserInfoBean.improveinfo).append("%");
							perfectInfoBtn.setText(perfectInfo);
							// 获取相册上传的张数
							StringBuffer album = new StringBuffer();
							album.append(StringUtils.isEmpty(mUserInfoBean.imagesnum) ? 0 : mUserInfoBean.imagesnum).append("张");
							albumBtn.setText(album);
							// 约会条数
							StringBuffer appointment = new StringBuffer();
							appointment.append(StringUtils.isEmpty(mUserInfoBean.actnum) ? 0 : mUserInfoBean.actnum).append("条");
							appointmentBtn.setText(appointment);
							// 我的礼物
							StringBuffer giftNum = new StringBuffer();
							giftNum.append(StringUtils.isEmpty(mUserInfoBean.goodnum) ? 0 : mUserInfoBean.goodnum).append("件");
							giftBtn.setText(giftNum);
							// 1 是认证成功  2 是审核中 3待认证失败    0是还没认证
							String videoAuthe = mUserInfoBean.videostatus;
							// Unknown status values leave the button text unchanged; the audio
							// block below maps voicestatus the same way.
							if (StringUtils.isEmpty(videoAuthe) || StringUtils.equals("0", videoAuthe)) {
								videoAutheBtn.setText("未认证");
							} else if (StringUtils.equals("1", videoAuthe)) {
								videoAutheBtn.setText("已认证");
							} else if (StringUtils.equals("2", videoAuthe)) {
								videoAutheBtn.setText("审核中");
							} else if (StringUtils.equals("3", videoAuthe)) {
								videoAutheBtn.setText("认证失败");
							}
							// 音频认证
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
						}
					} else {// 失败返回原因
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the POST body, so the captured userId is
				// read at send time; searchtype is always "P".
				params.put("userid", userId);
				params.put("searchtype", "P");
				return params;
			}
		};// end request.
		// Volley delivers both callbacks on the main thread, so they may update views directly.
		AppRequest.request(this, stringRequest);
	}
	
	/**
	 * 获取我的金币.
	 * 
	 * @param userId
	 */
	private void getMyGold(final String userId) {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				LogUtils.d(mActivity, "获取我的金币：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<MyGoldBean>>() {}.getType();
					ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						MyGoldBean myGoldBean = responseBean.getObj();
						if (myGoldBean == null) {// 没有消息返回
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							// 显示金币
							StringBuilder gold = new StringBuilder();
							// coinnum goes through StringUtils.subDecimalPoint before the 金币
							// suffix is added.
							gold.append(StringUtils.subDecimalPoint(myGoldBean.coinnum)).append("金币");
							goldTv.setText(gold);
						}
					} else {// 失败返回原因
						String failDescribe = responseBean.getDescribe();
						// On a status other than "1" the fallback message is a literal gold
						// failure text rather than a string resource.
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? "获取金币失败！" : failDescribe);
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				// Timestamp is in whole seconds, e.g. 12345678 ms gives "12345".
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				// mac is put last, so getMAC receives the url and a map holding only userid and
				// timestamp; reordering these lines would change what it receives.
				params.put("mac", RequestParamsUtil.getMAC(url, params));
				return params;
			}
		};
		AppRequest.request(mActivity, stringRequest);
	}
	
	/**
	 * 获取照片.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are logged and dropped; the picture dialog is left as it is
		// in that case.
		if (resultCode != Activity.RESULT_OK) {
			LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
			return;
		}
		
		switch (requestCode) {
			// Camera result: the photo is expected in the dialog's mTakePhotoFile, and cropping
			// starts only if that file exists.
			case 1001:// 拍照图片
				LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + pictureDialog.mTakePhotoFile);
				File currentPhotoFile = pictureDialog.mTakePhotoFile;
				if (currentPhotoFile.exists()) {
					pictureDialog.cropPictures(mActivity, Uri.fromFile(currentPhotoFile));
				}
				pictureDialog.dismissDialog();
				break;
			case 1002:// 相册图片
				// Gallery result: the returned content Uri is resolved to a file path by
				// ImageUtils.getImagePath, because cropPictures is given a file Uri.
				if (data != null) {
					Uri currentImgUri = data.getData();
					LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
					String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
					LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
					pictureDialog.cropPictures(mActivity, Uri.fromFile(new File(currentImgPath)));
				}
				pictureDialog.dismissDialog();
				break;
			case 1003:// 裁剪图片
				LogUtils.d(mActivity, "裁剪图片mCropPhotoFile=" + pictureDialog.mCropPhotoFile);
				// Crop result: the cropped file is read into bytes and uploaded with type 1 and
				// mUploadHandler as the callback; the avatar view shows the local file right away,
				// before the server has confirmed anything.
				if (pictureDialog.mCropPhotoFile.exists()) {
					byte[] datas = FileUtils.getByteArrayFromSD(pictureDialog.mCropPhotoFile.getAbsolutePath());
					// 头像上传参数
					FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas, null, null, mUploadHandler);
					headIv.setImageURI(Uri.fromFile(pictureDialog.mCropPhotoFile));
				}
				break;
		}
	}
	
	/**
	 * 文件上传处理.
	 */
	Handler mUploadHandler = new Handler() {
		// Receives upload results; on UPLOAD_SUCCESS msg.obj holds the uploaded image address as a
		// String, which modifyPersonalData then saves to the profile.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FileUploadUtil.UPLOAD_SUCCESS:// 文件上传成功!
					String photoBackUrl = (String) msg.obj;
					modifyPersonalData(photoBackUrl);
					break;
				// A what value of 2 is treated as an upload failure and only shows a toast; other
				// codes are ignored.
				case 2:
					ToastUtils.shortToast(mActivity,"头像上传失败！");
					break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * 用户基本信息返回广播接收.
	 */
	BroadcastReceiver basicInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "用户基本信息广播接收者执行！！！");
			// A missing status extra defaults to 0, so only an explicit 200 triggers a refetch of
			// user details.
			int status = intent.getIntExtra("status", 0);
			if (status == 200) {
				getUserInfo(userId);
			}
		}
	};
	
	/**
	 * 我的金币广播接收.
	 */
	BroadcastReceiver myGoldReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "我的金币广播接收者执行！！！");
			// Same rule as the basic info receiver: only status 200 reloads the balance.
			int status = intent.getIntExtra("status", 0);
			if (status == 200) {
				// 获取我的金币
				getMyGold(userId);
			}
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the title bar colour and background offset for the restored scroll position,
		// since no scroll event may fire after a restore.
		onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
	}
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.white);
		int textColor = getResources().getColor(R.color.text_black_33);
		// Opacity grows linearly with scroll and is capped at 1: with a height of 300 px, scrollY
		// 150 gives 0.5 and scrollY 450 gives 1.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		transTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		// The background moves down half the scroll distance for the parallax effect; integer
		// division means scrollY 151 gives 75.
		ViewHelper.setTranslationY(topBgIv, scrollY / 2);
		// Title text blends from white toward text_black_33 by the same alpha, so it darkens as
		// the bar turns white.
		titleTv.setTextColor(ScrollUtils.mixColors(baseColor, textColor, alpha));
	}
	
	/**
	 * Required by ObservableScrollViewCallbacks; this screen needs no touch handling here.
	 */
	@Override
	public void onDownMotionEvent() {
	}
	
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	
	/**
	 * 修改个人资料.
	 * 
	 * @param headImg	头象地址
	 */
	protected void modifyPersonalData(String headImg) {
		// 获取当前用户性别
		String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");
		// Sex is sent along with the new headicon, taken from the preference "userSex" with "0"
		// when absent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("sex", currentUserSex);
		params.put("headicon", headImg);
		String url = AppRequest.getAbsoluteUrl("modifyUserInfo");
		// MapRequest posts the params and returns a JSONObject; unlike the two fetches, no
		// progress dialog is shown for this call.
		MapRequest request = new MapRequest(Method.POST, url, params, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "修改用户头像：" + response.toString());
				if (response != null && response.length() != 0) {
					// Status "1" shows success; otherwise the describe field or a default failure
					// text is shown, and an empty object shows the generic exception string.
					if (StringUtils.equals(response.optString("status"), "1")) {
						ToastUtils.shortToast(mActivity,"头像修改成功！");
					} else {
						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? "头像修改失败！" : failDescribe);
					}
				} else {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		});
		AppRequest.request(this, request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered once and then nulled, so a repeated call skips it instead
		// of unregistering again.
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
