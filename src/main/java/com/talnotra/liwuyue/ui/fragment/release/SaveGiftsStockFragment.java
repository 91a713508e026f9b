/*
 * Shows the current user's stock gifts as a paged list with pull-down refresh and pull-up paging,
 * fetched by POST from getUserStoreGoods ten items at a time. initDatas starts the first load,
 * binds the adapter and registers a broadcast receiver, and setListeners wires the two gestures.
 * The receiver reloads from the first page. Each of these paths sets page and the two pull flags
 * before calling loadingStockGifts. Its response and error listeners read those same fields to
 * decide how to update the adapter, the empty-data view and the refresh widget, and onDestroy
 * unregisters the receiver.
 */
package com.talnotra.liwuyue.ui.fragment.release;

import android.annotation.SuppressLint;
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
import com.android.volley.Request.Method;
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
import com.talnotra.liwuyue.adapter.release.SaveGiftsAdapterMStock;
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
 * 我的库存礼物
 */
@SuppressLint("ValidFragment")
public class SaveGiftsStockFragment extends BaseFragment {
	protected static final String TAG = SaveGiftsStockFragment.class.getSimpleName();

	private TextView noDatasTv;
	private PullToRefreshListView mRefreshListView;
	private SaveGiftsAdapterMStock mAdapter = null;
	/**
	 * newInstance also sets this Bundle as the fragment arguments, so a re-created fragment reads
	 * it back.
	 */
	private Bundle message;
	
	/**
	 * Page number sent to the server, starting at 1; pull-up advances it before the request and
	 * the error path steps it back.
	 */
	private int page = 1;
	/**
	 * Together with isPullUpToRefresh, tells the listeners which load is in flight: both false
	 * means a first or broadcast-triggered load, handled like a pull-down except that the refresh
	 * widget is not completed.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	
	
	/** 我的库存礼物广播接收者 **/
	BroadcastReceiver myStockGiftsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(getActivity(), "我的金币广播接收者执行！！！");
			
			// Only a status extra of 200 triggers a reload; a missing extra reads as 0 and is
			// ignored. Resetting page to 1 with both flags false makes the response be handled as
			// a plain load.
			if (intent.getIntExtra("status", 0) == 200) {
				page = 1;
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				loadingStockGifts();
			}
		}
	};
	

	/**
	 * Public no-argument constructor that Android uses when it re-creates the fragment; message is
	 * then filled from getArguments in onCreate.
	 */
	public SaveGiftsStockFragment() {
	}

	private SaveGiftsStockFragment(Bundle message) {
		this.message = message;
	}
	
	public static SaveGiftsStockFragment newInstance(Bundle message) {
		SaveGiftsStockFragment fragment = new SaveGiftsStockFragment(message);
		fragment.setArguments(message);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = getArguments();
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
		mPageName = SaveGiftsStockFragment.class.getSimpleName();
		
		loadingStockGifts();
		mAdapter = new SaveGiftsAdapterMStock(getActivity(), getFragmentManager(), message);
		mRefreshListView.setAdapter(mAdapter);
		
		// The receiver is registered on the activity here and removed in onDestroy, so broadcasts
		// with this action reload the list while the fragment lives.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");//我的库存礼物动作
		getActivity().registerReceiver(myStockGiftsReceiver, intentFilter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		// BOTH enables the pull-down and pull-up gestures on the same list.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            page = 1;
	            isPullDownToRefresh = true;
	            isPullUpToRefresh = false;
	            loadingStockGifts();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request so getParams sends the next page; e.g. after page 2
				// has loaded, a pull-up asks for page 3.
				page++;
	            isPullDownToRefresh = false;
	            isPullUpToRefresh = true;
	            loadingStockGifts();
			}
		});
	}
	
	/**
	 * 加载我的库存礼物列表
	 */
	private void loadingStockGifts() {
		showProgressDialog(getActivity(), null, "1");
		String url = AppRequest.getAbsoluteUrl("getUserStoreGoods");
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(getActivity(), "我的库存礼物：" + response);
						
						// onRefreshComplete is only needed when a gesture put the widget into its
						// refreshing state; first and broadcast loads skip it.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						dismissProgress();

						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(), R.string.response_exception);
						} else {
							// 解析Json
							Type type = new TypeToken<ResponseBean<StockGiftBean>>() {}.getType();
							ResponseBean<StockGiftBean> responseBean = GsonUtils.jsonToObject(response, type);

							// Status "1" means success; any other status shows the server's
							// describe text, or the generic failure string when that is empty.
							if (StringUtils.equals(responseBean.getStatus(), "1")) {
								List<StockGiftBean> list = responseBean.getObjlist();
								
								if (list != null && !list.isEmpty()) {
									noDatasTv.setVisibility(View.GONE);
									// Pull-down and plain loads pass true to appendToList, while
									// pull-up passes false.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, list);
									} else if (isPullUpToRefresh) {
										mAdapter.appendToList(false, list);
									} else {
										mAdapter.appendToList(true, list);
									}
								} else {
									// Empty page: after a pull-down or a plain load the adapter
									// gets the empty list and the no-data view shows. After a
									// pull-up the existing rows stay, the no-data view is hidden
									// and a no-more toast appears. page is stepped back only on
									// error, not here.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, list);
										noDatasTv.setVisibility(View.VISIBLE);
										ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
									} else if (isPullUpToRefresh) {
										noDatasTv.setVisibility(View.GONE);
										ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
									} else {
										mAdapter.appendToList(true, list);
										noDatasTv.setVisibility(View.VISIBLE);
									}
								}
							} else {
								String failDescribe = responseBean.getDescribe();
								ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						// Undoes the advance from onPullUpToRefresh so the failed page is asked
						// for again; e.g. page 3 fails, page returns to 2 and the next pull-up
						// requests 3.
						if (isPullUpToRefresh) {
							page--;
						}
						dismissProgress();
						showError(error);
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("userid", SharedPrefsUtil.getInstance(getActivity()).getString("userId", null));
				// Volley builds the POST body from getParams when the request is sent, so page is
				// read at that moment; userid falls back to null.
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
		
		// The field is cleared after unregistering so this guard skips any later call.
		if (myStockGiftsReceiver != null) {
			getActivity().unregisterReceiver(myStockGiftsReceiver);//注销被系统或用户销毁的广播接收者
			myStockGiftsReceiver = null;
		}
	}
	
}
