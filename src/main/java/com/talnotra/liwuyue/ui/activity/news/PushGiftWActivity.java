/*
 * Lists gifts the signed-in user has received and may answer by sending a gift, loaded from
 * getUserGiveGoods ten at a time into a pull-to-refresh list. One loader serves the first load,
 * pull-down, pull-up and a code-100 message on mHandler, which is passed to the list adapter. Each
 * trigger first sets the shared page number and the two pull flags. The Volley callbacks then read
 * these fields to pick between replacing and extending the list, to choose the toast, and to
 * decide whether to stop the refresh header. This request differs from the confirmation list in
 * its isgive and querytype values.
 */
package com.talnotra.liwuyue.ui.activity.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnotra.liwuyue.adapter.news.PushGiftsWAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我收到等待我送礼物的列表
 * 
 */
public class PushGiftWActivity extends BaseActivity {

	protected static final String TAG = PushGiftWActivity.class
			.getSimpleName();

	private TextView noDatasTv;
	private PullToRefreshListView mRefreshListView;

	private PushGiftsWAdapter mAdapter = null;
	/**
	 * Page numbers start at 1. Pull-up adds 1, and pull-down or the handler reload sets it back to
	 * 1.
	 */
	private int page = 1;
	/**
	 * Both flags false marks the first load or a handler reload. Only one flag is true during a
	 * gesture.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	private PushGiftWActivity mActivity = this;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other code is ignored. The reload starts again from page 1 and clears the pull
			// flags, so the whole list is replaced.
			if(msg.what == 100) {
				/* 送礼物成功后刷新当前界面 */
				page = 1;
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				loadMyReceiveGifts();
			}
		};
	};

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
		setCurrentTitle(R.string.push_gift_w_title);
		isCountPage = true;
		/* 加载数据 */
		loadMyReceiveGifts();
		// The adapter is created after the first request has been queued. The response callback
		// uses it, and Volley delivers that callback later on the main thread.
		mAdapter = new PushGiftsWAdapter(this, getSupportFragmentManager(), mHandler);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		// With BOTH mode, pulling down calls onPullDownToRefresh and pulling up calls
		// onPullUpToRefresh.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						/* 下拉刷新 */
						page = 1;
						isPullDownToRefresh = true;
						isPullUpToRefresh = false;
						loadMyReceiveGifts();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with page 1 on screen, a pull-up requests page 2.
						page++;
						isPullDownToRefresh = false;
						isPullUpToRefresh = true;
						loadMyReceiveGifts();
					}
				});
	}

	/**
	 * 加载我的待接收礼物
	 */
	private void loadMyReceiveGifts() {
		showProgressDialog(this, null, "1");
		String tag = AppRequest.getAbsoluteUrl("getUserGiveGoods");
		StringRequest sr = new StringRequest(Request.Method.POST, tag,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "我的待接收礼物：" + response);
						dismissProgress();
						// Only gesture-started loads have a running refresh header to end.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						// TypeToken carries the full generic type through to Gson, which erasure
						// would otherwise lose.
						Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {}
								.getType();
						ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils
								.jsonToObject(response, type);
						// Status "1" means success. Otherwise the server's describe text is
						// toasted, or the generic failure string when that text is empty.
						if (StringUtils.equals(responseBean.getStatus(), "1")) {
							List<SendOrReceiveGiftBean> list = responseBean
									.getObjlist();
							/* 如果数据为空 */
							if (list == null || list.isEmpty()) {
								// An empty result on pull-down or on the first load passes true
								// and shows the empty-state text. Pull-up keeps the current rows.
								if (isPullDownToRefresh) {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(mActivity,
											R.string.response_no_datas);
								} else if (isPullUpToRefresh) {
									// Undoes the increment, so the next pull-up asks for the same
									// page again. Example: an empty page 3 sets page back to 2,
									// and the next pull-up requests 3.
									page--;
									noDatasTv.setVisibility(View.GONE);
									ToastUtils.shortToast(mActivity,
											R.string.response_no_more_datas);
								} else {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
								}
								return;
							}
							noDatasTv.setVisibility(View.GONE);
							// Every load except a pull-up passes true, and a pull-up passes false.
							if (isPullDownToRefresh) {
								mAdapter.appendToList(true, list);
							} else if (isPullUpToRefresh) {
								mAdapter.appendToList(false, list);
							} else {
								mAdapter.appendToList(true, list);
							}
						} else {
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(mActivity, StringUtils
									.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
									: failDescribe);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						// A failed pull-up also rolls page back. Pull-up always increments first,
						// so page stays at 1 or more.
						if (isPullUpToRefresh) {
							page--;
						}
						dismissProgress();
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it sends the request to form the POST body, so the
				// current page and userid are read at that time. The userid defaults to null when
				// none is stored.
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"userid",
						SharedPrefsUtil.getInstance(mActivity).getString(
								"userId", null));
				params.put("page", "" + page);
				params.put("pageSize", "" + 10);
				/* 查询全部的记录 */
				params.put("isgive", "-1");

				/*
				 * 2 代表我的确认
				 */
				params.put("querytype", "2");
				return params;
			}
		};
		AppRequest.request(this, sr);
	}

}
