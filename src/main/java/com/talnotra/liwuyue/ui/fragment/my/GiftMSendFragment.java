/*
 * Shows the gifts the current user has sent as a paged list that supports pull-down refresh and
 * pull-up load-more. loadingSendGifts posts the stored user id, the page, a page size of 10,
 * isgive -1 and querytype 1, then passes the parsed SendOrReceiveGiftBean list to the adapter. The
 * refresh listener or mHandler sets the page counter and the two pull flags before each request.
 * The callbacks read them to choose between replacing rows, appending rows or stepping the page
 * back. The adapter is given mHandler, and a message with what equal to 100 reloads the list from
 * page 1.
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
import com.talnotra.liwuyue.adapter.my.GiftMSendAdapter;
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
 * 我的送出的礼物
 * 
 */
public class GiftMSendFragment extends BaseFragment {

	protected static final String TAG = GiftMSendFragment.class.getSimpleName();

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
    private GiftMSendAdapter mAdapter = null;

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
    public GiftMSendFragment() {
    }

    /**
     * 获取实例对象
     */
    public static GiftMSendFragment newInstance() {
        GiftMSendFragment fragment = new GiftMSendFragment();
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
        // Both views stay null until this runs, and the load callbacks use both of them.
        noDatasTv = (TextView) rootView.findViewById(R.id.tv_no_datas);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = GiftMSendFragment.class.getSimpleName();

        // 加载我的送出的礼物
        loadingSendGifts();

        // mHandler is a field initializer, so it already exists when the adapter receives it here.
        // A message with what 100 sent to it starts a fresh reload.
        mAdapter = new GiftMSendAdapter(getActivity(), getFragmentManager(), mHandler);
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
                loadingSendGifts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page moves forward before the request is sent. An empty reply or a network
                // error steps it back, for example from 3 back to 2.
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;

                // 重新加载更多的数据
                loadingSendGifts();
            }
        });
    }

    /**
     * 加载送出的礼物数据
     */
    private void loadingSendGifts() {
        showProgressDialog(getActivity(), null, "1");

        String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @SuppressWarnings("unchecked")
					@Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "我送出的礼物：" + response);

                        // The pull header is closed only when a pull started this load. The
                        // initial load and the handler reload leave both flags false.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }

                        dismissProgress();
                        // The body is parsed directly, with no empty check. The responseBean !=
                        // null test below sends a null parse result to the failure toast.
                        Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {}.getType();
                        ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                        if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                            List<SendOrReceiveGiftBean> list = responseBean.getObjlist();
                            if (list != null && !list.isEmpty()) {
                                noDatasTv.setVisibility(View.GONE);

                                // A pull-down, the initial load and the handler reload call
                                // appendToList with true, and a pull-up calls it with false.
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
								// adapter with true, and the hint is shown. The list may be null
								// here.
								if (isPullDownToRefresh){
									// 加载第一页数据时没有数据
									mAdapter.appendToList(true, list);
									noDatasTv.setVisibility(View.VISIBLE);
									ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
								} else if (isPullUpToRefresh){
									// An empty load-more steps the page back so the same page is
									// requested again, and keeps the hint hidden because rows are
									// already shown.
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
                params.put("pageSize", "10");

                // isgive	-1赠送，其他 答谢
                params.put("isgive", "-1");
                // querytype    查询类型，0 表示查userId接收的礼物，1表示查userId送出的礼物  默认是0
                params.put("querytype", "1");
                return params;
            }
        };

        AppRequest.request(getActivity(), stringRequest);
    }

    /**
     * The handler has no explicit Looper argument and reacts only to what equal to 100, ignoring
     * every other code.
     */
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100：重新加载我送出的礼物数据
            if(msg.what == 100) {
                // The reload goes back to page 1 and clears the two flags, so the rows are replaced.
                page = 1;
                isPullDownToRefresh = false;
                isPullUpToRefresh = false;
                loadingSendGifts();
            }
        }
    };
}
