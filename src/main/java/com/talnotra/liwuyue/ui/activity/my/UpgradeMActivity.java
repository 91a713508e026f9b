/*
 * Shows the membership grade list by chaining two POST requests. initDatas calls getUserInfo,
 * which sends the stored user id. Only when that reply has status "1" and a non-null user object
 * does it call queryUserGradeList, which sends the stored sex and appends the returned grades to
 * mAdapter. Each request shows a progress dialog and dismisses it on both success and error. The
 * public dialog helpers and setLevelFunctionDes are for callers outside this class. They open the
 * profile-completion, buy-time and recharge dialogs, and fill a LinearLayout with one
 * icon-prefixed line per privilege string.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.my.UpgradeMAdapter;
import com.talnotra.liwuyue.bean.my.UserGradeBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.BuyTimeDialog;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：VIP专区、升级会员<br>
 */
public class UpgradeMActivity extends BaseActivity {
	/** 打印日志标识 */
	private static final String TAG = UpgradeMActivity.class.getSimpleName();
	
	private ListView mGradesLv;
	
	private UpgradeMAdapter mAdapter;
	
	/**
	 * Gives a handle on the activity inside anonymous listeners, where `this` would refer to the
	 * listener.
	 */
	protected UpgradeMActivity mActivity = this;
	
/*
 * 生命周期
 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upgrade);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		mGradesLv = (ListView) findViewById(R.id.lv_grades);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();		 
		
		setCurrentTitle(R.string.upgrade_title);
		isCountPage = true;
		
		// The request is asynchronous and Volley delivers replies on the main thread after
		// initDatas returns, so mAdapter is already assigned when the grade list callback appends
		// to it.
		getUserInfo();
		
		mAdapter = new UpgradeMAdapter(this);
		mGradesLv.setAdapter(mAdapter);
		
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
	}	
	
/*
 * 其他方法
 */
	
	/**
	 * 设置等级特权描述
	 * @param context
	 * @param datas
	 * @param targetLayout
	 * @param leftResId
	 */
	public static void setLevelFunctionDes(Context context, String[] datas, LinearLayout targetLayout, final int leftResId){
		// Clearing first lets the same layout be refilled on repeated calls without stacking
		// duplicate rows.
		if(targetLayout.getChildCount() > 0){
			targetLayout.removeAllViews();
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object, with a 4-pixel bottom margin, is shared by every row added below.
		layoutParams.setMargins(0, 0, 0, 4);
		for(int i = 0;i < datas.length;i++){
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, 0, 0);
			textView.setTextColor(context.getResources().getColor(R.color.text_black_66));
			// The leading space separates the text from the left drawable; an empty datas array
			// leaves the layout empty.
			textView.setText(" " + datas[i]);
			targetLayout.addView(textView);
		}
	}
	
	/**
	 * 查询用户基本信息，成功后获取等级列表
	 */
	private void getUserInfo(){
		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "用户详情："+response);
						dismissProgress();
						// An empty body produces a toast and no further request, so the grade list
						// is never loaded.
						if(StringUtils.isEmpty(response)){
							ToastUtils.shortToast(mActivity, R.string.response_exception);
							return;
						}
						Type type = new TypeToken<ResponseBean<UserInfoBean>>(){}.getType();
						ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
						// Only status "1" counts as success; otherwise the server's describe text
						// is shown, or a default string when it is empty.
						if(StringUtils.equals(responseBean.getStatus(), "1")){
							UserInfoBean userInfoBean = responseBean.getObj();
							if(userInfoBean == null){
								ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							}else{
								// The grade list is requested only after user info loads
								// successfully.
								queryUserGradeList();
							}
						}else{
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Dismissing on the error path too keeps a failed request from leaving the
						// progress dialog on screen.
						dismissProgress();
						showError(error);
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The value is null when no "userId" has been stored.
				map.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
				map.put("searchtype", "P");
				return map;
			}
		};
		//加入请求队列
		AppRequest.request(this, stringRequest);
	}
	
	/**
	 * 获取会员等级列表
	 */
	private void queryUserGradeList(){
		showProgressDialog(this, null, "1");
		
		String url = AppRequest.getAbsoluteUrl("searchUserTypeSj");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "男会员等级列表："+response);
						dismissProgress();
						if(StringUtils.isEmpty(response)){
							ToastUtils.shortToast(mActivity, R.string.response_exception);
							return;
						}
						Type type = new TypeToken<ResponseBean<UserGradeBean>>(){}.getType();
						ResponseBean<UserGradeBean> responseBean = GsonUtils.jsonToObject(response, type);
						if(StringUtils.equals(responseBean.getStatus(), "1")){
							List<UserGradeBean> list = responseBean.getObjlist();
							// A null or empty list shows a toast and leaves the adapter unchanged.
							if(list == null || list.isEmpty()){
								ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							}else{
								// Rows are appended rather than replaced, so each successful call
								// adds to what is already listed.
								mAdapter.appendToList(list);
							}
						}else{
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showError(error);
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					// Falls back to "0" when no sex has been stored.
					String sex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("sex", sex);//0：男会员 1：女会员
					return map;
			}
		};
		//加入请求队列
		AppRequest.request(this, stringRequest);
	}
	
	/**
	 * 显示完善资料对话框
	 */
	public void showPerfectDataDialog(){
		final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "完善个人资料后即可升级为正式会员，是否去完善？", "取消", "立即前往");
		commonDialog3.show(getSupportFragmentManager(), TAG);
		commonDialog3.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() removes this screen, so going back from the profile page does not
				// return here.
				startActivity(PerfectInfoMActivity.class);
				finish();
			}
		});
		commonDialog3.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog3.dismiss();
			}
		});
	}	
	
	/**
	 * 选择等级
	 */
	public void showBuyTimeDialog(UserGradeBean userGradeBean){
		// The dialog receives this activity and the chosen grade, and is shown under TAG.
		BuyTimeDialog buyTimeDialog = BuyTimeDialog.newInstance(this, userGradeBean);
	    buyTimeDialog.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * 显示充值对话框
	 * @param myGold
	 */
	public void showRechargeDialog(String myGold){
		final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "您的当前金币为"+myGold+"金币\n数量不足，请立即充值！", "取消", "立即充值");
        commonDialog3.show(getSupportFragmentManager(), TAG);
        commonDialog3.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog3.dismiss();
			}
		});
        // The confirm path starts ChooseMoneyActivity but does not dismiss the dialog or finish
        // this activity.
        commonDialog3.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ChooseMoneyActivity.class);
			}
		});
	}
	
}
