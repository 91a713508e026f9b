/*
 * Shows the current user's published dates as a paged list that supports pull-down refresh and
 * pull-up load-more, and opens the detail screen for a tapped row. Every load goes through
 * loadPublishDates. It posts the stored user id, the page number, a page size of 10 and flag A,
 * then passes the parsed DateBean list to the adapter. The page counter and the two pull flags are
 * shared state: the refresh listener sets them before each request, and the response and error
 * callbacks read them to choose between replacing rows, appending rows or stepping the page back.
 * Nothing clears the flags after a response, so they keep describing the last pull until the next
 * one.
 */
package com.talnotra.liwuyue.ui.fragment.my;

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
import com.talnotra.liwuyue.adapter.my.DatePublishAdapter;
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

/**
 * <p>
 * 我发布的约会Fragment
 * </p>
 *
 */
public class DatePublishFragment extends BaseFragment {

    protected static final String TAG = DatePublishFragment.class.getSimpleName();

    /**
     * 数据为空时提示
     */
	private TextView noDatasTv;

    /**
     * 约会列表
     */
    private PullToRefreshListView mRefreshListView;

    /**
     * 约会列表适配器
     */
    private DatePublishAdapter mAdapter = null;

    /**
     * 分页的第几页：默认为1，每10条为一页。
     */
    private int page = 1;

    /**
     * 是否加载某一页数据
     */
    private boolean isPullDownToRefresh = false;

    /**
     * 是否加载更多
     */
    private boolean isPullUpToRefresh = false;

    /**
     * An empty public constructor lets the Android framework recreate the fragment. Code creates
     * it through newInstance.
     */
    public DatePublishFragment() {
    }

    /**
     * 获取实例对象
     */
    public static DatePublishFragment newInstance() {
        DatePublishFragment fragment = new DatePublishFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared list layout must contain both tv_no_datas and refreshListView, because
        // findViews looks up those two ids.
        setContentLayout(R.layout.common_list_fragment_1);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Both views are read from rootView and stay null until this runs. The load callbacks
        // below use both of them.
        noDatasTv = (TextView) rootView.findViewById(R.id.tv_no_datas);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = DatePublishFragment.class.getSimpleName();

        // 加载我发布的约会信息
        loadPublishDates();

        // The first load runs with both pull flags still false, so its response takes the final
        // else branches, which call appendToList with true.
        mAdapter = new DatePublishAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // 设置刷新模式为既可以上拉也可以下拉
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置列表监听器
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user id is read from shared preferences on each tap. It is passed on as the
                // userId extra next to the row's actid.
                String currentUserId = SharedPrefsUtil.getInstance(getActivity()).getString("userId", null);
                // The row comes from whatever adapter the AdapterView reports at the clicked
                // position, and is cast to DateBean.
                DateBean dateBean = (DateBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), DateDetailActivity.class);
                LogUtils.d(getActivity(), "约会的Id=" + dateBean.actid);
				intent.putExtra("dateId", dateBean.actid);
                intent.putExtra("userId", currentUserId);
				startActivity(intent);
            }
        });

        // 设置刷新监听器
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts at page 1 and marks a full reload, so a successful reply
                // goes to the adapter with true.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;

                // 重新加载全部数据
                loadPublishDates();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up moves the page forward before the request is sent, and the reply paths
                // step it back when nothing new arrives. For example, page 2 becomes 3; an empty
                // or failed reply returns it to 2, so the next pull-up asks for page 3 again.
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;

                // 重新加载更多的数据
                loadPublishDates();
            }
        });
    }

    /**
     * 加载我发布的约会数据
     */
    private void loadPublishDates() {
        // Every load shows the progress dialog, including loads started by a pull, and both
        // callbacks dismiss it.
        showProgressDialog(getActivity(), null, "1");

        String url = AppRequest.getAbsoluteUrl("getUserActList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @SuppressWarnings("unchecked")
					@Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "我发布约会列表：" + response);

                        // The pull header is closed only when a pull started this load, because
                        // the initial load sets neither flag.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }

                        dismissProgress();
                        // An empty body counts as a failure before any parsing. A pending
                        // load-more is undone by stepping the page back.
                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(getActivity(), R.string.response_exception);
                            if (isPullUpToRefresh) {
                                page--;
                            }
                        } else {
                            // The anonymous TypeToken keeps the generic DateBean argument, so the
                            // parser receives the full ResponseBean<DateBean> type.
                            Type type = new TypeToken<ResponseBean<DateBean>>() {}.getType();
                            ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
                            // Status "1" is the only success value checked. Any other status shows
                            // the server's describe text, or the generic failure string when that
                            // text is empty.
                            if (StringUtils.equals("1", responseBean.getStatus())) {
                                List<DateBean> list = responseBean.getObjlist();
                                if (list != null && !list.isEmpty()) {
                                	noDatasTv.setVisibility(View.GONE);
                                	
                                    // A pull-down and the initial load call appendToList with
                                    // true, and a pull-up calls it with false, matching the
                                    // reload-first-page and load-more cases.
                                    if (isPullDownToRefresh) {
                                        // 重新加载第一页数据
                                        mAdapter.appendToList(true, list);
                                    } else if (isPullUpToRefresh) {
                                        // 加载更多数据
                                        mAdapter.appendToList(false, list);
                                    } else {
                                        mAdapter.appendToList(true, list);
                                    }
                                } else {
                                    // On a pull-down, an empty page still goes to the adapter with
                                    // true, the same call used for page 1, and the no-data hint is
                                    // shown. The list may be null on this path.
                                    if (isPullDownToRefresh) {
                                        // 加载第一页数据时没有数据
                                        mAdapter.appendToList(true, list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                        ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                                    } else if (isPullUpToRefresh) {
                                    	// An empty load-more leaves the existing rows alone, hides
                                    	// the hint and steps the page back, so the same page is
                                    	// requested next time.
                                    	noDatasTv.setVisibility(View.GONE);
                                        ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                                        page--;
                                    } else {
                                        mAdapter.appendToList(true, list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                String failDescribe = responseBean.getDescribe();
                                ToastUtils.shortToast(getActivity(),
                                        StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                                // A failed load-more returns the page to the last page that
                                // loaded. A pull-down or initial load already asked for page 1, so
                                // the page stays as it is.
                                if (isPullUpToRefresh) {
                                    page--;
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path follows the success path: it closes the pull header, undoes the
                // page step of a load-more, dismisses the dialog, then hands the error to
                // showError.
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
                // The parameters are built from the field values at the moment the request body is
                // prepared, so page holds the value the listener set before this load.
                String currentUserId = SharedPrefsUtil.getInstance(getActivity()).getString("userId", null);
                Map<String, String> params = new HashMap<>();
                params.put("userid", currentUserId);
                params.put("page", "" + page);
                // A page size of 10 matches the page field's rule of ten rows per page. The flag
                // is fixed at A for every page.
                params.put("pageSize", "10");
                params.put("flag", "A");
                return params;
            }
        };

        // AppRequest sends the request, and the callbacks run later against the flags and page as
        // they stand at that point.
        AppRequest.request(getActivity(), stringRequest);
    }
}
