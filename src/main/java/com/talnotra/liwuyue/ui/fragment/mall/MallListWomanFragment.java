/*
 * Shows a paged, pull-to-refresh list of mall gifts with the user's coin balance above it, and
 * opens ChooseMoneyActivity from the recharge button. Setup queues two separate POST requests, one
 * for the balance and one for the first page of gifts. The pull listeners set the shared page
 * number and the two mode flags before calling loadMallGifts. Its callbacks read those same fields
 * when the response arrives, and use them to choose between replacing rows, appending rows or
 * showing a toast, and to decide whether to end the pull animation.
 */
package com.talnotra.liwuyue.ui.fragment.mall;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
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
import com.talnotra.liwuyue.adapter.mall.MallGiftAdapterW;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城fragment-女性用户
 * 
 */
public class MallListWomanFragment extends BaseFragment {
	protected static final String TAG = MallListWomanFragment.class.getSimpleName();
	
	private PullToRefreshListView mRefreshListView;			//列表
	private TextView totalGoldTv;
	private MallGiftAdapterW mAdapter = null;;
	
	/**
	 * One-based page number sent as the page parameter; a pull-down resets it to 1 and a pull-up
	 * moves it forward before the request.
	 */
	private int page = 1;
	private boolean isPullDownToRefresh = false;			//是否是下拉刷新
	private boolean isPullUpToRefresh = false;				//是否是上拉加载更多
	
	/**
	 * 获取MallListWomanFragment实例
	 * 
	 * @return
	 */
	public static MallListWomanFragment newInstance() {
		MallListWomanFragment fragment = new MallListWomanFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.mall_list);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		totalGoldTv = (TextView) rootView.findViewById(R.id.tv_total_gold);
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		mPageName = MallListWomanFragment.class.getSimpleName();
		// Both requests are only queued here, and Volley delivers their callbacks later on the
		// main thread, so the adapter created below is in place before any gift response reaches
		// it.
		getMyGold();
		loadMallGifts();
		mAdapter = new MallGiftAdapterW(getActivity());
		mRefreshListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		rootView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ChooseMoneyActivity.class);
			}
		});
		
		// BOTH turns on pull-down and pull-up, which map to the two callbacks of the listener
		// below.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Setting page to 1 and only the pull-down flag makes the response pass true to
				// the adapter and end the pull animation.
				page = 1;
				isPullDownToRefresh = true;
				isPullUpToRefresh = false;
				loadMallGifts();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. It is moved back when the request fails
				// with a network error, but not when it returns no rows.
				page ++;
				
				// Example: with page at 2, a pull-up asks for page 3; a network error sets page
				// back to 2 so the next pull-up retries 3, while an empty page 3 leaves it at 3 so
				// the next pull-up asks for 4.
				isPullDownToRefresh = false;
				isPullUpToRefresh = true;
				loadMallGifts();
			}
		});
	}
	
	/**
	 * 获取我的金币
	 */
	private void getMyGold() {
		// The response and error callbacks both call dismissProgress to close this dialog.
		showProgressDialog(getActivity(), null,"1");
		final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(getActivity(), "获取我的金币：" + response);
						dismissProgress();
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(), R.string.response_exception);
							return;
						}
						
						// TypeToken keeps the generic argument so Gson can build a ResponseBean
						// holding a MyGoldBean; this request reads getObj, while the gift request
						// reads getObjlist.
						Type type = new TypeToken<ResponseBean<MyGoldBean>>(){}.getType();
						ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
						
						if (StringUtils.equals(responseBean.getStatus(), "1")) {	// 请求成功
							MyGoldBean myGoldBean = responseBean.getObj();
							
							if (myGoldBean == null) {
								ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
								return;
							}
							
							ColorStateList textColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.text_gray_88));
							int textSizePx = getResources().getDimensionPixelSize(R.dimen.text_size_16);
							final SpannableStringBuilder goldBuilder = new SpannableStringBuilder();
							goldBuilder.append("您的金币: ");
							goldBuilder.append(StringUtils.subDecimalPoint(myGoldBean.coinnum));
							goldBuilder.append("金币");
							// Indices 0 to 5 cover the five characters up to and including the
							// colon but not the space after it, so only that label gets the gray,
							// 16-size styling and the number and unit keep the view's own style.
							goldBuilder.setSpan(new TextAppearanceSpan(TAG, 0, textSizePx, textColorStateList, null), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							totalGoldTv.setText(goldBuilder);
						}else {
							String failDescribe = responseBean.getDescribe();
							ToastUtils.shortToast(getActivity(),
									StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure): "金币信息加载失败,请重新打开此页面!");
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				// The mac is computed from the url and this map while it still holds only userid
				// and timestamp, so it has to be added last; the timestamp is in whole seconds.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("userid",
						SharedPrefsUtil.getInstance(getActivity()).getString("userId",
								null));
				params.put("timestamp", String.valueOf(System
						.currentTimeMillis() / 1000L));
				params.put("mac", RequestParamsUtil.getMAC(url, params));
				
				return params;
			}
		};
		
		AppRequest.request(getActivity(), stringRequest);
	}
	
	/**
	 * 加载商城礼物
	 */
	private  void loadMallGifts() {
		showProgressDialog(getActivity(), null,"1");
		final String url = AppRequest.getAbsoluteUrl("getGoodsByPage");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(getActivity(), "女用户-商城礼物：" + response);
						
						// Only a pull gesture sets a flag, so the first load from initDatas, with
						// both flags false, leaves the pull animation alone.
						if (isPullDownToRefresh || isPullUpToRefresh)
							mRefreshListView.onRefreshComplete();
						
						dismissProgress();
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(), R.string.response_exception);
							return;
						}
						
						Type type = new TypeToken<ResponseBean<MallGiftBean>>(){}.getType();
						ResponseBean<MallGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
						
						if (StringUtils.equals(responseBean.getStatus(), "1")) {	// 请求成功
							// A null or empty list leaves the adapter untouched and only shows a
							// toast; the page number is not moved back.
							List<MallGiftBean> list = responseBean.getObjlist();
							
							if (list != null && !list.isEmpty()) {
								// A pull-down and the first load both pass true, and only a
								// pull-up passes false.
								if (isPullDownToRefresh) {						//下拉刷新
									mAdapter.appendToList(true, list);
								}else if (isPullUpToRefresh) {					//加载更多
									mAdapter.appendToList(false, list);
								}else {
									mAdapter.appendToList(true, list);
								}
							}else {
								if (isPullUpToRefresh) {
									ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
								}else {
									ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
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
						// Only a pull-up moved page forward, so only that case is undone here.
						if (isPullUpToRefresh)
							page --;
						if (isPullDownToRefresh || isPullUpToRefresh)
							mRefreshListView.onRefreshComplete();
						
						dismissProgress();
						showError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				final Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so page is read at send
				// time; the page size is fixed at 10 rows.
				params.put("page", String.valueOf(page));
				params.put("pageSize", "10");
				return params;
			}
		};
		
		AppRequest.request(getActivity(), stringRequest);
	}
}
