/*
 * Shows the user's stock of gifts as a paged, pull-to-refresh list, loaded ten rows at a time from
 * getUserStoreGoods with the stored user id. Setup queues the first load, attaches the adapter and
 * registers a broadcast receiver on the activity. Pull gestures and that receiver each reset or
 * advance the shared page number and mode flags and then call loadingStockGifts. Its callbacks
 * read those fields when the response arrives to decide between replacing and appending rows,
 * showing the empty-state text or a toast, and ending the pull animation; onDestroy unregisters
 * the receiver.
 */
package com.talnotra.liwuyue.ui.fragment.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.mall.MyStockGiftAdapter;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的库存
 * 
 */
public class MyStockGiftFragment extends BaseFragment {
	protected static final String TAG = MyStockGiftFragment.class.getSimpleName();

	private PullToRefreshListView mRefreshListView;			//列表
	private TextView noDatasTv;
	private MyStockGiftAdapter mAdapter = null;;

	private int page = 1;
	private boolean isPullDownToRefresh = false;			//是否是下拉刷新
	private boolean isPullUpToRefresh = false;				//是否是上拉加载更多

	/**
	 * Handles the stock-gifts action registered in initDatas; an intent without a status extra
	 * reads as 0 and is ignored, so only status 200 reloads.
	 */
	BroadcastReceiver myStockGiftsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(getActivity(), "我的金币广播接收者执行！！！");
			int stutus = intent.getIntExtra("status", 0);

			if (stutus == 200) {
				// Starts again from the first page and replaces the rows shown.
				page = 1;
				// Clearing both flags sends the response down the first-load branch and skips
				// onRefreshComplete, since no pull is in progress.
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				loadingStockGifts();
			}
		}
	};

	public static MyStockGiftFragment newInstance() {

		MyStockGiftFragment fragment = new MyStockGiftFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.common_list_fragment_1);
	}

	@Override
	protected void findViews() {
		super.findViews();
		noDatasTv = (TextView) rootView.findViewById(R.id.tv_no_datas);
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		mPageName = MyStockGiftFragment.class.getSimpleName();
		loadingStockGifts();
		mAdapter = new MyStockGiftAdapter(getActivity());
		mRefreshListView.setAdapter(mAdapter);

		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered on the activity, so onDestroy unregisters it from that same
		// activity.
		intentFilter.addAction("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
		getActivity().registerReceiver(myStockGiftsReceiver, intentFilter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				page = 1;
				isPullDownToRefresh = true;
				isPullUpToRefresh = false;
				loadingStockGifts();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Moved back on a network error, not on an empty page.
				page ++;

				// Example: from page 1, a pull-up requests page 2; if the network fails, page
				// returns to 1, and if the page comes back empty, it stays at 2.
				isPullDownToRefresh = false;
				isPullUpToRefresh = true;
				loadingStockGifts();
			}
		});
	}

	/**
	 * 加载我的库存礼物
	 */
	private  void loadingStockGifts() {
		showProgressDialog(getActivity(), null,"1");
		
		final String url = AppRequest.getAbsoluteUrl("getUserStoreGoods");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(getActivity(), "我的库存礼物：" + response);
						
						dismissProgress();
						
						// Ends the pull animation. Only a pull gesture sets the flags; the broadcast
						// reload clears them.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(), R.string.response_exception);
							return;
						}
						
						Type type = new TypeToken<ResponseBean<StockGiftBean>>(){}.getType();
						ResponseBean<StockGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
						
						if (StringUtils.equals(responseBean.getStatus(), "1")) {	// 请求成功
							List<StockGiftBean> list = responseBean.getObjlist();
							
							// Any non-empty page hides the empty-state text, whichever branch then
							// feeds the adapter.
							if (list != null && !list.isEmpty()) {
								noDatasTv.setVisibility(View.GONE);
								
								if (isPullDownToRefresh) {						//下拉刷新
									mAdapter.appendToList(true, list);
								}else if (isPullUpToRefresh) {					//加载更多
									mAdapter.appendToList(false, list);
								}else {
									mAdapter.appendToList(true, list);
								}
							}else {
								// For a pull-down, a broadcast reload or the first load, the list
								// as received, possibly null or empty, is passed with true and the
								// empty-state text is shown, and only the pull-down also shows a
								// toast. A pull-up keeps the rows already shown and only reports
								// that no more exist.
								if (isPullDownToRefresh) {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
								}else if (isPullUpToRefresh) {
									noDatasTv.setVisibility(View.GONE);
									ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
								}else {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
								}
							}
						}else {
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(getActivity(),
									StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure): failDescribe);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a pull-up moved page forward, so only that case steps it back; a
						// failed pull-down or reload leaves page at 1.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						if (isPullUpToRefresh) {
							page --;
						}
						
						dismissProgress();
						showError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				final Map<String, String> params = new HashMap<String, String>();
				// Only userid, page and a fixed page size of 10 are sent, with no timestamp or
				// mac; page is read when Volley builds the body.
				params.put("userid",
						SharedPrefsUtil.getInstance(getActivity()).getString("userId",
								null));
				params.put("page", String.valueOf(page));
				params.put("pageSize", "10");
				return params;
			}
		};
		AppRequest.request(getActivity(), stringRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//注销广播接收者
		if (myStockGiftsReceiver != null) {
			getActivity().unregisterReceiver(myStockGiftsReceiver);
			myStockGiftsReceiver = null;
		}
	}
}
