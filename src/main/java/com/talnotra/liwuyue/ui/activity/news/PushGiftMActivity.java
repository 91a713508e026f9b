/*
 * Shows the signed-in user's gifts from the server's getUserGiveGoods endpoint as a
 * pull-to-refresh list, ten items per page. The single loader has four triggers: the first load in
 * initDatas, pull-down, pull-up, and a message with code 100 sent to mHandler, which the list
 * adapter is given. Each trigger sets page and the two pull flags before it calls the loader. The
 * Volley callbacks read those same fields later to decide whether to replace or extend the list,
 * which toast to show and whether to end the refresh animation. When both flags are false, the
 * load was started by neither gesture.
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
import com.talnotra.liwuyue.adapter.news.PushGiftsMAdapter;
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
 * 收到的礼物需要我确认
 * 
 */
public class PushGiftMActivity extends BaseActivity {

	protected static final String TAG = PushGiftMActivity.class
			.getSimpleName();

	private TextView noDatasTv;
	private PullToRefreshListView mRefreshListView;

	private PushGiftsMAdapter mAdapter = null;
	/**
	 * One-based page number sent with each request. Pull-down and the handler reload reset it to
	 * 1, and pull-up adds 1.
	 */
	private int page = 1;
	/**
	 * The pull flags are set by the gestures and the handler and read by the callbacks. At most
	 * one of the two is true at a time.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	private PushGiftMActivity mActivity = this;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Other message codes are ignored. The reload starts again from the first page and
			// replaces the list.
			if (msg.what == 100) {
				/* 确认礼物后刷新数据 */
				page = 1;
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				loadMyConfirmGifts();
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
		setCurrentTitle(R.string.push_gift_m_title);
		isCountPage = true;
		/* 加载数据 */
		loadMyConfirmGifts();
		// The adapter is built after the first request has been queued. The response listener
		// writes to it, so it must exist by the time Volley delivers the result on the main
		// thread.
		mAdapter = new PushGiftsMAdapter(this, getSupportFragmentManager(),
				mHandler);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		// BOTH turns on both gestures, and each one is routed to one of the two callbacks below.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
						loadMyConfirmGifts();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after the first page has loaded, the first pull-up asks for
						// page 2 and the next one for page 3.
						page++;
						isPullDownToRefresh = false;
						isPullUpToRefresh = true;
						loadMyConfirmGifts();
					}
				});
	}

	/**
	 * 加载我的待确礼物
	 */
	private void loadMyConfirmGifts() {
		showProgressDialog(this, null, "1");
		String tag = AppRequest.getAbsoluteUrl("getUserGiveGoods");
		StringRequest sr = new StringRequest(Request.Method.POST, tag,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "我的待确认礼物：" + response);
						// The refresh header is ended only for loads started by a gesture.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						dismissProgress();
						// The anonymous TypeToken subclass keeps the SendOrReceiveGiftBean type
						// argument that erasure would drop, so Gson can build typed list items.
						Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {}.getType();
						ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils
								.jsonToObject(response, type);
						// Status "1" is the success path. Any other status shows the server's
						// describe text, or a generic failure message when that text is empty.
						if (StringUtils.equals(responseBean.getStatus(), "1")) {
							List<SendOrReceiveGiftBean> list = responseBean
									.getObjlist();
							/* 如果数据为空 */
							if (list == null || list.isEmpty()) {
								// An empty first page passes the empty result with true and shows
								// the empty-state text. An empty pull-up leaves the rows already
								// shown and only toasts.
								if (isPullDownToRefresh) {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(mActivity,
											R.string.response_no_datas);
								} else if (isPullUpToRefresh) {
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
							// The first argument is true for every load except a pull-up, which
							// passes false.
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
						// Steps back the page that a failed pull-up asked for, so the next pull-up
						// requests it again. Example: a failed request for page 3 leaves page at
						// 2. The page > 1 check keeps it at 1 or more.
						if (isPullUpToRefresh && page > 1) {
							page--;
						}
						dismissProgress();
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this while sending the request to build the POST body, so the page
				// sent is its value at that moment. The userid is read from shared preferences,
				// with null as the default.
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"userid",
						SharedPrefsUtil.getInstance(mActivity).getString(
								"userId", null));
				params.put("page", "" + page);
				params.put("pageSize", "" + 10);
				/*
				 * 0 表示未确认
				 */
				params.put("isgive", "0");

				/*
				 * 1 代表我的待确认
				 */
				params.put("querytype", "1");
				return params;
			}
		};
		AppRequest.request(this, sr);
	}

}
