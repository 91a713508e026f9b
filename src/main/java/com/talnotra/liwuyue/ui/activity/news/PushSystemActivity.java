/*
 * Shows stored system messages in a pull-to-refresh list, read from the local database through
 * DBUtil rather than the network. Each load shows a progress dialog and runs the query on a
 * background thread via LoadAsyncTask, passing the current offset. The result then returns on the
 * UI thread. That step reads the two pull flags to decide whether to replace or extend the list,
 * which toast to show and whether to end the refresh header.
 */
package com.talnotra.liwuyue.ui.activity.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.news.PushSystemAdapter;
import com.talnotra.liwuyue.dao.PushMessage;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.DBUtil;

import java.util.List;

/**
 * 系统消息页面
 * 
 */
public class PushSystemActivity extends BaseActivity {
	protected static final String TAG = PushSystemActivity.class
			.getSimpleName();

	private TextView noDatasTv;
	private PullToRefreshListView mRefreshListView;

	private PushSystemAdapter mAdapter = null;
	/**
	 * Row offset passed to the database query. Pull-down resets it to 0, and each pull-up adds 10,
	 * giving 10, then 20, and so on.
	 */
	private int offset = 0;
	/**
	 * Set by the gestures and read in onPostExecute when the query finishes, not when it starts.
	 */
	private boolean isPullDownToRefresh = false;
	private boolean isPullUpToRefresh = false;
	private PushSystemActivity mActivity = this;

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
		setCurrentTitle(R.string.push_system_title);
		isCountPage = true;
		/* 加载数据 */
		loadingDatas();
		// The adapter is created after the task is started. onPostExecute runs later on the UI
		// thread and writes to it.
		mAdapter = new PushSystemAdapter(this);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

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
						offset = 0;
						isPullDownToRefresh = true;
						isPullUpToRefresh = false;
						loadingDatas();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						offset += 10;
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
		showProgressDialog(this, null, "1");
		// execute passes offset as params[0]. Its value is copied at this call, so later gesture
		// changes do not affect this query.
		new LoadAsyncTask().execute(offset);
	}

	/**
	 * 新线程处理数据库查询
	 * 
	 */
	class LoadAsyncTask extends AsyncTask<Integer, Void, List<PushMessage>> {

		/**
		 * 返回新线程执行的结果，给onPostExecute(Result result)使用;在后台中执行;
		 */
		@Override
		protected List<PushMessage> doInBackground(Integer... params) {
			// Runs off the UI thread, so the database read does not block the screen.
			List<PushMessage> result = DBUtil.getInstance().querySystemMsgs(
					params[0]);
			LogUtils.d(mActivity, "未读的系统消息：" + result);
			return result;
		}

		/**
		 * doInBackground(Params... params)执行后，得到的结果;在ui线程执行
		 */
		@Override
		protected void onPostExecute(List<PushMessage> result) {
			super.onPostExecute(result);
			dismissProgress();
			// Only gestures start the refresh header, so it is ended only in those cases.
			if (isPullDownToRefresh || isPullUpToRefresh) {
				mRefreshListView.onRefreshComplete();
			}
			/* 如果数据为空 */
			if (result == null || result.isEmpty()) {
				// An empty refresh or first load passes true and shows the empty-state text. An
				// empty pull-up keeps the rows already shown and toasts that there is no more.
				if (isPullDownToRefresh) {
					mAdapter.appendToList(true, result);
					noDatasTv.setVisibility(View.VISIBLE);
					ToastUtils
							.shortToast(mActivity, R.string.response_no_datas);
				} else if (isPullUpToRefresh) {
					noDatasTv.setVisibility(View.GONE);
					ToastUtils.shortToast(mActivity,
							R.string.response_no_more_datas);
				} else {
					mAdapter.appendToList(true, result);
					noDatasTv.setVisibility(View.VISIBLE);
				}
				return;
			}
			noDatasTv.setVisibility(View.GONE);
			// Pull-up passes false, and every other load passes true.
			if (isPullDownToRefresh) {
				mAdapter.appendToList(true, result);
			} else if (isPullUpToRefresh) {
				mAdapter.appendToList(false, result);
			} else {
				mAdapter.appendToList(true, result);
			}
		}
	}
}
