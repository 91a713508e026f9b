/*
 * Shows and edits the signed-in user's profile. getUserInfo loads it into the buttons and keeps it
 * in mUserInfoBean. Wheel dialogs, EditUserInfoActivity and the picture dialog change single
 * fields, and each change is compared with the loaded values before the action button is switched
 * to submit. modifyPersonalData posts every field from the button texts. When a save is clicked
 * while the avatar is still uploading, the isHeadUploading and isSubmitPending flags hold it until
 * mUploadHandler hears back. After a successful save the profile is loaded again, and isChange
 * makes leaving the screen send a broadcast.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dmss.picture.PictureDialog;
import com.google.gson.reflect.TypeToken;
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
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的-设置-个人资料
 */
@SuppressLint("HandlerLeak")
public class PerfectInfoMActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = PerfectInfoMActivity.class.getSimpleName();

	/**
	 * Request codes for EditUserInfoActivity; onActivityResult routes the returned text by these
	 * values.
	 */
	private static final int REQUEST_CODE_NICKNAME = 1;
	private static final int REQUEST_CODE_INTRODUCTION = 7;
	
	protected PerfectInfoMActivity mActivity = this;

	private CircleImageView headIv;
	private Button nicknameBtn;
	private Button ageBtn;
	private Button heightBtn;
	private Button weightBtn;
	private Button addressBtn;
	private Button introductionBtn;

	/**
	 * Profile as last loaded from the server; while it is null every edit counts as a change.
	 */
	private UserInfoBean mUserInfoBean;
	private PictureDialog pictureDialog;
	// 上传成功后返回的头像名称
	private String headIconName;
	// 头像是否正在上传
	private boolean isHeadUploading = false;
	// 头像上传期间点击了保存，上传结束后再提交
	private boolean isSubmitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_perfect_info_m);
	}

	@Override
	protected void findViews() {
		super.findViews();
		headIv = (CircleImageView) findViewById(R.id.iv_head);
		nicknameBtn = (Button) findViewById(R.id.btn_nickname);
		ageBtn = (Button) findViewById(R.id.btn_age);
		heightBtn = (Button) findViewById(R.id.btn_height);
		weightBtn = (Button) findViewById(R.id.btn_weight);
		addressBtn = (Button) findViewById(R.id.btn_address);
		introductionBtn = (Button) findViewById(R.id.btn_introduction);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		setCurrentTitle(R.string.perfect_info_title);
		isCountPage = true;

		// The picture dialog starts the camera, gallery and crop screens, whose results come back
		// as request codes 1001, 1002 and 1003 in onActivityResult.
		pictureDialog = PictureDialog.newInstance(this, true);

		// The province list for the address wheel is read from a local file, not from the network;
		// if parsing returns null, provinceBeans stays null and is passed to the address dialog as
		// such.
		String addressJson = FileUtils.readFromFile(this, "address.txt");
		LogUtils.d(this, "常住地：" + addressJson);

		Type type = new TypeToken<ResponseBean<ProvinceBean>>() {
		}.getType();
		ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(addressJson, type);
		if (responseBean != null) {
			provinceBeans = responseBean.getObjlist();
		}

		// Loads the profile last in setup, so the progress dialog and the later field updates
		// happen once the views are ready.
		getUserInfo();
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		// The return button is shown here and routed through finishCurrentActivity, so leaving
		// this way also sends the change broadcast.
		findViewById(R.id.ibtn_return).setVisibility(View.VISIBLE);
		findViewById(R.id.ibtn_return).setOnClickListener(this);
		findViewById(R.id.btn_action).setOnClickListener(this);
		findViewById(R.id.rl_head).setOnClickListener(this);
		nicknameBtn.setOnClickListener(this);
		ageBtn.setOnClickListener(this);
		heightBtn.setOnClickListener(this);
		weightBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);
		introductionBtn.setOnClickListener(this);
	}

	private List<ProvinceBean> provinceBeans = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_age:// 选择年龄
			Bundle bundAge = new Bundle();
			bundAge.putString("title", "选择年龄");
			// The dialog gets the target button and mWheelHandler; it reports its choice as a
			// message whose obj is that same button, which is how the handler tells the four
			// wheels apart.
			WheelDialog ageDialog = WheelDialog.newInstance(bundAge, ageBtn, mWheelHandler);
			ageDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.btn_height:// 选择身高
			Bundle bundHeight = new Bundle();
			bundHeight.putString("title", "选择身高");
			WheelDialog heightDialog = WheelDialog.newInstance(bundHeight, heightBtn, mWheelHandler);
			heightDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.btn_weight:// 选择体重
			Bundle bundWeight = new Bundle();
			bundWeight.putString("title", "选择体重");
			WheelDialog weightDialog = WheelDialog.newInstance(bundWeight, weightBtn, mWheelHandler);
			weightDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.btn_address:// 选择常住地
			Bundle bundAddress = new Bundle();
			bundAddress.putString("title", "选择常住地");
			WheelDialog addressDialog = WheelDialog.newInstance(bundAddress, addressBtn, mWheelHandler);
			// Only the address wheel gets the province list read in initDatas.
			addressDialog.setProvinceBeans(provinceBeans);
			addressDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.ibtn_return:
			finishCurrentActivity();
			break;
		case R.id.btn_action:
			modifyPersonalData();
			break;
		case R.id.rl_head:// 选择头像
			pictureDialog.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.btn_nickname:// 修改昵称
			Bundle nicknameBundle = new Bundle();
			nicknameBundle.putString("title", "昵称");
			nicknameBundle.putString("type", "nickname");
			nicknameBundle.putString("content", nicknameBtn.getText().toString());
			startActivityForResult(EditUserInfoActivity.class, nicknameBundle, REQUEST_CODE_NICKNAME);
			break;
		case R.id.btn_introduction:// 修改自我介绍
			Bundle introduction = new Bundle();
			introduction.putString("title", "自我介绍");
			introduction.putString("type", "introduction");
			introduction.putString("content", introductionBtn.getText().toString());
			startActivityForResult(EditUserInfoActivity.class, introduction, REQUEST_CODE_INTRODUCTION);
			break;
		default:
			break;
		}
	}

	Handler mWheelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only messages with what 200 are handled; returnValue is read from the button that
			// came as msg.obj.
			if (msg.what == 200) {
				String returnValue = ((Button) msg.obj).getText().toString();
				if (msg.obj == ageBtn) {
					LogUtils.d(mActivity, "年龄选择成功！！！");
					// Age and address only update the text and switch the action button to submit
					// when the value differs from the loaded profile.
					if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.age)) {
						ageBtn.setText(returnValue);
						setActionBtnText(R.string.common_submit);
					}
				} else if (msg.obj == heightBtn) {
					LogUtils.d(mActivity, "身高选择成功！！！");
					// Height and weight always get their unit appended, so modifyPersonalData can
					// strip the last two characters again; the submit switch still happens only
					// when the value differs.
					heightBtn.setText(returnValue + "cm");
					if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.height)) {
						setActionBtnText(R.string.common_submit);
					}
				} else if (msg.obj == weightBtn) {
					LogUtils.d(mActivity, "体重选择成功！！！");
					weightBtn.setText(returnValue + "kg");
					if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.weight)) {
						setActionBtnText(R.string.common_submit);
					}
				} else if (msg.obj == addressBtn) {
					LogUtils.d(mActivity, "地区选择成功！！！");
					if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.addressname)) {
						addressBtn.setText(returnValue);
						setActionBtnText(R.string.common_submit);
					}
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is only logged; no field changes.
		if (resultCode != RESULT_OK)
			LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
		else {
			String returnValue = null;
			if (data != null) {
				// A missing Intent leaves returnValue null, which is still compared and, when it
				// differs, set as the button text.
				returnValue = data.getStringExtra("returnValue");
			}

			switch (requestCode) {
			case REQUEST_CODE_NICKNAME:
				if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.nickname)) {
					nicknameBtn.setText(returnValue);
					setActionBtnText(R.string.common_submit);
				}
				break;
			case REQUEST_CODE_INTRODUCTION:
				if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.introduce)) {
					introductionBtn.setText(returnValue);
					setActionBtnText(R.string.common_submit);
				}
				break;
			case 1001:// 拍照成功回调
				LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + pictureDialog.mTakePhotoFile);
				// 获取拍照所保存的图片路径
				File currentPhotoPath = pictureDialog.mTakePhotoFile;
				// Cropping starts only if the camera actually wrote the photo file; the dialog is
				// dismissed either way.
				if (currentPhotoPath.exists()) {
					// 调用系统裁剪图片
					pictureDialog.cropPictures(mActivity, Uri.fromFile(currentPhotoPath));
				}

				pictureDialog.dismissDialog();
				break;
			case 1002:// 选图成功回调
				// 获取选择后所获得的图片路径
				if (data != null) {
					Uri currentImgUri = data.getData();
					LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
					// The gallery Uri is turned into a file path so cropping gets a file Uri just
					// like the camera case.
					String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
					LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
					// 调用系统裁剪图片
					pictureDialog.cropPictures(mActivity, Uri.fromFile(new File(currentImgPath)));
				}
				pictureDialog.dismissDialog();
				break;
			// Crop result. The upload starts here, and the preview is shown before the upload
			// answers. headIconName is set only when mUploadHandler reports success, so a save
			// made earlier waits for mUploadHandler.
			case 1003:// 裁剪成功回调
				LogUtils.d(mActivity, "裁剪图片mCropPhotoFile=" + pictureDialog.mCropPhotoFile);
				if (pictureDialog.mCropPhotoFile.exists()) {
					byte[] datas = FileUtils.getByteArrayFromSD(pictureDialog.mCropPhotoFile.getAbsolutePath());
					// The flag is set before the upload starts, so a save clicked from now on is
					// held by modifyPersonalData until mUploadHandler clears it.
					isHeadUploading = true;
					FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas, null, null, mUploadHandler);

					setActionBtnText(R.string.common_submit);
					headIv.setImageURI(Uri.fromFile(pictureDialog.mCropPhotoFile));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Upload results: 1 carries the uploaded file name and 2 is a failure. On failure headIconName
	 * keeps its previous value. A save made during the upload is submitted here.
	 */
	Handler mUploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any reply ends the upload state, failures included, so a held save is never stuck
			// waiting.
			isHeadUploading = false;
			switch (msg.what) {
			case FileUploadUtil.UPLOAD_SUCCESS:// 上传成功
				// Only this branch changes headIconName, so only a successful upload sends a new
				// avatar.
				headIconName = (String) msg.obj;
				break;
			case FileUploadUtil.UPLOAD_FAILURE:// 上传失败
				ToastUtils.shortToast(mActivity, "头像上传失败！");
				break;
			default:
				break;
			}
			// The held save runs once, and not at all if the activity is already finishing.
			if (isSubmitPending && !isFinishing()) {
				isSubmitPending = false;
				modifyPersonalData();
			}
		};
	};

	/**
	 * Set after a successful save; finishCurrentActivity broadcasts only when it is true.
	 */
	private boolean isChange = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finishCurrentActivity so the change broadcast is sent before the
		// activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishCurrentActivity();
		}
		return false;
	}
	
	private void finishCurrentActivity() {
		if(isChange){
			// Sent once per exit, and only when at least one save succeeded on this screen.
			Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
			intent.putExtra("status", 200);// 仅仅做为标识
			sendBroadcast(intent);
		}
		
		finish();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		showProgressDialog(this, null, "1");

		String url = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "用户详情：" + response);
				dismissProgress();

				// An empty body, a null parse or a status other than "1" leaves the current fields
				// unchanged and only shows a toast.
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
					}.getType();
					ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
					if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
						mUserInfoBean = responseBean.getObj();
						if (mUserInfoBean == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						} else {
							// 头像
							String avatarUrl = MediaFilesUtil.getNetworkImageUrl(
								mUserInfoBean.isvirtual, mUserInfoBean.headicon);
							ImageLoaderUtils.getInstance(mActivity).displayImage(
								avatarUrl, headIv, R.drawable.def_avatar,
								R.drawable.def_avatar, R.drawable.def_avatar);
							// 昵称
							nicknameBtn.setText(mUserInfoBean.nickname);
							// 年龄
							StringBuffer age = new StringBuffer();
							// Empty age, height or weight is shown as 0, with the unit added for
							// height and weight, e.g. an empty height shows "0cm".
							age.append(StringUtils.isEmpty(mUserInfoBean.age) ? 0 : mUserInfoBean.age);
							ageBtn.setText(age);
							// 身高
							StringBuffer height = new StringBuffer();
							height.append(StringUtils.isEmpty(mUserInfoBean.height) ? 0 : mUserInfoBean.height).append("cm");
							heightBtn.setText(height);
							// 体重
							StringBuffer weight = new StringBuffer();
							weight.append(StringUtils.isEmpty(mUserInfoBean.weight) ? 0 : mUserInfoBean.weight).append("kg");
							weightBtn.setText(weight);
							// 常住地
							addressBtn.setText(mUserInfoBean.addressname);
							// The address tag is cleared after each load, so modifyPersonalData
							// sends an address id only when a new one was set on the button after
							// that load.
							addressBtn.setTag("");
							// 自我介绍
							introductionBtn.setText(mUserInfoBean.introduce);
						}
					} else {
						String failDescribe = responseBean == null ? null : responseBean.getDescribe();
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
				Map<String, String> params = new HashMap<String, String>();
				// The user id comes from shared preferences; searchtype is sent as "P".
				params.put("userid", SharedPrefsUtil.getInstance(mActivity)
					.getString("userId", null));
				params.put("searchtype", "P");
				return params;
			}
		};

		AppRequest.request(this, stringRequest);
	}

	/**
	 * 修改个人资料
	 */
	private void modifyPersonalData() {
		// The progress dialog is shown before the upload check, so a held save keeps it up until
		// the upload ends and this method runs again.
		showProgressDialog(this, null, "0");
		// 头像上传中，等上传结束后再提交
		if (isHeadUploading) {
			isSubmitPending = true;
			return;
		}
		
		String height = heightBtn.getText().toString();
		String weight = weightBtn.getText().toString();
		// 取地区id
		String addressId = addressBtn.getTag() == null ? "" : addressBtn.getTag().toString();	
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
		// Sex is not edited here; the stored value, "0" by default, is sent back.
		params.put("sex", SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0"));
		if (!StringUtils.isEmpty(headIconName)) {
			params.put("headicon", headIconName);
		}
		params.put("nick", nicknameBtn.getText().toString());
		params.put("age", ageBtn.getText().toString());
		// 去掉末尾的单位（cm / kg）
		params.put("height", StringUtils.substring(height, 0, height.length() - 2));
		params.put("weight", StringUtils.substring(weight, 0, weight.length() - 2));
		if (!StringUtils.isEmpty(addressId)) {
			params.put("address", addressId);
		}
		params.put("introduce", introductionBtn.getText().toString());

		String url = AppRequest.getAbsoluteUrl("modifyUserInfo");
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(mActivity, "修改个人信息：" + response.toString());
						dismissProgress();

						// A null or empty JSON reply counts as a server error and leaves the
						// submit state as it is.
						if (response == null || response.length() == 0) {
							ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
						} else {
							if (StringUtils.equals(response.optString("status"), "1")) {
								// On status "1" the action button text is cleared and the profile
								// is loaded again, so the next comparisons use the saved values.
								isChange = true;// 标识已修改了基本信息
								ToastUtils.shortToast(mActivity, "个人信息修改成功！");
								setActionBtnText("");
								
								// 重新获取刷新个人信息
								getUserInfo();
							} else {
								String failDescribe = response.optString("describe");
								ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "个人信息修改失败！" : failDescribe);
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

}
