/*
 * Shows the user's video-verification result. On start it posts the stored userid to the
 * "vedioCheck" endpoint. A status "1" reply sets the status label, loads a thumbnail sized to the
 * screen width and remembers the video path. The play button opens VideoPlayActivity with that
 * path only after it has been received, and the submit button reopens VideoAuthenActivity to
 * record again. Any other reply becomes a toast.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.ScreenUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.VideoAuthenBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频认证(已经通过)
 * 
 */
public class VideoAuthenPassActivity extends BaseActivity implements View.OnClickListener{

	private VideoAuthenPassActivity mActivity = this;
	private TextView videoStatusTv;
	private ImageView videoIv;
	/**
	 * Stays null until a successful status reply sets it; the play handler checks it before
	 * starting playback.
	 */
	private String videoUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_authen_pass);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		videoStatusTv = (TextView) findViewById(R.id.tv_video_status);
		videoIv = (ImageView) findViewById(R.id.iv_video);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.video_authen_pass_title);
		isCountPage = true;
		
		loadingVideoAuthenStatus();
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		
		findViewById(R.id.ibtn_video_play).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			startActivity(VideoAuthenActivity.class);
			break;
		case R.id.ibtn_video_play:
			// Clicks made before a successful reply, or when the server sent no path, do nothing.
			if(!StringUtils.isEmpty(videoUrl)) {
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", videoUrl);
				startActivity(VideoPlayActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载用户视频认证状态
	 */
	private void loadingVideoAuthenStatus() {
		showProgressDialog(this, null, "1");
		String absoluteUrl = AppRequest.getAbsoluteUrl("vedioCheck");
		StringRequest request = new StringRequest(Request.Method.POST, absoluteUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "视频认证状态：" + response);
				dismissProgress();
				
				Type type = new TypeToken<ResponseBean<VideoAuthenBean>>() {}.getType();
				ResponseBean<VideoAuthenBean> responseBean = GsonUtils.jsonToObject(response, type);
				
				// A null parse result falls to the failure branch, where its describe is taken as
				// empty, so the generic failure text is shown.
				if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
					// 获取请求成功
					VideoAuthenBean data = responseBean.getObj();
					// A success reply without data leaves the label, thumbnail and videoUrl
					// untouched, so the play button stays inert.
					if(data == null) {
						return;
					}
					
					String status = data.videostatus;
					// Values other than 1, 2 or 3 leave the label as it was laid out.
					if(!StringUtils.isEmpty(status)) {// status : 1已认证  2审核中  3认证失败
						if(StringUtils.equals("1", status)) {
							videoStatusTv.setText("视频认证【已认证】");
						}else if(StringUtils.equals("2", status)){
							videoStatusTv.setText("视频认证【审核中】");
						}else if(StringUtils.equals("3", status)){
							videoStatusTv.setText("视频认证【认证失败】");
						}
					}
					
					// The thumbnail width is the screen width minus padding_16 on each side; e.g.
					// a 1080 px screen with 48 px padding requests 1080 - 96 = 984 px.
					int canvasWidth = ScreenUtils.getScreenWidth(mActivity) - getResources().getDimensionPixelSize(R.dimen.padding_16) * 2;
					String url = MediaFilesUtil.getNetworkImageUrl(data.vedioicon, canvasWidth, "0");
					
					// The same default drawable is passed for all three fallback cases, so every
					// non-loaded state shows def_img.
					ImageLoaderUtils.getInstance(mActivity).displayBigImage(url, videoIv, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
					
					// Setting it enables the play handler.
					videoUrl = data.vediopath;
				} else {
					// 获取请求失败
					String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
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
				// Sent as null when no userId is stored.
				String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				return params;
			}
		};

		AppRequest.request(this, request);
	}
}
