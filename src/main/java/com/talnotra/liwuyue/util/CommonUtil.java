/*
 * Groups helpers around one Context: a progress dialog made per instance, and POST requests that
 * fetch the user profile, fetch and store a RongCloud token, upload Baidu push device ids, and
 * resolve chat user info. getInstance returns a new object on each call, so the dialog and the
 * lock in queryUserInfoById belong to that object alone. Most requests treat status "1" as success
 * and toast the server's describe text, or a default, on any other status. Kept results go to
 * SharedPrefsUtil or, through DBUtil, the local database. queryUserInfoById reads the database
 * first and, on a miss, calls getPersonForRongCloud, whose response writes the row and refreshes
 * RongIM's cache.
 */
package com.talnotra.liwuyue.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.webkit.URLUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.ErrorUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.bean.news.RongUserInfoBean;
import com.talnotra.liwuyue.dao.RCUserInfo;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil {
	
	private Context mContext;
	/**
	 * Created in the constructor and set to null once dismissProgress's delayed task runs; after
	 * that, showProgressDialog on this instance finds null and shows nothing.
	 */
	private ProgressDialog mProgressDialog;
	
	private CommonUtil(Context context) {
		mContext = context;
		mProgressDialog = getProgressDialog();
	}
	
	/**
	 * CommonUtil工具类实例
	 * 
	 * @param context 活动
	 * @return CommonUtil工具类实例
	 */
	public static CommonUtil getInstance(Context context) {
		// Returns a new instance with its own dialog on every call; nothing is shared between
		// callers.
		return new CommonUtil(context);
	}
	
	public ProgressDialog getProgressDialog() {
		// Cancelable with the back key but not by a touch outside the dialog.
		ProgressDialog progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return progressDialog;
	}
	
	/**
	 * 展示ProgressDialog
	 */
	@SuppressLint("InlinedApi")
	public void showProgressDialog(String msg, String type) {
		// An empty msg is replaced according to type: "0" gives the upload text and "1" the
		// loading text. Any other type leaves msg as given.
		if (StringUtils.isEmpty(msg)) {
			if (StringUtils.equals("0", type)) {
				msg = mContext.getString(R.string.common_pd_upload);
			} else if (StringUtils.equals("1", type)) {
				msg = mContext.getString(R.string.common_pd_loading);
			}
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
			// A call made while the dialog is already showing only updates its text.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
	
	/**
	 * 解散ProgressDialog
	 */
	public void dismissProgress() {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		};
		// Dismissal runs 500 ms later; clearing the field there makes further dismiss calls do
		// nothing.
		handler.postDelayed(runnable, 500);
	}
	
	public void getUserInfo() {
		String url = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mContext, "用户详情：" + response);
						
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mContext, R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<UserInfoBean>>() {}.getType();
							ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
							
							// On status "1" the user bean is stored through SharedPrefsUtil; a
							// success with no obj only shows the no-data toast.
							if (StringUtils.equals(responseBean.getStatus(), "1")) {
								UserInfoBean userInfoBean = responseBean.getObj();
								if (userInfoBean == null) {
									ToastUtils.shortToast(mContext, R.string.response_no_datas);
								} else {
									SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil.getInstance(mContext);
									sharedPrefsUtil.setUserBean(userInfoBean);
								}
							} else {
								String failDescribe = responseBean.getDescribe();
								ToastUtils.shortToast(mContext, StringUtils.isEmpty(failDescribe) ? mContext.getString(R.string.response_loading_failure) : failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.shortToast(mContext, ErrorUtils.getMessage(error));
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				// A missing userId is sent as an empty string here; searchtype is fixed to "P".
				params.put("userid", SharedPrefsUtil.getInstance(mContext).getString("userId", ""));
				params.put("searchtype", "P");
				
				return params;
			}
		};
		AppRequest.request(mContext, stringRequest);
	}
	
	/**
	 * 获取Token
	 */
	public void getTokenForRongCloud(String userId) {
		String url = AppRequest.getAbsoluteUrl("getToken");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		MapRequest request = new MapRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 不记录响应内容，其中包含Token
						LogUtils.d(mContext, "获取Token：" + response.optString("status"));
						
						// An empty JSON object counts as a bad response; a success without obj
						// stores nothing.
						if (response == null || response.length() == 0) {
							ToastUtils.shortToast(mContext, R.string.response_exception);
						} else {
							// 解析Json
							String status = response.optString("status");
							if (StringUtils.equals(status, "1")) {
								JSONObject obj = response.optJSONObject("obj");
								if (obj != null) {
									String token = obj.optString("token");
									// The token is kept in SharedPrefsUtil under the
									// rongCloudToken key.
									SharedPrefsUtil.getInstance(mContext).setString("rongCloudToken", token);
								}
							} else {
								String failDescribe = response.optString("describe");
								ToastUtils.shortToast(mContext, StringUtils.isEmpty(failDescribe) ? mContext.getString(R.string.response_loading_failure) : failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are toasted only when the context is a BaseActivity; with
						// any other context they are dropped without notice.
						if (mContext instanceof BaseActivity) {
							ToastUtils.shortToast(mContext, ErrorUtils.getMessage(error));
						}
					}
				});
		AppRequest.request(mContext, request);
	}
	
	/**
	 * 上传百度云推送需要的数据
	 */
	public void uploadForBaiduPush(String baiduUserId, String channelId) {
		String url = AppRequest.getAbsoluteUrl("upDeviceInfo");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", SharedPrefsUtil.getInstance(mContext).getString("userId", null));
		params.put("baiduuserid", baiduUserId);
		params.put("channelid", channelId);
		// devicetype is fixed to "0"; userid comes from prefs with null as the fallback.
		params.put("devicetype", "0");
		MapRequest request = new MapRequest(Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(mContext, "上传百度云推送需要的数据：" + response);
						
						if (response == null || response.length() == 0) {
							ToastUtils.shortToast(mContext, R.string.response_exception);
						} else {
							// 解析Json
							String status = response.optString("status");
							// Only success is logged; a status other than "1" gives no toast,
							// unlike the other requests here.
							if (StringUtils.equals(status, "1")) {
								LogUtils.d(mContext, "上传百度云推送需要的数据成功！！！");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.shortToast(mContext, ErrorUtils.getMessage(error));
					}
				});
		AppRequest.request(mContext, request);
	}
	
	/**
	 * 返回用户的参数
	 * 
	 * @param userId 用户id
	 * @return 用户信息，查不到时为null
	 */
	public UserInfo queryUserInfoById(String userId) {
		UserInfo userInfo = null;
		// Locks this instance only; getInstance makes a new object per call, so callers holding
		// separate instances are not serialized.
		synchronized(this) {
			RCUserInfo rcUserInfo = DBUtil.getInstance().queryUserInfoFromRcUserInfo(userId);
			LogUtils.d(mContext, "1-rcUserInfo=" + rcUserInfo);
			if (rcUserInfo != null) {
				// The portrait URI is parsed only if URLUtil accepts it as a URL; otherwise the
				// UserInfo carries a null portrait.
				userInfo = new UserInfo(String.valueOf(rcUserInfo.getUserId()), rcUserInfo.getUserName(), URLUtil.isValidUrl(rcUserInfo.getPortraitUri()) ? Uri.parse(rcUserInfo.getPortraitUri()) : null);
			} else {
				// The row is written in getPersonForRongCloud's response listener, which Volley
				// delivers once the request completes. RongIM's cache is refreshed there as well,
				// so a null returned here can still be followed by a cache update.
				getPersonForRongCloud(userId);
				rcUserInfo = DBUtil.getInstance().queryUserInfoFromRcUserInfo(userId);
				LogUtils.d(mContext, "2-rcUserInfo=" + rcUserInfo);
				if (rcUserInfo != null) {
					userInfo = new UserInfo(String.valueOf(rcUserInfo.getUserId()), rcUserInfo.getUserName(), URLUtil.isValidUrl(rcUserInfo.getPortraitUri()) ? Uri.parse(rcUserInfo.getPortraitUri()) : null);
				}
			}
		}
			 
		return userInfo;
	}
	
    /**
     * 融云即时通讯联系人信息
     * 
     * @param userId 用户id
     */
    private void getPersonForRongCloud(final String userId) {
    	// Filled and inserted only on a successful response with an obj; status is stored as "0"
    	// and insertTime as the current time.
    	final RCUserInfo rcUserInfo = new RCUserInfo();
    	String url = AppRequest.getAbsoluteUrl("userTalkInfo");
    	StringRequest stringRequest = new StringRequest(Method.POST, url, 
    			new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mContext, "融云即时通讯联系人信息：" + response);
						
						Type type = new TypeToken<ResponseBean<RongUserInfoBean>>() {}.getType();
						ResponseBean<RongUserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
						
						// A null bean ends here with the exception toast, before any status is
						// read.
						if (responseBean == null) {
							ToastUtils.shortToast(mContext, R.string.response_exception);
							return;
						}
						
						if (StringUtils.equals(responseBean.getStatus(), "1")) {
							RongUserInfoBean obj = responseBean.getObj();
							if (obj != null) {
								// Without a headicon, headUrl stays empty and is stored that way;
								// otherwise MediaFilesUtil builds it from isvirtual and headicon.
								String headUrl = "";
								if (!StringUtils.isEmpty(obj.headicon)) {
									headUrl = MediaFilesUtil.getNetworkImageUrl(obj.isvirtual, obj.headicon);
								}
								rcUserInfo.setUserId(obj.userid);
								rcUserInfo.setUserName(obj.nickname);
								rcUserInfo.setPortraitUri(headUrl);
								rcUserInfo.setStatus("0");
								rcUserInfo.setInsertTime(new Date());
								
								// The database row is written before RongIM's cache is refreshed,
								// so a later queryUserInfoById finds it on its first lookup.
								DBUtil.getInstance().insertRcUserInfo(rcUserInfo);
								
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(rcUserInfo.getUserId()), rcUserInfo.getUserName(), URLUtil.isValidUrl(rcUserInfo.getPortraitUri()) ? Uri.parse(rcUserInfo.getPortraitUri()) : null));
							}
						} else {
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(mContext, StringUtils.isEmpty(failDescribe) ? mContext.getString(R.string.response_loading_failure) : failDescribe);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.shortToast(mContext, ErrorUtils.getMessage(error));
					}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("userid", userId);
				
				return params;
			}
		};
		AppRequest.request(mContext, stringRequest);
    }
 	
}
