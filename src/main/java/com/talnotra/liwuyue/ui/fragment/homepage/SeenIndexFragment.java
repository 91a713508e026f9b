/*
 * Shows a paged list of the people who viewed the current user's homepage, fetched ten at a time
 * with a POST to the "seeMe" endpoint. Pull gestures at either end set the page field and two mode
 * flags, then call loadingDatas. The Volley response listener reads those same flags to decide
 * whether to pass true or false to the adapter, which toast to show and whether to show the
 * empty-state text. Tapping a row opens a profile screen chosen by the current user's stored sex.
 */
package com.talnotra.liwuyue.ui.fragment.homepage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.talnotra.liwuyue.adapter.homepage.SeenMeAdapter;
import com.talnotra.liwuyue.bean.homepage.SeenMeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谁看过我的主页列表
 * 
 */
public class SeenIndexFragment extends BaseFragment {

	protected static final String TAG = SeenIndexFragment.class
			.getSimpleName();

	private PullToRefreshListView mRefreshListView;
	private TextView noDatasTv;

	/**
	 * Created in initDatas after the first request is queued; Volley delivers the response on the
	 * main thread later, so the adapter exists by the time the listener uses it.
	 */
	private SeenMeAdapter mAdapter = null;
	/**
	 * 1-based page number sent to the server; it is raised before a pull-up request and lowered
	 * again when that page fails or comes back empty.
	 */
	private int page = 1;
	/**
	 * Both flags false means the initial load; after a gesture at most one is true, and they stay
	 * set until the next gesture.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;

	public static SeenIndexFragment newInstance() {
		SeenIndexFragment fragment = new SeenIndexFragment();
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
		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.refreshListView);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		mPageName = SeenIndexFragment.class.getSimpleName();

		loadingDatas();
		mAdapter = new SeenMeAdapter(getActivity());
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// BOTH enables a pull-down gesture (reload page 1) and a pull-up gesture (load the next
		// page).
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SeenMeBean seenMeBean = (SeenMeBean) parent.getAdapter()
						.getItem(position);
				Bundle bundle = new Bundle();
				// The row's fromid is the viewer, and it is passed on as the profile to open.
				bundle.putString("userId", seenMeBean.fromid);
				LogUtils.d(getActivity(), "userId=" + seenMeBean.fromid);
				String userSex = SharedPrefsUtil.getInstance(getActivity())
						.getString("userSex", null);
				// "0" opens UserInfoWActivity; any other value, including a missing preference
				// read as null, opens UserInfoMActivity.
				if (StringUtils.equals(userSex, "0")) {
					startActivity(UserInfoWActivity.class, bundle);
				} else {
					startActivity(UserInfoMActivity.class, bundle);
				}

			}
		});
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新前更新上次更新文字
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Going back to page 1 makes the reply be handled as a fresh list.
						page = 1;
						isPullDownToRefresh = true;
						isPullUpToRefresh = false;
						loadingDatas();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with pages 1 and 2 shown, page becomes 3; if page 3 comes back
						// empty or fails, the listener sets it back to 2, so the next pull-up asks
						// for 3 again.
						page++;
						isPullDownToRefresh = false;
						isPullUpToRefresh = true;
						loadingDatas();

					}
				});

	}

	/**
	 * 加载数据
	 */
	private void loadingDatas() {
		showProgressDialog(getActivity(), null, "1");
		String url = AppRequest.getAbsoluteUrl("seeMe");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(TAG, "谁看过我的主页列表（女用户）：" + response);
						// The refresh header only spins after a gesture, so the initial load has
						// nothing to complete.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						dismissProgress();

						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(),
									R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<SeenMeBean>>() {
							}.getType();
							ResponseBean<SeenMeBean> bean = (ResponseBean<SeenMeBean>) GsonUtils
									.jsonToObject(response, type);
							// Status "1" is the success value; anything else shows the server's
							// describe text, or a generic failure message when that text is empty.
							if (StringUtils.equals("1", bean.getStatus())) {
								List<SeenMeBean> datas = bean.getObjlist();
								if (datas != null && !datas.isEmpty()) {
									noDatasTv.setVisibility(View.GONE);
									// Pull-down and the initial load both pass true; only pull-up
									// passes false, to add rows after those already shown.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, datas);
									} else if (isPullUpToRefresh) {
										mAdapter.appendToList(false, datas);
									} else {
										mAdapter.appendToList(true, datas);
									}
								} else {
									// An empty page from a pull-down still passes the empty list
									// to the adapter with true and shows the empty-state text.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, datas);
										noDatasTv.setVisibility(View.VISIBLE);
										ToastUtils.shortToast(getActivity(),
												R.string.response_no_datas);
									} else if (isPullUpToRefresh) {
										// An empty pull-up page leaves the adapter untouched and
										// undoes the increment made in onPullUpToRefresh.
										page--;
										noDatasTv.setVisibility(View.GONE);
										ToastUtils.shortToast(getActivity(),
												R.string.response_no_more_datas);
									} else {
										mAdapter.appendToList(true, datas);
										noDatasTv.setVisibility(View.VISIBLE);
									}
								}
							} else {
								String failDescribe = bean.getDescribe();
								ToastUtils
										.shortToast(
												getActivity(),
												StringUtils
														.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
														: failDescribe);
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
						// Only a pull-up changed page before the request, so only it is undone; a
						// pull-down already sits at 1.
						if (isPullUpToRefresh) {
							page--;
						}

						showError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String userId = SharedPrefsUtil.getInstance(getActivity())
						.getString("userId", null);
				// userid is read from shared preferences and is null if it was never stored.
				params.put("userid", userId);
				params.put("page", "" + page);
				params.put("pageSize", "10");
				return params;
			}

		};

		AppRequest.request(getActivity(), request);
	}
}
