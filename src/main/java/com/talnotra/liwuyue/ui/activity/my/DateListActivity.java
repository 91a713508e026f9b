/*
 * Shows a paged list of date plans for the user whose id comes in the launching intent, fetched
 * from the "getUserActList" endpoint ten rows per page. initDatas starts the first load and
 * installs the adapter. The pull-to-refresh listener resets or advances the shared page counter
 * and sets the two mode flags before calling loadingDatePlans again. The response callback reads
 * those flags to choose how the adapter is fed and whether to roll the page counter back. Tapping
 * a row opens the detail screen, and the viewer's own id is passed only when the list is theirs.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.Intent;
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
import com.talnotra.liwuyue.adapter.my.DateAdapter;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateListActivity extends BaseActivity {

	protected static final String TAG = DateListActivity.class.getSimpleName();

	private DateListActivity mActivity = this;
	private TextView noDatasTv;
	private PullToRefreshListView mRefreshListView;
	private DateAdapter mAdapter = null;

	/**
	 * Filled only when the extras hold "userId"; it is sent as the "userid" parameter and compared
	 * with the logged-in id on each row click.
	 */
	private String userId;
	/**
	 * Page numbers start at 1. Pull-down resets the counter to 1, and pull-up raises it before the
	 * request. An empty or failed pull-up lowers it again, so the next pull-up asks for the same
	 * page: with page 3 shown, a pull-up sends 4, and an empty reply sets it back to 3.
	 */
	private int page = 1;
	/**
	 * Exactly one of these two flags is true after a pull gesture; both stay false only for the
	 * load started from initDatas.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;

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
		setCurrentTitle(R.string.date_list_title);
		isCountPage = true;

		// Precondition: the launching intent must carry an extras bundle, because it is used
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("userId")) {
			userId = bundle.getString("userId");
		}

		// Volley delivers the response later on the main thread, so mAdapter is already set by the
		// time onResponse uses it.
		loadingDatePlans();
		mAdapter = new DateAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The logged-in id is read again on every click, so a change in shared prefs is
				// picked up without recreating the screen.
				final String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
				DateBean date = (DateBean) parent.getAdapter().getItem(position);

				Intent intent = new Intent(mActivity, DateDetailActivity.class);
				LogUtils.d(mActivity, "约会的Id=" + date.actid);
				intent.putExtra("dateId", date.actid);
				// The detail screen always gets a "userId" extra: the viewer's id when this is
				// their own list, otherwise an empty string.
				if (StringUtils.equals(userId, currentUserId)) {
					intent.putExtra("userId", currentUserId);
				} else {
					intent.putExtra("userId", "");
				}
				startActivity(intent);
			}
		});

		// BOTH enables the pull-down gesture (refresh page 1) and the pull-up gesture (next page).
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String lable = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

				page = 1;
				isPullDownToRefresh = true;
				isPullUpToRefresh = false;
				loadingDatePlans();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request reads it in getParams; the empty and
				// error branches undo this.
				page++;
				isPullDownToRefresh = false;
				isPullUpToRefresh = true;
				loadingDatePlans();
			}
		});
	}

	private void loadingDatePlans() {
		showProgressDialog(DateListActivity.this, null, "1");

		String url = AppRequest.getAbsoluteUrl("getUserActList");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "约会计划列表：" + response);
				
				// The pull indicator is stopped only when a gesture started the load; the initial
				// load shows just the progress dialog.
				if (isPullDownToRefresh || isPullUpToRefresh) {
					mRefreshListView.onRefreshComplete();
				}
				dismissProgress();
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
				} else {
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds a
					// ResponseBean whose list elements are DateBean.
					final Type type = new TypeToken<ResponseBean<DateBean>>() {
					}.getType();
					final ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
					String status = responseBean.getStatus();

					if (StringUtils.equals(status, "1")) {
						List<DateBean> DateList = responseBean.getObjlist();

						if (DateList != null && !DateList.isEmpty()) {
							noDatasTv.setVisibility(View.GONE);
							// The adapter gets true for page-1 loads (pull-down or initial) and
							// false only for pull-up pages.
							if (isPullDownToRefresh) {
								mAdapter.appendToList(true, DateList);
							} else if (isPullUpToRefresh) {
								mAdapter.appendToList(false, DateList);
							} else {
								mAdapter.appendToList(true, DateList);
							}
						} else {
							// An empty page 1 is still handed to the adapter with true, and the
							// empty-state text is shown.
							if (isPullDownToRefresh) {	//下拉刷新，但数据为空
								mAdapter.appendToList(true, DateList);
								noDatasTv.setVisibility(View.VISIBLE);
								ToastUtils.shortToast(mActivity, R.string.response_no_datas);
							} else if (isPullUpToRefresh) {	//上拉刷新，但没有数据了
								// An empty pull-up leaves the list as it is and rolls the page
								// back so that page can be asked for again.
								page--;
								noDatasTv.setVisibility(View.GONE);
								ToastUtils.shortToast(mActivity, R.string.response_no_more_datas);
							} else {	//进来没数据
								mAdapter.appendToList(true, DateList);
								noDatasTv.setVisibility(View.VISIBLE);
							}
						}
					} else {
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path mirrors success: it stops the pull indicator and undoes a
				// pull-up's page increment.
				if (isPullDownToRefresh || isPullUpToRefresh) {
					mRefreshListView.onRefreshComplete();
				}
				if (isPullUpToRefresh) {
					page--;
				}
				dismissProgress();
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("page", page + "");
				// The page size is fixed at 10, and "flag" is always sent as "V".
				params.put("pageSize", "10");
				params.put("flag", "V");
				return params;
			}
		};
		AppRequest.request(DateListActivity.this, request);
	}

}
