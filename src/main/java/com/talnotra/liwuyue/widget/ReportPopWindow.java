/*
 * A popup with Report and Cancel buttons that lets one user report another. showPopupWindow dims
 * the host activity's window to 0.4 alpha and opens the popup below an anchor view, and the
 * dismiss listener restores full alpha. Report posts both user ids to the "userReport" endpoint
 * through Volley and shows the result as a toast.
 */
package com.talnotra.liwuyue.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	//举报人userid
	private String fromUserId;
	// 被举报人userid
	private String toUserId;
	private CommonUtil mCommonUtil;
	
	public ReportPopWindow(Activity acitivity,String fromUserId,String toUserId) {
		super();
		this.mActivity=acitivity;
		this.fromUserId=fromUserId;
		this.toUserId=toUserId;
		mCommonUtil=CommonUtil.getInstance(mActivity);
		initPopWindow();
	}
	
	@SuppressLint("InflateParams")
	private void initPopWindow(){
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_popup_window, null);
		contentView.findViewById(R.id.btn_report).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		setContentView(contentView);
		// The width is a fixed 120 px, and the height wraps the inflated layout.
		setWidth(120);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);//获取焦点
		setOutsideTouchable(true);//设置可触摸
		update();      
		// A fully transparent background leaves only the inflated layout visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);    
        this.setBackgroundDrawable(dw);
        // Alpha is restored on every dismissal, whether it comes from a button, an outside touch
        // or back.
        this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				 WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				 lp.alpha = 1f;
				 mActivity.getWindow().setAttributes(lp);
			}
		});
        this.setAnimationStyle(R.style.PopupWindowAnimation);
	}
	
	public void showPopupWindow(View view){
		if(!isShowing()){
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = 0.4f;
			mActivity.getWindow().setAttributes(lp);
			// The x offset is half the anchor's layout width: a width of 200 gives 100 px right
			// and 20 px down. MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1, because of
			// integer division.
			showAsDropDown(view,view.getLayoutParams().width/2,20 );
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if(isShowing()){
				dismiss();
			}
			break;
		case R.id.btn_report:
			// The request is only queued, so the popup closes at once and the result arrives later
			// as a toast.
			doReportUser();
			
			if(isShowing()){
				dismiss();
			}
			break;	
		default:
			break;
		}
		
	}
	
	/**
	 * 举报用户
	 */
	private void doReportUser(){
		// The progress dialog is dismissed in both the success and the error listener.
		mCommonUtil.showProgressDialog(null, "0");
		String url = AppRequest.getAbsoluteUrl("userReport");
		Map<String, String> params = new HashMap<String, String>();
		params.put("fromuserid", fromUserId);
		params.put("touserid", toUserId);
		// The request sends an empty reason, type "0" and no activity or image id.
		params.put("reason", "");
		params.put("type", "0");
		params.put("activityid", "");
		params.put("userimageid", "");
		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(mActivity, "举报用户"+response);
						mCommonUtil.dismissProgress();
						// Status "1" means success. Any other status shows the server's "describe"
						// text, or a fixed failure message if that is empty. A null or empty
						// response shows the generic response_exception string.
						if (response != null && response.length() != 0) {
							if (StringUtils.equals(response.optString("status"), "1")) {
								 ToastUtils.shortToast(mActivity,"举报用户成功！");
							} else {
								String failDescribe = response.optString("describe");
								ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "举报用户失败！":failDescribe);
							}
						} else {
							ToastUtils.shortToast(mActivity,R.string.response_exception);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCommonUtil.dismissProgress();
						// Errors are shown only when the host activity is a BaseActivity;
						// otherwise the failure just closes the progress dialog.
						if(mActivity instanceof BaseActivity){
							((BaseActivity)mActivity).showError(error);
						}
					}
				});
		AppRequest.request(mActivity, request);
	}

}
