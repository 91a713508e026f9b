/*
 * Shows the signed-in user's recharge records as a paged list of ten rows per request. A pull-down
 * reloads from the first page and a pull-up fetches the next one. initDatas sends the first
 * request and attaches the adapter, and setListeners wires both gestures. Each gesture sets page
 * and the two mode flags before calling loadingRechargeRecords. The response listener reads those
 * flags to choose the appendToList argument, the empty-data text and the toast, while the error
 * listener steps page back after a failed pull-up.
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
import com.talnotra.liwuyue.adapter.my.RecRechargeAdapter;
import com.talnotra.liwuyue.bean.my.RechargeRecordsBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecRechargeFragment extends BaseFragment {

    protected static final String TAG = RecRechargeFragment.class
            .getSimpleName();

    private RecRechargeAdapter mAdapter = null;
    private PullToRefreshListView mRefreshListView;
    private TextView noDatasTv;

    /**
     * One-based page number sent with every request: set back to 1 by a pull-down, raised by a
     * pull-up, and lowered again when a pull-up request fails.
     */
    private int page = 1;
    /**
     * Mode of the latest request. At most one flag is true, and both false marks the first load
     * from initDatas, which the response handler treats like a pull-down.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    public static RecRechargeFragment newInstance() {
        RecRechargeFragment recRechargeFragment = new RecRechargeFragment();
        return recRechargeFragment;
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
        mPageName = RecRechargeFragment.class.getSimpleName();
        // Volley delivers the response later on the main thread, so the adapter created just below
        // is attached before the response listener uses it.
        loadingRechargeRecords();
        mAdapter = new RecRechargeAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // BOTH turns on the pull-down and the pull-up gesture, routed to the two callbacks of the
        // listener below.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time, abbreviated, becomes the header's last-updated label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restart at the first page and mark a pull-down, so the response handler passes
                // true to appendToList.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingRechargeRecords();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advance before loading. For example, with page 2 loaded a pull-up requests page
                // 3, and if that request fails the error listener sets page back to 2.
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingRechargeRecords();
            }
        });
    }


    /**
     * 加载充值记录
     */
    private void loadingRechargeRecords() {
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getCzordersByPage");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "男用户-充值记录：" + response);
                // Only a pull gesture put the list into its refreshing state; the first load from
                // initDatas did not, so there is nothing to finish then.
                if (isPullDownToRefresh || isPullUpToRefresh) {
                    mRefreshListView.onRefreshComplete();
                }
                dismissProgress();
                Type type = new TypeToken<ResponseBean<RechargeRecordsBean>>() {
                }.getType();
                ResponseBean<RechargeRecordsBean> responseBean = GsonUtils.jsonToObject(response, type);
                // A status of "1" is the only success. Any other status, or a response GsonUtils
                // could not turn into a ResponseBean, falls to the failure toast.
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    List<RechargeRecordsBean> list = responseBean.getObjlist();
                    if (list != null && !list.isEmpty()) {
                        noDatasTv.setVisibility(View.GONE);
                        // Page-1 loads (pull-down or first load) pass true, and pull-up pages pass
                        // false.
                        if (isPullDownToRefresh) {
                            mAdapter.appendToList(true, list);
                        } else if (isPullUpToRefresh) {
                            mAdapter.appendToList(false, list);
                        } else {
                            mAdapter.appendToList(true, list);
                        }
                    } else {
                        // No rows came back. On page 1 the adapter still gets the empty or null
                        // list and the empty-data text shows; on a pull-up the earlier rows stay,
                        // so the text stays hidden and only a no-more-data toast appears.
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
                    // Prefer the server's describe text; when it is missing or empty, fall back to
                    // the generic loading-failure string.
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
                // The page > 1 guard keeps page at 1 or more; a failed pull-down or first load
                // leaves page unchanged.
                if (isPullUpToRefresh && page > 1) {
                    page--;
                }
                dismissProgress();
                showError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from shared preferences each time Volley builds the request
                // body.
                String userId = SharedPrefsUtil.getInstance(getActivity()).getString(
                        "userId", null);
                params.put("userid", userId);
                // Volley reads page when it builds the body, so the value set by the triggering
                // gesture is sent; each request asks for ten rows.
                params.put("page", page + "");
                params.put("pageSize", "10");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
