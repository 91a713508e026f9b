/*
 * Shows a paged list of male users for the home page through a POST to "searchUserList", ten per
 * page, with filter values held in fields and sent with every request. Pull-down resets to page 1,
 * pull-up moves to the next page, and the response listener uses two mode flags to choose how rows
 * reach the adapter and which toast to show. The filter button opens FilterActivity with request
 * code 1. Its result rewrites the filter fields and reloads from page 1. Each page-1 request
 * stores a refresh timestamp in shared preferences, and later pages send that stored value back
 * unchanged.
 */
package com.talnotra.liwuyue.ui.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.homepage.UserAdapterForMale;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.homepage.FilterActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 男用户列表页
 * 
 */
public class UserMaleFragment extends BaseFragment implements View.OnClickListener {

	private PullToRefreshListView mRefreshListView;
	private UserAdapterForMale mAdapter;
	private int page = 1;
	/**
	 * Sort code sent as searchtype: "D" default, "R" newly registered, "N" nearby, set from the
	 * filter result.
	 */
	private String searchType = "D";
	/**
	 * These filters start empty and are replaced from FilterActivity's extras; each becomes null
	 * when its extra is absent.
	 */
	private String age = "";
	private String height = "";
	private String weight = "";
	private String isVideoAuthe = "";
	private String address = "";
	/**
	 * Both flags false means an initial or filter-triggered load.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;

	public static UserMaleFragment newInstance() {
		UserMaleFragment fragment = new UserMaleFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.common_list_fragment_8);
	}

	@Override
	protected void findViews() {
		super.findViews();
		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.refreshListView);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		mPageName = UserMaleFragment.class.getSimpleName();

		// The request is queued before the adapter is created; its response arrives later on the
		// main thread, once the adapter is set.
		loadingDatas();
		mAdapter = new UserAdapterForMale(getActivity());
		mRefreshListView.setAdapter(mAdapter);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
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

						page = 1;
						isPullDownToRefresh = true;
						isPullUpToRefresh = false;
						loadingDatas();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						isPullDownToRefresh = false;
						isPullUpToRefresh = true;
						loadingDatas();
					}
				});

		// The filter button is looked up in the hosting activity's view hierarchy, not in this
		// fragment's layout, so that activity's content must already contain it.
		getActivity().findViewById(R.id.ibtn_filter).setOnClickListener(this);

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the cast or the lookup throws, the stack trace is printed and the tap is
				// ignored.
				try {
					HomepageUserBean bean = (HomepageUserBean) parent
							.getAdapter().getItem(position);
					Bundle bundle = new Bundle();
					bundle.putString("userId", bean.userid);
					// Always opens UserInfoMActivity, whatever the current user's sex.
					startActivity(UserInfoMActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadingDatas() {

		String url = AppRequest.getAbsoluteUrl("searchUserList");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						LogUtils.d(getActivity(), "男用户列表：" + response);

						// 刷新完成
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(),
									R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<HomepageUserBean>>() {
							}.getType();
							ResponseBean<HomepageUserBean> bean = (ResponseBean<HomepageUserBean>) GsonUtils
									.jsonToObject(response, type);
							if (StringUtils
									.equals(bean.getStatus(), "1")) {
								List<HomepageUserBean> datas = bean.getObjlist();
								if (datas != null && !datas.isEmpty()) {
									// Initial and filter loads pass true like a pull-down; pull-up
									// passes false to add rows after those already shown.
									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, datas);
									} else if (isPullUpToRefresh) {
										mAdapter.appendToList(false, datas);
									} else {
										mAdapter.appendToList(true, datas);
									}

								} else {
									// An empty page leaves the adapter untouched and, unlike a
									// failed request, keeps page incremented: if page 3 comes back
									// empty, page stays 3 and the next pull-up requests 4.
									if (isPullUpToRefresh) {
										ToastUtils
												.shortToast(
														getActivity(),
														R.string.response_no_more_datas);
									} else {
										ToastUtils.shortToast(getActivity(),
												R.string.response_no_datas);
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

						// 刷新完成
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}
						// Only a pull-up raised page before the request, so a failure returns it
						// to the last loaded page.
						if (isPullUpToRefresh) {
							page--;
						}

						showError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Page 1 stamps the current time into shared preferences, and later pages read it
				// back, so every page of one list sends the same refreshTime.
				if (page == 1) {
					SharedPrefsUtil.getInstance(null).setLong("refreshTime",
							System.currentTimeMillis());
				}
				Map<String, String> params = new HashMap<String, String>();
				String userId = SharedPrefsUtil.getInstance(getActivity())
						.getString("userId", null);
				params.put("userid", userId);
				params.put("sex", "0");
				// Coordinates are read from LocationUtil's static fields each time the request
				// body is built.
				params.put("longitude", String.valueOf(LocationUtil.longitude));
				params.put("latitude", String.valueOf(LocationUtil.latitude));
				params.put("page", "" + page);
				params.put("pageSize", "10");
				params.put("searchtype", searchType);
				params.put("age", age);
				params.put("height", height);
				params.put("weight", weight);
				params.put("videostatus", isVideoAuthe);
				params.put("addressname", address);
				// Falls back to the current time when no timestamp has been stored yet.
				params.put("refreshTime", String.valueOf(SharedPrefsUtil
						.getInstance(null).getLong("refreshTime",
								System.currentTimeMillis())));
				return params;
			}
		};
		AppRequest.request(getActivity(), request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_filter:
			// Request code 1 is the only code onActivityResult acts on.
			startActivityForResult(FilterActivity.class, new Bundle(), 1);

			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(getActivity(), "onActivityResult() is execute!");
		// A cancelled filter screen leaves all filters and the list unchanged.
		if (resultCode == Activity.RESULT_CANCELED) {

		} else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// An unrecognised or missing sequence keeps the previous searchType.
				String sequence = data.getStringExtra("sequence");
				if (StringUtils.equals("默认", sequence)) {
					searchType = "D";
				} else if (StringUtils.equals("新注册", sequence)) {
					searchType = "R";
				} else if (StringUtils.equals("附近", sequence)) {
					searchType = "N";
				}
				age = data.getStringExtra("age");
				height = data.getStringExtra("height");
				weight = data.getStringExtra("weight");
				String videoAuthe = data.getStringExtra("videoAuthe");
				// Only "已认证" sends videostatus "1". Any other value, including a missing extra,
				// sends "0".
				if (StringUtils.equals("已认证", videoAuthe)) {
					isVideoAuthe = "1";
				} else {
					isVideoAuthe = "0";
				}
				address = StringUtils.toString(data.getStringExtra("addressCode"));

				// 筛选条件变化后从第一页重新加载
				page = 1;
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				loadingDatas();

			}
		}
	}
}
