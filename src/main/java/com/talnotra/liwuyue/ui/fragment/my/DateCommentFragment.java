/*
 * Lists the dates the signed-in user has commented on, with pull-down reload, pull-up paging, and
 * a tap that opens the detail screen for a date. The pull handlers set page and two shared flags,
 * then loadCommentDates posts the user id, the page and a page size of 10. One response handler
 * uses those flags to replace, extend or keep the list. An empty pull-up page rolls page back,
 * just as a failed pull-up does, so the next pull-up asks for that same page again.
 */
package com.talnotra.liwuyue.ui.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.talnotra.liwuyue.adapter.my.DateCommentAdapter;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateCommentFragment extends BaseFragment {

	protected static final String TAG = DateCommentFragment.class
			.getSimpleName();
	private PullToRefreshListView mRefreshListView;
	private DateCommentAdapter mAdapter = null;
	/**
	 * One-based page number. Pull-down resets it to 1 and pull-up raises it before each load.
	 */
	private int page = 1;
	/**
	 * Set by the latest pull gesture and never cleared. The handler's third branch therefore runs
	 * only for the load started in initDatas.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	private TextView noDatasTv;

	public static DateCommentFragment newInstance() {
		DateCommentFragment fragment = new DateCommentFragment();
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
		mPageName = DateCommentFragment.class.getSimpleName();
		// The request goes out before the adapter is assigned. The response handler depends on
		// mAdapter, so it assumes the reply comes back after this method finishes.
		loadCommentDates();
		mAdapter = new DateCommentAdapter(getActivity());
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String userId = SharedPrefsUtil.getInstance(
								getActivity()).getString("userId",
								null);
						
						// Reading the item through parent's adapter rather than mAdapter keeps
						// position aligned with any header rows the list view adds.
						DateBean dateBean = (DateBean) parent.getAdapter().getItem(
								position);

						String comuserid = dateBean.comuserid;
						Intent intent = new Intent(getActivity(),
								DateDetailActivity.class);
						LogUtils.d(getActivity(),"约会的Id="+dateBean.actid);
						intent.putExtra("dateId", dateBean.actid);

						// The user id is passed on only when the comment's user matches the stored
						// user. Otherwise the detail screen receives an empty string.
						if (StringUtils.equals(comuserid, userId)) {
							intent.putExtra("userId",
									userId);
						} else {
							intent.putExtra("userId", "");
						}

						startActivity(intent);
					}

				});

		// BOTH allows pulling down to reload and pulling up for the next page.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Back to the first page, which the handler loads with true passed to
						// appendToList.
						page = 1;
						isPullDownToRefresh = true;
						isPullUpToRefresh = false;

						loadCommentDates();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advance to the next page, for example from 2 to 3.
						page++;

						isPullDownToRefresh = false;
						isPullUpToRefresh = true;

						loadCommentDates();
					}

				});
	}

	private void loadCommentDates() {
		showProgressDialog(getActivity(), null, "1");
		String url = AppRequest.getAbsoluteUrl(AppRequest.GET_MY_COMMENT_DATES);

		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						LogUtils.d(getActivity(), "我评论的约会列表：" + response);
						// The refresh header is showing only after a pull, so it is closed only in
						// that case.
						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}

						dismissProgress();

						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(getActivity(),
									R.string.response_exception);
						} else {

							Type type = new TypeToken<ResponseBean<DateBean>>() {
							}.getType();
							ResponseBean<DateBean> responseBean = (ResponseBean<DateBean>) GsonUtils
									.jsonToObject(response, type);

							// Success is status "1". Any other status toasts the server's describe
							// text, or a generic failure message if that is empty.
							if (StringUtils.equals("1", responseBean.getStatus())) {
								// 请求成功

								List<DateBean> list = responseBean.getObjlist();

								// A missing or empty list shows the empty-view text on the first
								// load or a reload. On pull-up it keeps the current rows and
								// reports that no more data exists.
								if (null == list || list.isEmpty()) {

									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, list);
										// 显示无相关数据提示
										noDatasTv.setVisibility(View.VISIBLE);
										ToastUtils.shortToast(getActivity(),
												R.string.response_no_datas);

									} else if (isPullUpToRefresh) {
										// Step back from the empty page, for example 4 back to 3,
										// so a later pull-up retries page 4.
										page--;
										noDatasTv.setVisibility(View.GONE);

										ToastUtils.shortToast(getActivity(),
												R.string.response_no_more_datas);
									} else {
										mAdapter.appendToList(true, list);
										// 显示无相关数据提示
										noDatasTv.setVisibility(View.VISIBLE);
									}
								} else {
									noDatasTv.setVisibility(View.GONE);

									if (isPullDownToRefresh) {
										mAdapter.appendToList(true, list);
									} else if (isPullUpToRefresh) {
										// A later page passes false. Every page-1 load passes
										// true.
										mAdapter.appendToList(false, list);
									} else {
										mAdapter.appendToList(true, list);
									}
								}
							} else {
								String failDescribe = responseBean
										.getDescribe();
								ToastUtils.shortToast(
										getActivity(),
										StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
												: failDescribe);
							}
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// After a pull-up page is at least 2, so rolling back a failed pull-up
						// leaves it at 1 or above.
						if (isPullUpToRefresh) {
							page--;
						}

						if (isPullDownToRefresh || isPullUpToRefresh) {
							mRefreshListView.onRefreshComplete();
						}

						dismissProgress();
						showError(error);

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Stored user id, or null if none was saved. It is read when the request body is
				// built.
				String userId = SharedPrefsUtil.getInstance(getActivity())
						.getString("userId", null);

				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);

				params.put("page", "" + page);
				params.put("pageSize", "10");

				return params;

			}

		};

		// Queues the request. The listeners above handle its success or failure.
		AppRequest.request(getActivity(), stringRequest);
	}
}
