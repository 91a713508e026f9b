/*
 * Loads the female user's guarantee gifts into a pull-to-refresh list, one page at a time, with a
 * Volley POST to "getGoodsByPage". Each request sends page and a pageSize of 10. Two flags record
 * whether the latest load came from a pull-down or a pull-up; both false means the first load.
 * Successful results go to the adapter, failures show the server's describe text, and a failed
 * pull-up steps page back.
 */
package com.talnotra.liwuyue.ui.activity.release;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.release.SaveGiftsAdapterW;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 女发布界面-保障礼列表
 */
public class SaveGiftsWActivity extends BaseActivity {

	protected static final String TAG = SaveGiftsWActivity.class
			.getSimpleName();
	
	private PullToRefreshListView mRefreshListView;
	private SaveGiftsAdapterW mAdapter = null;
	private TextView noDatasTv;
	
	/**
	 * One-based page number. getParams reads it when the request body is built.
	 */
	private int page = 1;
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	/**
	 * Same object as this, kept so the anonymous listeners below can pass the activity as a
	 * Context.
	 */
	private SaveGiftsWActivity mActivity = SaveGiftsWActivity.this;
	
	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity_1);
	}

	@Override
	protected void findViews() {
		super.findViews();
		noDatasTv = (TextView) findViewById(R.id.tv_no_datas);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.save_gift_title);
		isCountPage = true;
		
		//数据初始化
		loadingSaveGifts();
		
		// The "message" bundle goes unchanged to the list adapter, along with the fragment
		// manager.
		mBundle = getIntent().getBundleExtra("message");
		mAdapter = new SaveGiftsAdapterW(this, getSupportFragmentManager(), mBundle);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		doReturn();
		// BOTH enables both gestures, which OnRefreshListener2 reports as two separate callbacks.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down restarts from page 1 and marks the load as a refresh. The flags stay
				// set after the load ends, until the next gesture changes them.
				page = 1;
				isPullDownToRefresh = true;
				isPullUpToRefresh = false;
				loadingSaveGifts();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up asks for the next page; for example, after page 1 the request sends
				// page=2.
				page++;
				isPullDownToRefresh = false;
				isPullUpToRefresh = true;
				loadingSaveGifts();
			}

		});
	}
	
	/**
	 * Shows a progress dialog, then queues the request. All branching on the result happens in the
	 * callbacks, using the page number and flags as they are when the response arrives.
	 */
	private void loadingSaveGifts() {
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("getGoodsByPage");	
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "女用户-保障礼列表：" + response);
						// onRefreshComplete is called only when a pull gesture started the load.
						// The first load only dismisses the dialog.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						dismissProgress();
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mActivity, R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<MallGiftBean>>(){}.getType();
							ResponseBean<MallGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
							// A status of "1" means success; the gifts are in objlist, which may
							// be null or empty.
							if (StringUtils.equals(responseBean.getStatus(), "1")) {
								List<MallGiftBean> list = responseBean.getObjlist();
								if (list != null && !list.isEmpty()) {
									noDatasTv.setVisibility(View.GONE);
									// The first argument to appendToList is false only for a
									// pull-up, and true for pull-down and first loads.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, list);
									} else if (isPullUpToRefresh) {
										mAdapter.appendToList(false, list);
									} else {
										mAdapter.appendToList(true, list);
									}
								} else if (isPullDownToRefresh) {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(mActivity, R.string.response_no_datas);
								} else if (isPullUpToRefresh) {
									noDatasTv.setVisibility(View.GONE);
									ToastUtils.shortToast(mActivity, R.string.response_no_more_datas);
								} else {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
								}
							} else {
								// Uses the server's describe text when present, otherwise the
								// generic loading-failure string.
								String failDescribe = responseBean.getDescribe();
								ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						dismissProgress();
						// Only a pull-up steps back. For example, if page 3 fails, page returns to
						// 2, so the next pull-up asks for page 3 again.
						if (isPullUpToRefresh) {
							page--;
						}
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(page));
				params.put("pageSize", "10");
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}
}
