/*
 * Shows the signed-in user's withdrawal records as a list paged ten at a time, refreshed with pull
 * gestures. initDatas fires the first request and attaches the adapter, and setListeners hooks a
 * pull-down that goes back to page 1 and a pull-up that moves to the next page. Both gestures
 * write page and the two mode flags, then call loadingWithdrawalsRecords. Its response listener
 * uses the flags to choose between a page-1 load and adding a further page, and to decide on the
 * empty-data text and toasts. Its error listener undoes the page step of a failed pull-up.
 */
package com.talnotra.liwuyue.ui.fragment.my;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.my.RecWWithdrawalsAdapter;
import com.talnotra.liwuyue.bean.my.WithdrawalsBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecWWithdrawalsFragment extends BaseFragment {

    protected static final String TAG = RecWWithdrawalsFragment.class
            .getSimpleName();

    private RecWWithdrawalsAdapter mAdapter = null;
    private PullToRefreshListView mRefreshListView;
    private TextView noDatasTv;

    /**
     * One-based page to request. A pull-down resets it to 1, a pull-up adds one, and a failed
     * pull-up subtracts it again.
     */
    private int page = 1;
    /**
     * Which gesture started the current request. Both false means the initial load, which gets
     * page-1 handling without ending a refresh animation.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    public static RecWWithdrawalsFragment newInstance() {
        RecWWithdrawalsFragment recWWithdrawalsFragment = new RecWWithdrawalsFragment();
        return recWWithdrawalsFragment;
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
        mPageName = RecWWithdrawalsFragment.class.getSimpleName();
        // The request is only queued here and its response arrives later on the main thread, so
        // mAdapter below already exists when the listener calls it.
        loadingWithdrawalsRecords();
        mAdapter = new RecWWithdrawalsAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // BOTH enables pulling from the top and from the bottom of the list.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Header label showing when the list was last pulled down, formatted as
                // abbreviated date and time.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts at page 1, and the flags tell the response handler
                // to pass true to appendToList.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingWithdrawalsRecords();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Step to the next page first. For example, from page 1 a pull-up asks for page 2,
                // and a network error returns page to 1.
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingWithdrawalsRecords();
            }
        });
    }


    /**
     * 加载提现记录
     */
    private void loadingWithdrawalsRecords() {
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getWithdrawByPage");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "女用户-提现记录：" + response);
                // Only a pull gesture starts the refreshing state, so only then must it be
                // completed.
                if (isPullDownToRefresh || isPullUpToRefresh) {
                    mRefreshListView.onRefreshComplete();
                }
                dismissProgress();
                Type type = new TypeToken<ResponseBean<WithdrawalsBean>>() {
                }.getType();
                ResponseBean<WithdrawalsBean> responseBean = GsonUtils.jsonToObject(response, type);
                // Success requires a parsed bean whose status equals "1"; a null bean or any other
                // status reaches the failure branch.
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    List<WithdrawalsBean> list = responseBean.getObjlist();
                    if (list != null && !list.isEmpty()) {
                        noDatasTv.setVisibility(View.GONE);
                        // The first load and pull-downs pass true; pull-ups pass false.
                        if (isPullDownToRefresh) {
                            mAdapter.appendToList(true, list);
                        } else if (isPullUpToRefresh) {
                            mAdapter.appendToList(false, list);
                        } else {
                            mAdapter.appendToList(true, list);
                        }
                    } else {
                        // An empty or null list on page 1 still goes to the adapter and shows the
                        // empty-data text. An empty pull-up keeps the rows already shown and only
                        // reports that there is no more data.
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
                    // A missing or empty describe from the server falls back to the generic
                    // loading-failure text.
                    String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                    ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isPullDownToRefresh || isPullUpToRefresh) {
                    mRefreshListView.onRefreshComplete();
                }
                dismissProgress();
                // Undo the pull-up's page increment so the next pull-up asks for the same page
                // again; page never drops below 1.
                if (isPullUpToRefresh && page > 1) {
                    page--;
                }
                showError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The stored user id is looked up whenever Volley builds the body for this
                // request.
                String userId = SharedPrefsUtil.getInstance(getActivity()).getString(
                        "userId", null);
                params.put("userid", userId);
                // The body carries the page value in effect when Volley builds it, with a fixed
                // page size of ten.
                params.put("page", page + "");
                params.put("pageSize", "10");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
