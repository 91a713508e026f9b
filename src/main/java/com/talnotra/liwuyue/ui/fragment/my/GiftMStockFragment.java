/*
 * Shows the user's stock gifts as a paged list that supports pull-down refresh and pull-up
 * load-more. loadingStockGifts posts the stored user id, the page and a page size of 10, parses
 * the reply into StockGiftBean items and passes them to the adapter. The page counter and the two
 * pull flags are set only by the refresh listener and are read by the response and error
 * callbacks. Those callbacks use them to choose between replacing rows, appending rows or stepping
 * the page back. Nothing clears the flags after a reply, so they keep describing the last pull
 * until the next one.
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
import com.talnotra.liwuyue.adapter.my.GiftMStockAdapter;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 我的库存礼物
 * </p>
 *
 */
public class GiftMStockFragment extends BaseFragment {

    protected static final String TAG = GiftMStockFragment.class.getSimpleName();

    /**
     * 数据为空时提示
     */
	private TextView noDatasTv;

    /**
     * 礼物列表
     */
    private PullToRefreshListView mRefreshListView;

    /**
     * 礼物列表适配器
     */
    private GiftMStockAdapter mAdapter = null;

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
    public GiftMStockFragment() {
    }

    /**
     * 获取实例对象
     */
    public static GiftMStockFragment newInstance() {
        GiftMStockFragment fragment = new GiftMStockFragment();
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
        // Both views stay null until this runs, and the load callbacks use both of them.
        noDatasTv = (TextView) rootView.findViewById(R.id.tv_no_datas);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = GiftMStockFragment.class.getSimpleName();

        // 加载我的礼物数据
        loadingStockGifts();

        // The first load runs with both pull flags false, so its reply takes the final else
        // branches, which call appendToList with true.
        mAdapter = new GiftMStockAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // 设置刷新模式为既可以上拉也可以下拉
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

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
                loadingStockGifts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page moves forward before the request is sent. For example, page 1 becomes
                // 2; an empty reply or a network error returns it to 1, so the next pull-up asks
                // for page 2 again.
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;

                // 重新加载更多的数据
                loadingStockGifts();
            }
        });
    }

    /**
     * 加载库存的礼物数据
     */
    private void loadingStockGifts() {
        // Every load shows the progress dialog, and both callbacks dismiss it.
        showProgressDialog(getActivity(), null, "1");

        String url = AppRequest.getAbsoluteUrl("getUserStoreGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @SuppressWarnings("unchecked")
					@Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "我的库存礼物：" + response);

                        // The pull header is closed only when a pull started this load, because
                        // the initial load sets neither flag.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }

                        dismissProgress();
                        Type type = new TypeToken<ResponseBean<StockGiftBean>>() {}.getType();
                        // The body is parsed with no empty check. A null result fails the
                        // responseBean != null test and shows the failure toast.
                        ResponseBean<StockGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                        // Status "1" is the only success value checked.
                        if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                            List<StockGiftBean> list = responseBean.getObjlist();
                            if (list != null && !list.isEmpty()) {
                                noDatasTv.setVisibility(View.GONE);

                                // A pull-down and the initial load call appendToList with true,
                                // and a pull-up calls it with false.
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
								// An empty page with the refresh flag set still goes to the
								// adapter with true, and the no-data hint is shown. The list may
								// be null here.
								if (isPullDownToRefresh){
									// 加载第一页数据时没有数据
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
								} else if (isPullUpToRefresh){
									// An empty load-more steps the page back and keeps the hint
									// hidden, because rows are already shown.
									page--;
									noDatasTv.setVisibility(View.GONE);
									ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
								} else {
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
								}
                            }
                        } else {
                            // A null responseBean yields an empty describe string, so the generic
                            // failure string is shown instead.
                            String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                            ToastUtils.shortToast(getActivity(),
                                    StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isPullDownToRefresh || isPullUpToRefresh) {
                    mRefreshListView.onRefreshComplete();
                }

                // Only a load-more moves the page, so only a load-more has a page step to undo
                // after a network error.
                if (isPullUpToRefresh) {
                    page--;
                }

                dismissProgress();
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id is read from shared preferences on every request, and page is read
                // from the field as it stands at that moment.
                params.put("userid", SharedPrefsUtil.getInstance(getActivity()).getString("userId", null));
                params.put("page", "" + page);
                // A page size of 10 matches the page field's rule of ten rows per page.
                params.put("pageSize", "10");
                return params;
            }
        };

        AppRequest.request(getActivity(), stringRequest);
    }
}
