/*
 * Uploads a media byte array in two requests. initAndUploadFile first POSTs a JSON description
 * (type, suffix, size and, for images, optional dimensions) through Volley via AppRequest. If the
 * reply has result "1" and a non-empty conclusion.fileName, uploadFile then posts the bytes under
 * that name through AsyncHttpUtils. The outcome reaches the caller's Handler as UPLOAD_SUCCESS,
 * with the server file name in msg.obj, or as UPLOAD_FAILURE. One shared instance comes from
 * getInstance, and that instance also holds the progress dialog.
 */
package com.talnotra.liwuyue.util.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnotra.appbase.utils.AsyncHttpUtils;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FileUploadUtil {

	/**
	 * Values of Message.what that the caller's Handler receives.
	 */
	public static final int UPLOAD_SUCCESS = 1;// 上传文件成功
	public static final int UPLOAD_FAILURE = 2;// 上传文件失败
	private ProgressDialog mProgressDialog;
	private static FileUploadUtil mFileUploadUtil = null;

	protected FileUploadUtil() {

	};

	/**
	 * 单例，双重检测原理
	 * 
	 * @return FileUploadUtil 
	 */
	public static FileUploadUtil getInstance() {
		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both saw null from each creating one.
		if (mFileUploadUtil == null) {
			synchronized (FileUploadUtil.class) {
				if (mFileUploadUtil == null) {
					mFileUploadUtil = new FileUploadUtil();
				}
			}
		}
		return mFileUploadUtil;
	}

	/**
	 * 初始化文件服务器，成功后上传文件
	 * 
	 * @param fileType <br> = 1（图片文件）<br> = 2（音频文件）<br> = 3（视频文件）
	 */
	public void initAndUploadFile(final Activity activity, final int fileType, final byte[] datas, final String imgWidth, final String imgHeight, final Handler handler) {
		final String url = "http://files.app.example/initial";
		final Map<String, String> params = new HashMap<String, String>();
		String fileSuffix = "";

		// A fileType other than 1, 2 or 3 falls to default, so only fileSize is sent.
		switch (fileType) {
		case 1:
			fileSuffix = FileUtils.FILE_SUFFIX_IMAGE_JPEG;
			params.put("fileType", FileUtils.FILE_TYPE_IMAGE);
			params.put("fileSuffix", fileSuffix);
			// 如果图片的宽度不为空
			if (!StringUtils.isEmpty(imgWidth)) {
				params.put("imgWidth", imgWidth);
			}
			// 如果图片的高度不为空
			if (!StringUtils.isEmpty(imgHeight)) {
				params.put("imgHeight", imgHeight);
			}
			break;
		case 2:
			fileSuffix = FileUtils.FILE_SUFFIX_AUDIO;
			params.put("fileType", FileUtils.FILE_TYPE_AUDIO);
			params.put("fileSuffix", fileSuffix);
			break;
		case 3:
			fileSuffix = FileUtils.FILE_SUFFIX_VIDEO;
			params.put("fileType", FileUtils.FILE_TYPE_VIDEO);
			params.put("fileSuffix", fileSuffix);
			break;
		default:
			break;
		}
		// Byte count as a string, for example a 20480-byte array gives "20480". Null data gives
		// "0".
		params.put("fileSize", String.valueOf(datas == null ? 0 : datas.length));

		// The JSON argument is null, so the body comes entirely from the getBody override below.
		final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(activity, "初始化文件服务器返回的数据：" + response);

				// A null or empty reply shows a toast and reports failure.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(activity, R.string.response_exception);
					handler.sendEmptyMessage(UPLOAD_FAILURE);
				} else {
					String result = response.optString("result");
					// result is compared as the string "1". Any other value, including a missing
					// key, which optString turns into "", fails without a toast.
					if (StringUtils.equals(result, "1")) {
						JSONObject conclusionJson = response.optJSONObject("conclusion");
						String fileName = conclusionJson.optString("fileName");
						if (StringUtils.isEmpty(fileName)) {
							ToastUtils.shortToast(activity, "初始化文件服务器失败！");
							handler.sendEmptyMessage(UPLOAD_FAILURE);
						} else {
							// 初始化成功，上传文件
							uploadFile(activity, fileName, datas, handler);
						}
					} else {
						handler.sendEmptyMessage(UPLOAD_FAILURE);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a BaseActivity shows the error on screen, but the Handler is told in every
				// case.
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).showError(error);
				}
				handler.sendEmptyMessage(UPLOAD_FAILURE);
			}
		}) {
			@Override
			public byte[] getBody() {
				// The map is serialized when Volley asks for the body, and getBytes() uses the
				// platform default charset.
				String paramsJson = GsonUtils.objectToJson(params);
				return paramsJson.getBytes();
			}
		};
		// Volley请求
		AppRequest.request(activity, request);
	}

	/**
	 * 上传文件
	 * 
	 * @param activity
	 * @param fileName
	 * @param datas
	 * @param handler
	 */
	private void uploadFile(final Activity activity, final String fileName, final byte[] datas, final Handler handler) {

		String url = "http://files.app.example/upload";
		String size = String.valueOf(datas == null ? 0 : datas.length);
		RequestParams params = new RequestParams();
		// The name returned by the init step identifies the upload. The whole array goes in this
		// one request from position 0, with size equal to its length.
		params.put("fileName", fileName);
		params.put("position", "0");
		params.put("data", new ByteArrayInputStream(datas));
		params.put("size", size);
		params.put("isDeal", "0");
		params.put("dealImgSize", "");

		AsyncHttpUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.d(activity, "上传文件结果：" + response);
				// An empty reply here only shows a toast, and the Handler receives no message.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(activity, R.string.response_exception);
				} else {
					String result = response.optString("result");
					// On success the server file name travels in msg.obj, so the caller can store
					// or display it.
					if (StringUtils.equals("1", result)) {
						Message msg = handler.obtainMessage();
						msg.what = UPLOAD_SUCCESS;
						msg.obj = fileName;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(UPLOAD_FAILURE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtils.d(activity, "上传文件结果：" + errorResponse);
				// Any HTTP or parse failure reported by the library ends in UPLOAD_FAILURE.
				handler.sendEmptyMessage(UPLOAD_FAILURE);
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void showProgressDialog(final Activity activity) {
		// The dialog is reused across calls until dismissProgress clears it, so it stays bound to
		// the Activity it was first built with.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
		}
		mProgressDialog.setMessage("正在上传文件...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog for
			// whichever Activity it is given then.
			mProgressDialog = null;
		}
	}

}
