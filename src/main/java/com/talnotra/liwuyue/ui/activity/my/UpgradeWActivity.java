/*
 * Shows the membership grades an ordinary user can upgrade to. Loading is a two-step chain:
 * getUserInfo posts the stored user id, and only when the server answers status "1" with a user
 * object does queryUserGradeList post the stored sex and append the returned grades to mAdapter,
 * which feeds the list view. Each step shows a progress dialog and dismisses it on any reply.
 * Empty bodies, failed statuses and network errors end the chain with a toast. The public dialog
 * methods let other code prompt for profile completion, a time purchase or a top-up.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import com.talnotra.liwuyue.adapter.my.UpgradeWAdapter;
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
 * 普通用户升级
 * 
 */
public class UpgradeWActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context, since inside them
	 * this refers to the listener.
	 */
	protected UpgradeWActivity mActivity = this;
	private ListView gradesLv;

	/**
	 * Holds the grade rows; this class only appends to it, so each successful grade query extends
	 * the list.
	 */
	private UpgradeWAdapter mAdapter;
	
	/**
	 * Used as the fragment tag for every dialog shown from this screen.
	 */
	private static final String TAG = UpgradeWActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upgrade);
	}

	@Override
	protected void findViews() {
		super.findViews();
		// Must run before initDatas, which attaches the adapter to this list.
		gradesLv = (ListView) findViewById(R.id.lv_grades);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.upgrade_title);
		isCountPage = true;
		
		// Only starts the request chain; the replies come back later through Volley callbacks, so
		// the adapter created below exists before any grades are appended.
		getUserInfo();
		mAdapter = new UpgradeWAdapter(this);
		gradesLv.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
	}
	
	/**
	 * 获取用户详情信息
	 */
	private void getUserInfo() {
		// Opened here and dismissed at the start of both callbacks, so a reply of any kind closes
		// it.
		showProgressDialog(this, null, "1");
		String absoluteUrl = AppRequest.getAbsoluteUrl("userInfo");
		StringRequest request = new StringRequest(Request.Method.POST, absoluteUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "用户详情：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
					}.getType();
					// Parses the JSON into a ResponseBean whose obj field holds a single
					// UserInfoBean.
					ResponseBean<UserInfoBean> response2 = GsonUtils.jsonToObject(response, type);
					if (StringUtils.equals(response2.getStatus(), "1")) {
						// 获取请求成功
						
						UserInfoBean userInfoBean = response2.getObj();
						// The user object is only checked for presence and none of its fields are
						// read; it just gates loading the grade list.
						if(userInfoBean == null) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						}else {
							queryUserGradeList();
						}
					} else {
						// 获取请求失败
						String failDescribe = response2.getDescribe();
						// Prefers the server's describe text, and falls back to the generic
						// loading-failure string when it is empty.
						ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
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
				// Read at send time; if no userId is stored, the null default is put into the
				// parameters.
				String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("searchtype", "P");// 搜索类型，P个人(自身)
				return params;
			}
		};

		AppRequest.request(this, request);
	}

	/**
	 * 查询升级列表
	 */
	private void queryUserGradeList() {
		// A second progress dialog covers the grade request, which starts only after the user-info
		// step succeeds.
		showProgressDialog(this, null, "1");
		String absoluteUrl = AppRequest.getAbsoluteUrl("searchUserTypeSj");
		StringRequest request = new StringRequest(Request.Method.POST, absoluteUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "女用户升级：" + response);
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					Type type = new TypeToken<ResponseBean<UserGradeBean>>() {
					}.getType();
					ResponseBean<UserGradeBean> response2 = GsonUtils.jsonToObject(response, type);
					if (StringUtils.equals(response2.getStatus(), "1")) {
						// 获取请求成功
						List<UserGradeBean> objlist = response2.getObjlist();
						// A missing list and an empty list are handled the same way: a no-data
						// toast and nothing appended.
						if(objlist == null || objlist.isEmpty()) {
							ToastUtils.shortToast(mActivity, R.string.response_no_datas);
						}else {
							mAdapter.appendToList(objlist);
						}
					} else {
						// 获取请求失败
						String failDescribe = response2.getDescribe();
						ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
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
				// Defaults to "1" when no sex has been stored, so the request always carries a sex
				// value.
				String sex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "1");
				Map<String, String> params = new HashMap<String, String>();
				params.put("sex", sex);
				return params;
			}
		};

		AppRequest.request(this, request);
	}
	
	/**
	 * 弹出完善资料提示框
	 */
	public void showPerfectDataDialog() {
		// Cancel only closes the dialog; confirm opens PerfectInfoWActivity and finishes this
		// screen, so back does not return to the upgrade page.
		final CommonDialog3 dialog = CommonDialog3.newInstance("", "完善个人资料后即可升级为正式会员，是否去完善？", "取消", "立即前往");
		dialog.show(getSupportFragmentManager(), TAG);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PerfectInfoWActivity.class);
				finish();
			}
		});
	}

	public void showBuyTimeDialog(UserGradeBean data) {
		// The chosen grade row is handed to BuyTimeDialog together with this activity.
		BuyTimeDialog buyTimeDialog = BuyTimeDialog.newInstance(this, data);
		buyTimeDialog.show(getSupportFragmentManager(), TAG);
	}
	
	public void showRechargeDialog(String myGold) {
		// The balance string is inserted as given, e.g. myGold "30" produces a message that the
		// current gold is 30 and is not enough.
		final CommonDialog3 dialog = CommonDialog3.newInstance("", "您的当前金币为" + myGold + "金币\n数量不足，请立即充值！", "取消", "立即充值");
		dialog.show(getSupportFragmentManager(), TAG);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ChooseMoneyActivity without finishing this activity, so the user can come
				// back to the grade list after recharging.
				startActivity(ChooseMoneyActivity.class);
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
