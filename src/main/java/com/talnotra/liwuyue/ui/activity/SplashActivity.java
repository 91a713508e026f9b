/*
 * Runs the startup screen. It starts location tracking, and when a user ID is stored it uploads
 * each location fix to the server. Roughly every tenth launch it refreshes the cached province and
 * city data. On first use it opens the guide. Otherwise it asks the server whether base data
 * changed; if so, it shows a server-supplied background image before moving on. Navigation always
 * ends in forward, which picks the main or registration screen by whether a user ID is stored and
 * then finishes this activity.
 */
package com.talnotra.liwuyue.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity1;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	protected static final String TAG = SplashActivity.class.getSimpleName();
	
	/**	闪频页面背景**/
	private ImageView splashBgIv;
	
	/**	是否首次使用**/
	private boolean isFirstUse;
	/**
	 * Created in onCreate; stopped in onStop and again in onDestroy, where it is also cleared.
	 */
	private LocationUtil mLocationUtil;
	private BDLocationListener bdLocationListener;
	private String userId;
	private SplashActivity mActivity = this;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored user ID marks a logged-in user; it selects the location mode here and the
        // target screen in forward.
        userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
        bdLocationListener = new MyBDListener();
        
        // Only a logged-in user gets MyBDListener, so updateCoords is only reached when userId is
        // non-empty.
        if(!StringUtils.isEmpty(userId)) {
        	mLocationUtil = new LocationUtil(this.getApplicationContext(),bdLocationListener);
        }else {
        	mLocationUtil = new LocationUtil(this.getApplicationContext());
		}
        mLocationUtil.startLocation();
        
        
    	MobclickAgent.openActivityDurationTrack(false);
    	
    	/**	首次、本地无数据或每10次请求一次省市地址*/
		int requestCount = SharedPrefsUtil.getInstance(this).getInt("provinceCityCount", 0);
		//	记录请求次数
		SharedPrefsUtil.getInstance(getApplicationContext()).setInt("provinceCityCount", requestCount + 1);
		LogUtils.d(this, "\u5df2\u8bf7\u6c42\u7701\u5e02\u6570\u636e\u7684\u6b21\u6570\uff1a" + requestCount);
		
		String content = FileUtils.readFromFile(this, "address.txt");
		// The counter is stored as count + 1 before this check, and a successful reply resets it
		// to 1. From that reset, launches read 1 to 9 and skip, and the launch that reads 10
		// fetches again. A count of 0 or an empty address.txt also forces a fetch.
		if(requestCount == 0 || StringUtils.isEmpty(content) || requestCount % 10 == 0) {
			loadingAddress();
		}
		
		
		//检测是否是第一次使用
		isFirstUse = SharedPrefsUtil.getInstance(this).getBoolean("firstUse", true);
				
		// On first use no splash layout is set and checkChanges is not called; the guide screen
		// takes over.
		if(isFirstUse) {
			startActivity(GuideActivity.class);
			finish();
		}else {
			checkChanges();
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		
		// The background view is looked up only when not on first use.
		if(!isFirstUse) {
			splashBgIv = (ImageView) findViewById(R.id.iv_splash_bg);
		}
	}
	
	
	@Override
	protected void initDatas() {
		super.initDatas();
		isCountPage = true;
	}

	
	@Override
	protected void setListeners() {
		super.setListeners();
	}
	
	
	//	向服务器更新经纬度
	private void updateCoords() {
		// Sends the coordinates that MyBDListener stored in LocationUtil's static fields just
		// before calling this.
		final String url = AppRequest.getAbsoluteUrl("updateCoords");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("longitude", String.valueOf(LocationUtil.longitude));
		params.put("latitude", String.valueOf(LocationUtil.latitude));
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "\u4e0a\u4f20\u7ecf\u7eac\u5ea6\uff1a" + response.toString());
				
				if(response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}else {
					if(StringUtils.equals(response.optString("status"), "1")) {
						Log.d(TAG, "\u4f4d\u7f6e\u4e0a\u4f20\u6210\u529f");
					}else {
						Log.d(TAG, "\u4f4d\u7f6e\u4e0a\u4f20\u5931\u8d25");
					}
				}
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, error.toString());
			}
		});
		
		AppRequest.request(this, request);
	}
	
	
	private void checkChanges() {
		/**	检查服务器基础数据是否有更新*/
		Map<String, String> params = new HashMap<String, String>();
		params.put("datatype", "1,2");
		params.put("version", "1,1");
		params.put("system", "android");
		
		final String url = AppRequest.getAbsoluteUrl("checkBaseChange");
		
		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "\u66f4\u65b0\u57fa\u7840\u6570\u636e" + response);
				
				if(response == null || response.length() == 0) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				}else {
					String isChange = response.optString("isChange");
					
					// Either branch sets the splash layout only now, after the reply. With a
					// change, forward is deferred until the background image request finishes.
					if(StringUtils.equals("true", isChange)) {
						setContentView(R.layout.splash);	//	初始化闪屏页面
						loadingBgImage();
					}else {
						setContentView(R.layout.splash);	//	初始化闪屏页面
						/**	0.5秒后跳转页面*/
						Handler handler = new Handler();
						// Keeps the splash visible for 500 ms before navigating.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								forward();
							}
						}, 500L);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed check still navigates, so startup goes on without the server.
				showError(error);
				forward();
			}
		});
		
		AppRequest.request(mActivity, request);
	}
	
	
	private void loadingAddress() {
		final String url = AppRequest.getAbsoluteUrl("getPlace");
		
		// Volley's StringRequest with no method argument issues a GET.
		StringRequest request = new StringRequest(url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				LogUtils.d(SplashActivity.this,"\u7701\u5e02\u6570\u636e\uff1a" + response);
				
				if(StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}else {
					// The counter is reset to 1 for any non-empty reply, even one that fails to
					// parse or lacks status "1".
					try {
						/** 重置请求次数*/
						SharedPrefsUtil.getInstance(getApplicationContext()).setInt("provinceCityCount", 1);
						
						JSONObject jsonObject = new JSONObject(response);
						if(StringUtils.equals(jsonObject.optString("status"), "1")) {
							// Only a reply with status "1" replaces the cached address.txt.
							FileUtils.writeToFile(getApplicationContext(), "address.txt", response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	
	
	private void forward() {
		// Finishing afterwards removes the splash from the back stack.
		if(!StringUtils.isEmpty(userId)) {
			startActivity(MainActivity.class);
		}else {
			startActivity(RegisterActivity1.class);
		}
		finish();
	}
	
	//	从服务器读取背景图片
	private void loadingBgImage() {
		// Shown before the request and dismissed in both the success and error callbacks.
		showProgressDialog(mActivity, "\u6b63\u5728\u521d\u59cb\u5316...", null);
		final String url =  AppRequest.getAbsoluteUrl("getLeadpage");
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "\u95ea\u9891\u9875\u9762\u56fe\u7247" + response);
				
				dismissProgress();
				if(response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
				}else {
					JSONObject jsonObject = response.optJSONObject("obj");
					if(jsonObject != null) {
						String imgUrl = MediaFilesUtil.getNetworkImageUrl(jsonObject.optString("loadimage"));
						ImageLoaderUtils.getInstance(mActivity).displayBigImage(imgUrl, splashBgIv, 0, 0,0);
					}
				}
				
				// Navigates 500 ms after any non-null reply, whether or not an image was found.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						forward();
					}
				}, 500L);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
				forward();
			}
		});
		AppRequest.request(mActivity, request);
	}
	
	/**
	 * Writes each fix into LocationUtil's static fields, which updateCoords then reads; null fixes
	 * are ignored.
	 */
	private class MyBDListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null) {
				LocationUtil.longitude = location.getLongitude();
				LocationUtil.latitude = location.getLatitude();
				
				updateCoords();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Location updates stop when the splash leaves the screen, even before it is destroyed.
		if(mLocationUtil != null) {
			mLocationUtil.stopLocation();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mLocationUtil != null) {
			mLocationUtil.stopLocation();
			mLocationUtil = null;
		}
	}
}
