/*
 * Shows the user's consumption records as a paged pull-to-refresh list, fetched ten at a time by a
 * POST to "getOrdersByPage" with category "0". The lifecycle overrides set the layout, find the
 * list and empty-state views, start the first load, attach a RecConsumptionAdapter and register
 * the pull gestures. The gestures and loadingConsumptionRecords share three fields: page,
 * isPullDownToRefresh and isPullUpToRefresh. A gesture sets them and then calls the loader, and
 * the Volley listeners read them to pick the adapter call, the empty-state handling and the page
 * rollback.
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
import com.talnotra.liwuyue.adapter.my.RecConsumptionAdapter;
import com.talnotra.liwuyue.bean.my.ConsumptionBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费记录
 */
public class RecConsumptionFragment extends BaseFragment {


    protected static final String TAG = RecConsumptionFragment.class
            .getSimpleName();

    private RecConsumptionAdapter mAdapter = null;

    private PullToRefreshListView mRefreshListView;

    private TextView noDatasTv;

    /**
     * This is the 1-based page index that getParams sends. It is reset to 1 by pull-down, raised
     * before a pull-up and lowered when that pull-up brings nothing or errors out.
     */
    private int page = 1; // 分页查询时页数

    /**
     * At most one flag is true after a gesture. Both stay false on the initial load, which then
     * skips onRefreshComplete and is merged like a fresh list.
     */
    private boolean isPullDownToRefresh = false; // 下拉刷新
    private boolean isPullUpToRefresh = false; // 上拉刷新

    public static RecConsumptionFragment newInstance() {
        RecConsumptionFragment mFragment = new RecConsumptionFragment();
        return mFragment;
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
        mPageName = RecConsumptionFragment.class.getSimpleName();
        // The load is only queued here. Its listeners run later on the main thread, after mAdapter
        // below has been created and attached.
        loadingConsumptionRecords();
        mAdapter = new RecConsumptionAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // With BOTH, pulling down reloads from page 1 and pulling up loads the next page. Each
        // gesture reaches its own OnRefreshListener2 callback.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Update the LastUpdatedLabel
                        String label = DateUtils.formatDateTime(
                                getActivity(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // The header label shows the time of this pull-down, formatted with an
                        // abbreviated date and time.
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // 这里需要重新到第一页，否则上拉刷新之后，page++会一直变大，不能再进行下拉刷新了
                        page = 1;
                        isPullDownToRefresh = true;
                        isPullUpToRefresh = false;
                        // Do work to refresh the list here.
                        loadingConsumptionRecords();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the load so the request asks for the next
                        // page. For example, after page 2 it asks for 3, and a rollback returns it
                        // to 2.
                        page++;
                        isPullDownToRefresh = false;
                        isPullUpToRefresh = true;
                        // Do work to refresh the list here.
                        loadingConsumptionRecords();
                    }
                });
    }

    private void loadingConsumptionRecords() {
        // The progress dialog is dismissed in both the response listener and the error listener.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getOrdersByPage");
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "男用户-消费记录：" + response);
                        // The pull header is closed only when a gesture opened it.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();

                        // The TypeToken keeps the ConsumptionBean type argument so the generic
                        // objlist is filled with it. A null body sends the flow to the failure
                        // toast.
                        Type type = new TypeToken<ResponseBean<ConsumptionBean>>(){}.getType();
                        ResponseBean<ConsumptionBean> body = GsonUtils.jsonToObject(response, type);
                        if (body != null && StringUtils.equals(body.getStatus(), "1")) {
                            List<ConsumptionBean> wishList = body.getObjlist();
                            if (wishList != null && !wishList.isEmpty()) {
                                noDatasTv.setVisibility(View.GONE);
                                // Pull-down and the initial load both call appendToList with true.
                                // Only pull-up uses false.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, wishList);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    mAdapter.appendToList(false, wishList);
                                } else {
                                    mAdapter.appendToList(true, wishList);
                                }
                            } else {
                                // An empty fresh load still calls the adapter with the empty
                                // result and reveals the no-data view. A pull-down also shows a
                                // toast.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, wishList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_datas);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    // An empty next page is undone, for example from 4 back to 3,
                                    // so pulling up again retries page 4. The no-data view stays
                                    // hidden because earlier rows remain.
                                    page--;
                                    noDatasTv.setVisibility(View.GONE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_more_datas);
                                } else {
                                    mAdapter.appendToList(true, wishList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Without a body, or with a status other than "1", the server's
                            // describe text is shown, or the generic loading-failure string when
                            // that text is empty.
                            String describe = body == null ? "" : body.getDescribe();
                            ToastUtils.shortToast(getActivity(),
                                    StringUtils.isEmpty(describe) ? getString(R.string.response_loading_failure) : describe);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        // After a network error on pull-up, the page returns to its previous value
                        // so the next pull-up requests the same page.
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
                // userid comes from the "userId" preference, and null is passed if it was never
                // saved.
                params.put("userid",
                        SharedPrefsUtil.getInstance(getActivity()).getString("userId",
                                null));
                // Volley reads these parameters when it builds the body, so the value of page at
                // that moment is what gets sent. Each request asks for 10 rows.
                params.put("page", page + "");
                params.put("pageSize", "10");
                params.put("category", "0");
                return params;
            }
        };
        AppRequest.request(getActivity(), req);
    }

}
