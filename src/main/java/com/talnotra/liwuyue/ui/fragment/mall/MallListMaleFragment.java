/*
 * Shows the user's coin balance and a paged, pull-to-refresh list of mall gifts, with a button
 * that opens a recharge screen. initDatas starts two separate requests: getMyGold for the balance
 * and loadMallGifts for the first page of goods. It then registers a broadcast receiver that
 * fetches the balance again when the MY_GOLD action arrives with status 200. Gift paging uses the
 * same page field and pull flags as the user lists: pull-down resets to page 1, pull-up moves
 * forward, and a failed pull-up rolls the page back. Both loaders show a progress dialog that each
 * of their callbacks dismisses, and onDestroy unregisters the receiver.
 */
package com.talnotra.liwuyue.ui.fragment.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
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
import com.talnotra.liwuyue.adapter.mall.MallGiftAdapterM;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallListMaleFragment extends BaseFragment {
    protected static final String TAG = MallListMaleFragment.class.getSimpleName();

    private TextView totalGoldTv;
    private PullToRefreshListView mRefreshListView;
    private MallGiftAdapterM mAdapter = null;

    public static MallListMaleFragment newInstance() {
        MallListMaleFragment fragment = new MallListMaleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.mall_list);
    }

    @Override
    protected void findViews() {
        super.findViews();
        totalGoldTv = (TextView) rootView.findViewById(R.id.tv_total_gold);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = MallListMaleFragment.class.getSimpleName();
        // Both requests are queued before mAdapter exists. Volley delivers their responses later
        // on the main thread, after the adapter has been set below.
        getMyGold();
        loadMallGifts();

        mAdapter = new MallGiftAdapterM(getActivity());
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        IntentFilter myGoldFilter = new IntentFilter();
        myGoldFilter.addAction("com.talnotra.liwuyue.action.MY_GOLD");
        // The receiver is registered on the host activity; onDestroy unregisters it through
        // getActivity(), so the two calls must stay paired.
        getActivity().registerReceiver(myGoldReceiver, myGoldFilter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        rootView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ChooseMoneyActivity.class);
            }
        });

        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 and marks the load, so the response stops the
                // animation and passes its rows with true.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadMallGifts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page, e.g. 1 becomes 2. A failed request undoes this
                // in the error listener.
                page = page + 1;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadMallGifts();
            }
        });
    }

    private void getMyGold() {
        // The dialog is shown before the request is queued. Both callbacks dismiss it, including
        // the early return on an empty response.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "获取我的金币：" + response);
                        dismissProgress();
                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(getActivity(), R.string.response_exception);
                            return;
                        }

                        Type type = new TypeToken<ResponseBean<MyGoldBean>>() {
                        }.getType();
                        ResponseBean<MyGoldBean> bean = GsonUtils.jsonToObject(response, type);
                        // On success with an object, the text is built as a label, then the coin
                        // amount after StringUtils.subDecimalPoint, then a unit suffix.
                        if (StringUtils.equals(bean.getStatus(), "1")) {
                            MyGoldBean myGoldBean = bean.getObj();
                            if (myGoldBean == null) {
                                ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                            } else {
                                // Color and pixel size for the label span are read from resources
                                // on each successful response.
                                int desTextColor = getResources().getColor(R.color.text_gray_88);
                                ColorStateList destColorStateList = ColorStateList.valueOf(desTextColor);
                                int desTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_16);

                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                spannableStringBuilder.append("您的金币: ");
                                spannableStringBuilder.append(StringUtils.subDecimalPoint(myGoldBean.coinnum));
                                spannableStringBuilder.append("金币");
                                TextAppearanceSpan span = new TextAppearanceSpan(TAG, 0, desTextSize, destColorStateList, null);

                                // The span covers characters 0 to 4, which are the four-character
                                // label and its colon. Only that label gets the gray 16-size look;
                                // the space, amount and unit keep the TextView's own style.
                                // INCLUSIVE_EXCLUSIVE means text inserted at index 0 would take
                                // the style, and text at index 5 would not.
                                spannableStringBuilder.setSpan(span, 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                totalGoldTv.setText(spannableStringBuilder);
                            }
                        } else {
                            String failDescribe = bean.getDescribe();
                            // On a failed status, the generic failure string is shown when
                            // describe is empty; otherwise a fixed balance-failure message is
                            // shown in place of the server text.
                            ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : "金币信息加载失败,请重新打开此页面!");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String userId = SharedPrefsUtil.getInstance(getActivity()).getString("userId", null);
                map.put("userid", userId);
                // The timestamp is in whole seconds, e.g. 12,345 ms since the epoch becomes "12".
                map.put("timestamp", String.valueOf((System.currentTimeMillis()) / 1000));
                // The mac is computed from the url and the map after userid and timestamp are in
                // it, and it is added last. Any parameter put after this line would be left out of
                // that computation.
                map.put("mac", RequestParamsUtil.getMAC(url, map));
                return map;
            }
        };
        AppRequest.request(getActivity(), request);
    }

    /**
     * The gift list uses the same paging state as the user lists. Both flags false means the first
     * load, with no refresh animation to end.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;
    private int page = 1;

    private void loadMallGifts() {
        // A progress dialog is shown on every gift load, including pull refreshes where the list
        // already shows its own animation.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getGoodsByPage");
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "男用户-商城礼物：" + response);
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            /*PullToRefreshListView是一个异步加载的控件，我们让它加载完成后需要做一个回调，结束它下拉刷新动画*/
                            mRefreshListView.onRefreshComplete();
                        }
                        // The dialog is dismissed before the empty check, so it closes on every
                        // success path, including the early return.
                        dismissProgress();

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(getActivity(), R.string.response_exception);
                            return;
                        }

                        Type type = new TypeToken<ResponseBean<MallGiftBean>>() {
                        }.getType();
                        ResponseBean<MallGiftBean> bean = GsonUtils.jsonToObject(response, type);
                        // Status "1" is success. Otherwise the server's describe text is shown, or
                        // a generic failure string when that text is empty.
                        if (StringUtils.equals(bean.getStatus(), "1")) {
                            List<MallGiftBean> list = bean.getObjlist();
                            // An empty page after a pull-up means there are no more gifts; after
                            // any other load it means there are none at all. The adapter is left
                            // as it is.
                            if (list == null || list.isEmpty()) {
                                if (isPullUpToRefresh) {
                                    ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                                } else {
                                    ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                                }
                            } else {
                                // Pull-down and the first load pass true; only a pull-up passes
                                // false.
                                if (isPullDownToRefresh) {
                                    mAdapter.appendToList(true, list);
                                } else if (isPullUpToRefresh) {
                                    mAdapter.appendToList(false, list);
                                } else {
                                    mAdapter.appendToList(true, list);
                                }

                            }
                        } else {
                            String failDescribe = bean.getDescribe();
                            ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        // This rolls back the pull-up increment so the same page is asked for next
                        // time. For example, a failed page 4 returns page to 3, and the next pull
                        // requests 4 again.
                        if (isPullUpToRefresh) {
                            page = page - 1;
                        }
                        dismissProgress();
                        showError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The page is read when Volley builds the body, so it reflects the value set just
                // before loadMallGifts. Gifts come ten per page.
                map.put("page", String.valueOf(page));
                map.put("pageSize", "10");
                return map;
            }
        };
        AppRequest.request(getActivity(), request);
    }

    //金币广播接收者
    BroadcastReceiver myGoldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(getActivity(), "我的金币广播接收者执行！！！");
            // status defaults to 0 when the extra is absent, so only broadcasts that carry status
            // 200 reload the balance. Other broadcasts on this action are only logged.
            int status = intent.getIntExtra("status", 0);
            if (status == 200) {
                getMyGold();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver added in initDatas, through the same host activity.
        getActivity().unregisterReceiver(myGoldReceiver);
    }
}
