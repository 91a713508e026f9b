/*
 * Shows the user's wish-list gifts as a paged pull-to-refresh list, loaded ten rows at a time by a
 * POST to "getUserWishGoods". The lifecycle overrides set the shared list layout, bind views,
 * start the first load, attach a GiftWWishAdapter and connect the pull-down and pull-up gestures.
 * The gesture callbacks and loadingWishGifts share state only through page and the two refresh
 * flags. The gestures set these before each load, and the response and error listeners read them
 * to decide how results are merged and when the page number is rolled back.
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
import com.talnotra.liwuyue.adapter.my.GiftWWishAdapter;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物 - 心愿
 */
public class GiftWWishFragment extends BaseFragment {


    protected static final String TAG = GiftWWishFragment.class
            .getSimpleName();

    private GiftWWishAdapter mAdapter = null;

    private PullToRefreshListView mRefreshListView;

    private TextView noDatasTv;

    /**
     * This is the 1-based page number sent with every request. Pull-down sets it to 1, pull-up
     * adds 1 before loading, and a failed pull-up subtracts 1 again.
     */
    private int page = 1; // 分页查询时页数

    /**
     * The flags record which gesture started the current load. Both are false for the initial load
     * from initDatas, which is then merged like a pull-down but without closing the pull header.
     */
    private boolean isPullDownToRefresh = false; // 下拉刷新
    private boolean isPullUpToRefresh = false; // 上拉刷新

    public static GiftWWishFragment newInstance() {
        GiftWWishFragment mFragment = new GiftWWishFragment();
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
        mPageName = GiftWWishFragment.class.getSimpleName();
        // The request only runs asynchronously, and Volley delivers its result on the main thread
        // after initDatas returns. This is why creating the adapter afterwards still comes before
        // any response uses it.
        loadingWishGifts();
        mAdapter = new GiftWWishAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // BOTH turns on both gestures: pulling down reloads page 1, and pulling up fetches the
        // following page.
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
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // 这里需要重新到第一页，否则上拉刷新之后，page++会一直变大，不能再进行下拉刷新了
                        page = 1;
                        isPullDownToRefresh = true;
                        isPullUpToRefresh = false;
                        // Do work to refresh the list here.
                        loadingWishGifts();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the request is queued, because getParams reads
                        // the field when the body is built. For example, 1 becomes 2.
                        page++;
                        isPullDownToRefresh = false;
                        isPullUpToRefresh = true;
                        // Do work to refresh the list here.
                        loadingWishGifts();
                    }
                });
    }

    /**
     * 加载我的心愿
     */
    private void loadingWishGifts() {
        // The progress dialog opened here is closed in both the response and error paths.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserWishGoods");
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "许愿的礼物：" + response);
                        // onRefreshComplete closes the pull header, which is open only when a
                        // gesture triggered this load.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();
                        // The TypeToken carries the generic type, so Gson fills objlist with
                        // WishGiftBean items. The result is checked for null before use.
                        Type type = new TypeToken<ResponseBean<WishGiftBean>>(){}.getType();
                        ResponseBean<WishGiftBean> body = GsonUtils.jsonToObject(response, type);
                        // A status of "1" is the only one treated as success. Anything else falls
                        // to the error toast branch.
                        if (body != null && StringUtils.equals(body.getStatus(), "1")) {
                            List<WishGiftBean> wishList = body.getObjlist();
                            if (wishList != null && !wishList.isEmpty()) {
                                noDatasTv.setVisibility(View.GONE);
                                // A non-empty page is passed with true after a pull-down or the
                                // first load, and with false after a pull-up.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, wishList);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    mAdapter.appendToList(false, wishList);
                                } else {
                                    mAdapter.appendToList(true, wishList);
                                }
                            } else {
                                // An empty result on a fresh load still goes to the adapter with
                                // true, and the no-data view is shown. Only a pull-down adds the
                                // no-data toast.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, wishList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_datas);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    // On an empty pull-up the no-data view stays hidden, since
                                    // rows from earlier pages remain in the list, and a
                                    // no-more-data toast is shown.
                                    noDatasTv.setVisibility(View.GONE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_more_datas);
                                } else {
                                    mAdapter.appendToList(true, wishList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A failed status after a pull-up steps the page back, for example
                            // from 3 to 2. The toast prefers the server's describe text and falls
                            // back to the generic loading-failure string when it is empty.
                            if (isPullUpToRefresh) {
                                page--;
                            }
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
                        // After a network error, a pull-up's increment is undone so that the next
                        // pull-up asks for the same page again.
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
                // userid is read from the stored "userId" preference, with null as the default.
                params.put("userid",
                        SharedPrefsUtil.getInstance(getActivity()).getString("userId",
                                null));
                params.put("page", page + "");
                // Every request asks for 10 rows, so page n covers rows 10(n-1)+1 to 10n, assuming
                // the server counts pages from 1 as the reset value suggests.
                params.put("pageSize", "10");
                return params;
            }
        };
        AppRequest.request(getActivity(), req);
    }
}
