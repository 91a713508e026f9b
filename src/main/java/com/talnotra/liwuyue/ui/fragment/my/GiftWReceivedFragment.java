/*
 * Shows the signed-in user's received gifts as a paged pull-to-refresh list, loaded ten rows at a
 * time by a POST to "getUserGiveGoods". The lifecycle overrides set the layout, bind the list and
 * empty-state views, start the first load, attach the adapter and wire the pull gestures. The
 * gestures communicate with loadReceivedGifts only through the shared fields page,
 * isPullDownToRefresh and isPullUpToRefresh. Each gesture sets these before calling
 * loadReceivedGifts, and the Volley callbacks read them to choose how to merge results and whether
 * to undo a page step. initDatas needs findViews to have bound mRefreshListView first.
 */
package com.talnotra.liwuyue.ui.fragment.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnotra.liwuyue.adapter.my.GiftWReceivedAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物 - 我收到的
 */
public class GiftWReceivedFragment extends BaseFragment {


    protected static final String TAG = GiftWReceivedFragment.class
            .getSimpleName();

    private GiftWReceivedAdapter mAdapter = null;

    private PullToRefreshListView mRefreshListView;

    private TextView noDatasTv;

    /**
     * This is a 1-based page index sent with each request. Pull-down resets it to 1, and pull-up
     * raises it before loading. A pull-up that fails or comes back empty lowers it again, so it
     * keeps pointing at the last page that actually arrived.
     */
    private int page = 1; // 分页查询时页数

    /**
     * Each gesture sets at most one of these flags to true. Both stay false for the first load
     * from initDatas, so that load skips onRefreshComplete and is merged like a pull-down.
     */
    private boolean isPullDownToRefresh = false; // 下拉刷新
    private boolean isPullUpToRefresh = false; // 上拉刷新

    public static GiftWReceivedFragment newInstance() {
        GiftWReceivedFragment mFragment = new GiftWReceivedFragment();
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
        mPageName = GiftWReceivedFragment.class.getSimpleName();
        // This call only queues the request. Volley runs the listener later on the main thread, so
        // mAdapter is assigned before any response reaches it.
        loadReceivedGifts();
        mAdapter = new GiftWReceivedAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page. OnRefreshListener2 reports the two gestures through separate callbacks.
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
                        loadReceivedGifts();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the request so that getParams sends the new
                        // value. For example, 2 becomes 3, and the callbacks set it back to 2 if
                        // page 3 fails or is empty.
                        page++;
                        isPullDownToRefresh = false;
                        isPullUpToRefresh = true;
                        // Do work to refresh the list here.
                        loadReceivedGifts();
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message whose what is 100 repeats loadReceivedGifts with whatever page and flags
            // are current. Messages with any other code are ignored.
            if (msg.what == 100) {
                loadReceivedGifts();
            }
        }
    };

    /**
     * 加载我收到的礼物
     */
    private void loadReceivedGifts() {
        // One progress dialog is shown per load. Both the success listener and the error listener
        // dismiss it.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "我收到的礼物：" + response);
                        // The pull header is open only when a gesture started this load, so it is
                        // closed only in that case.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();
                        // The TypeToken keeps the generic argument, so the objlist items are built
                        // as SendOrReceiveGiftBean. The body may still come back null, which the
                        // next check handles.
                        Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>(){}.getType();
                        ResponseBean<SendOrReceiveGiftBean> body = GsonUtils.jsonToObject(response, type);
                        if (body != null && StringUtils.equals(body.getStatus(), "1")) {
                            List<SendOrReceiveGiftBean> giftList = body.getObjlist();
                            if (giftList != null && !giftList.isEmpty()) {
                                noDatasTv.setVisibility(View.GONE);
                                // Pull-down and the initial load pass true, and only a pull-up
                                // passes false when handing a non-empty page to the adapter.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, giftList);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    mAdapter.appendToList(false, giftList);
                                } else {
                                    mAdapter.appendToList(true, giftList);
                                }

                            } else {
                                // An empty first page is passed through with true. The no-data
                                // view is shown, and a pull-down also shows a toast.
                                if (isPullDownToRefresh) { // 下拉刷新
                                    mAdapter.appendToList(true, giftList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_datas);
                                } else if (isPullUpToRefresh) { // 上拉刷新
                                    // For an empty next page, the page steps back, for example
                                    // from 4 to 3, so the next pull-up asks for page 4 again. The
                                    // no-data view stays hidden because earlier rows are still
                                    // listed.
                                    page--;
                                    noDatasTv.setVisibility(View.GONE);
                                    ToastUtils.shortToast(getActivity(),
                                            R.string.response_no_more_datas);
                                } else {
                                    mAdapter.appendToList(true, giftList);
                                    noDatasTv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Any status other than "1", or a null body, also undoes a pull-up's
                            // increment. The toast shows the server's describe text, or the
                            // generic failure string when that text is empty.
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
                        dismissProgress();
                        // A network error rolls back a pull-up the same way, so retrying the
                        // gesture requests the same page.
                        if (isPullUpToRefresh) {
                            page--;
                        }
                        showError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the "userId" preference, with null as the default if it
                // was never stored.
                params.put("userid",
                        SharedPrefsUtil.getInstance(getActivity()).getString("userId",
                                null));
                // Volley calls getParams when it builds the request body, so the page value at
                // that moment is the one sent.
                params.put("page", page + "");
                params.put("pageSize", "10");
                params.put("isgive", "-1");
                params.put("querytype", "2"); // 2：收到的
                return params;
            }
        };
        AppRequest.request(getActivity(), req);
    }

}
