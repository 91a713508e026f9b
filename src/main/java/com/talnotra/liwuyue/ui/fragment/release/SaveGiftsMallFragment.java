/*
 * Lists mall gifts page by page in a pull-to-refresh list, ten per page. initDatas starts a first
 * load on page 1; pulling down resets to page 1, and pulling up asks for the next page. Two flags
 * record which gesture started the current request. The shared response handler uses them to
 * decide whether to end the refresh animation, which flag to pass to the adapter's appendToList,
 * and which empty-state view and message to show. page is read when Volley builds the request
 * body, and the error callback rolls it back after a failed pull-up.
 */
package com.talnotra.liwuyue.ui.fragment.release;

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
import com.talnotra.liwuyue.adapter.release.SaveGiftsAdapterMMall;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveGiftsMallFragment extends BaseFragment {

    protected final static String TAG = SaveGiftsMallFragment.class.getSimpleName();

    /**
     * Becomes visible when a first load or a pull-down returns no items, and is hidden whenever
     * items arrive or a pull-up finds nothing more.
     */
    private TextView noDatasTv;

    private PullToRefreshListView mRefreshListView;
    private SaveGiftsAdapterMMall mAdapter = null;

    /**
     * 当前page
     */
    private int page = 1;
    /**
     * Both flags are false during the first load. Each gesture sets one and clears the other, and
     * they keep those values until the next gesture.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;


    public SaveGiftsMallFragment() {
    }

    public static SaveGiftsMallFragment newInstance() {
        SaveGiftsMallFragment fragment = new SaveGiftsMallFragment();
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
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = SaveGiftsMallFragment.class.getSimpleName();
        // Volley delivers responses on the main thread after initDatas returns, so the adapter
        // created on the next lines exists before the callback runs.
        loadMallGifts();
        mAdapter = new SaveGiftsAdapterMMall(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // BOTH enables the pull-down and the pull-up gestures handled by the listener below.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Stamps the pull-down header with the date and time of this refresh.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Going back to page 1 discards however far earlier pull-ups had advanced.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadMallGifts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉
                page += 1;
                // page was advanced just above. If the request fails, the error callback undoes
                // the step; for example, page 2 becomes 3 and then drops back to 2.
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadMallGifts();
            }
        });
    }

    private void loadMallGifts() {
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getGoodsByPage");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "男用户-商城礼物：" + response);
                // Only a gesture starts the refresh animation, so the first load, where both flags
                // are false, skips onRefreshComplete.
                if (isPullDownToRefresh || isPullUpToRefresh) {
                    mRefreshListView.onRefreshComplete();
                }
                dismissProgress();
                // An empty body shows the exception toast and leaves the list and the empty view
                // as they were.
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(getActivity(), R.string.response_exception);
                } else {
                    Type type = new TypeToken<ResponseBean<MallGiftBean>>() {
                    }.getType();
                    ResponseBean<MallGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                    // Status "1" is the only success path; any other status shows the server's
                    // description.
                    if (StringUtils.equals(responseBean.getStatus(), "1")) {
                        List<MallGiftBean> list = responseBean.getObjlist();
                        if (null == list || list.isEmpty()) {
                            // On pull-down, an empty result is still passed to the adapter with
                            // true, the empty view is shown, and a no-data toast appears.
                            if (isPullDownToRefresh) {
                                //下拉
                                mAdapter.appendToList(true, list);
                                noDatasTv.setVisibility(View.VISIBLE);
                                ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                            } else if (isPullUpToRefresh) {
                                //上拉
                                noDatasTv.setVisibility(View.GONE);
                                // The adapter is not called on this path, so the rows loaded so
                                // far stay on screen.
                                ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                            } else {
                                // On the first load, an empty result is handled like a pull-down,
                                // but without a toast.
                                mAdapter.appendToList(true, list);
                                noDatasTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // When items arrive, the flag passed to appendToList is false only for
                            // pull-up and true for the first load and pull-down.
                            noDatasTv.setVisibility(View.GONE);
                            if (isPullDownToRefresh) {
                                //下拉
                                mAdapter.appendToList(true, list);
                            } else if (isPullUpToRefresh) {
                                //上拉
                                mAdapter.appendToList(false, list);
                            } else {
                                //第一次进入加载
                                mAdapter.appendToList(true, list);
                            }
                        }
                    } else {
                        // Uses the generic failure string when the server sends no description.
                        String failDescribe = responseBean.getDescribe();
                        ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ?
                                getString(R.string.response_loading_failure) : failDescribe);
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
                // Restores the page a failed pull-up had advanced, so the next pull-up asks for
                // the same page again.
                if (isPullUpToRefresh) {
                    page -= 1;
                }
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley reads this when it builds the POST body, so it carries the page value set
                // by the gesture just before loadMallGifts.
                params.put("page", String.valueOf(page));
                params.put("pageSize", "10");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }

}
