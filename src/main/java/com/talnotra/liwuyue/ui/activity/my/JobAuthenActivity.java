/*
 * Lets the user submit a photo for job verification. The submit button opens a picture menu, and
 * onActivityResult hands the taken or chosen image path to a BitmapAsyncTask along with mHandler.
 * When mHandler gets FileUploadUtil's success code with an image name in msg.obj, doJobAuthen
 * posts that name, the user id and the "authenType" extra to "uploadJobauth". A "1" status shows a
 * confirmation dialog; confirming sends two refresh broadcasts and closes the screen. An image
 * name passed as "authenImg" is shown first, loaded at a sized URL.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dmss.picture.PictureMenu;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.BitmapAsyncTask;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobAuthenActivity extends BaseActivity {

	protected static final String TAG = JobAuthenActivity.class.getSimpleName();

	private JobAuthenActivity mActivity = this;
	private ImageView pictureIv;
	/**
	 * Sent as the "jobstatus" parameter; it stays null when the extra is missing.
	 */
	private String authenType;
	/**
	 * Created once per screen; after the camera returns, its mTakePhotoFile field gives the
	 * photo's location.
	 */
	private PictureMenu mPhotoMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_job_authen);
	}

	@Override
	protected void findViews() {
		super.findViews();
		pictureIv = (ImageView) findViewById(R.id.iv_picture);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.job_authe_title);
		isCountPage = true;
		mPhotoMenu = PictureMenu.newInstance(this, true);
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("authenType")) {
			authenType = bundle.getString("authenType");
		}
		if (bundle.containsKey("authenImg") && !StringUtils.isEmpty(bundle.getString("authenImg"))) {
			// The same pixel size is used for both width and height of the requested image URL.
			int imgSize = getResources().getDimensionPixelSize(R.dimen.imageview_108);
			String authenImg = MediaFilesUtil.getNetworkImageUrl(bundle.getString("authenImg"), imgSize, imgSize);
			// The same drawable serves as every placeholder, so a failed load looks like the
			// sample image.
			ImageLoaderUtils.getInstance(JobAuthenActivity.this).displayImage(authenImg, pictureIv, R.drawable.job_authen_simple, R.drawable.job_authen_simple, R.drawable.job_authen_simple);
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		(findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoMenu.show(getSupportFragmentManager(), TAG);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is only logged, and the picture menu is not dismissed.
		if (resultCode != RESULT_OK) {
			LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
		} else {
			Uri currentImgUri;
			String currentImgPath;
			switch (requestCode) {
			// Request codes 1001 (camera) and 1002 (gallery) must match the codes used when those
			// screens were started.
			case 1001:	// 拍照返回
				LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + mPhotoMenu.mTakePhotoFile);
				// If the camera wrote no file, nothing is processed, but the menu is still
				// dismissed.
				if (mPhotoMenu.mTakePhotoFile.exists()) {
					new BitmapAsyncTask(mActivity, pictureIv, mHandler).execute(mPhotoMenu.mTakePhotoFile.getAbsolutePath());
				}
				mPhotoMenu.dismissDialog();
				break;
			case 1002:	// 相册选图返回
				// A gallery result without data is skipped; otherwise the content Uri is turned
				// into a file path for the task.
				if (data != null) {
					currentImgUri = data.getData();
					LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
					currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
					LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
					new BitmapAsyncTask(mActivity, pictureIv, mHandler).execute(currentImgPath);
				}
				mPhotoMenu.dismissDialog();
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileUploadUtil.UPLOAD_SUCCESS:	// 图片处理成功，msg.obj 为图片名
				String savePath = (String) msg.obj;
				doJobAuthen(savePath);
				break;
			case FileUploadUtil.UPLOAD_FAILURE:	// 图片处理失败
				ToastUtils.shortToast(mActivity, "上传认证图片失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * imgName is the name from the success message; the user id is read from shared prefs at call
	 * time.
	 */
	protected void doJobAuthen(String imgName) {
		showProgressDialog(JobAuthenActivity.this, null, "0");
		String url = AppRequest.getAbsoluteUrl("uploadJobauth");
		Map<String, String> params = new HashMap<String, String>();
		String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		params.put("userid", userId);
		params.put("imagepath", imgName);
		params.put("jobstatus", authenType);

		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "职业认证：" + response);
				dismissProgress();
				// A null or key-less JSON reply gets the generic response-exception toast instead
				// of a status check.
				if (response != null && response.length() != 0) {
					String status = response.optString("status");
					// Only status "1" counts as success; otherwise the server's "describe" text is
					// shown, or a fixed failure text when it is empty.
					if (StringUtils.equals(status, "1")) {
						final CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", "您的申请已经提交，我们将在12小时内通过审核。", "确认");
						commonDialog5.show(getFragmentManager(), TAG);
						commonDialog5.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent;
								// Both broadcasts carry status 200, and the second also carries
								// refreshType "basicInfo". The activity finishes only after both
								// are sent.
								intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
								intent.putExtra("status", 200);
								sendBroadcast(intent);

								intent = new Intent("com.talnotra.liwuyue.action.JOB_AUTHEN");
								intent.putExtra("status", 200);
								intent.putExtra("refreshType", "basicInfo");
								sendBroadcast(intent);
								JobAuthenActivity.this.finish();
							}
						});

					} else {
						String failDescribe = response.optString("describe");
						ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? "职业认证失败！" : failDescribe);
					}
				} else {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
			}
		});
		AppRequest.request(JobAuthenActivity.this, request);
	}
}
