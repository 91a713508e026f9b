/*
 * Loads a paged list of dates from the server and supports pull-down to reload and pull-up for the
 * next page. Tapping a row opens its detail screen. onCreate derives the sex filter from the
 * stored user sex. The refresh listener sets page and two mode flags before calling loadingDatas.
 * The response listener reads those same flags to pick the adapter call and the toast, so every
 * load shares this state.
 */
package com.talnotra.liwuyue.ui.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.homepage.DateListAdapter;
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

public class DateListFragment extends BaseFragment {

    private DateListAdapter mAdapter;
    private PullToRefreshListView mRefreshListView;
    /**
     * One-based page number, sent with each request. Pull-down resets it to 1, pull-up increments
     * it, and a failed pull-up steps it back.
     */
    private int page = 1;
    /**
     * The two flags record which gesture started the load. Neither is set on the first load. They
     * are not cleared afterwards, so they keep the mode of the last pull.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;
    /**
     * Static, so all instances share the value last computed in any onCreate.
     */
    private static String sex;

    public static DateListFragment newInstance() {
        DateListFragment fragment = new DateListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.common_list_fragment_8);

        //当前用户的性别：1=>男；0=>女,如果当前用户为女性，那么为男性约会，传值1
        String currentUserSex = SharedPrefsUtil.getInstance(getActivity()).getString("userSex", "0");
        // Any stored value other than "0" is treated as male and yields "0"; the default "0"
        // yields "1".
        if (StringUtils.equals("0", currentUserSex)) {
            sex = "1";
        } else {
            sex = "0";
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = DateListFragment.class.getSimpleName();
        loadingDatas();
        mAdapter = new DateListAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); //支持下拉刷新和上拉加载更多

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Stamps the pull header with the current date and time in abbreviated form before
            // reloading from page 1.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingDatas();
            }

            // Increments page before the load, so page 1 leads to a request for page 2.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingDatas();
            }
        });

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DateBean dateBean = (DateBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), DateDetailActivity.class);
                LogUtils.d(getActivity(), "约会的Id=" + dateBean.actid);
                intent.putExtra("dateId", dateBean.actid);
                // No user id is passed, only an empty string, so the detail screen is opened by
                // dateId alone.
                intent.putExtra("userId", "");
                startActivity(intent);
            }
        });
    }

    private void loadingDatas() {
        String url = AppRequest.getAbsoluteUrl("getActList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "用户首页活动列表：" + response);
                // Only a pull shows the refresh header, so only a pull load finishes it. The first
                // load skips this call.
                if (isPullDownToRefresh || isPullUpToRefresh)
                    mRefreshListView.onRefreshComplete();

                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(getActivity(), R.string.response_exception);
                } else {
                    Type type = new TypeToken<ResponseBean<DateBean>>() {
                    }.getType();
                    ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
                    if (StringUtils.equals("1", responseBean.getStatus())) {
                        List<DateBean> list = responseBean.getObjlist();
                        if (list != null && !list.isEmpty()) {
                            // Pull-down and the first load both pass true to the adapter. Only
                            // pull-up passes false.
                            if (isPullDownToRefresh) {
                                mAdapter.appendToList(true, list);
                            } else if (isPullUpToRefresh) {
                                mAdapter.appendToList(false, list);
                            } else {
                                mAdapter.appendToList(true, list);
                            }
                        } else {
                            // An empty or null list changes nothing in the adapter. A pull-up
                            // reports "no more data", and other loads report "no data".
                            if (isPullUpToRefresh) {
                                ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                            } else {
                                ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                            }
                        }
                    } else {
                        String failDescribe = responseBean.getDescribe();
                        // When the failure has no describe text, the generic loading-failure
                        // string is used.
                        ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
                // Steps page back after a failed pull-up, so the next pull asks for the same page
                // again. For example, page 2 fails, page returns to 1, and the next pull-up
                // requests 2 again.
                if (isPullUpToRefresh)
                    page--;
                if (isPullDownToRefresh || isPullUpToRefresh)
                    mRefreshListView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("sex", sex);//当前用户的性别：1=>男；0=>女,如果当前用户为女性，那么为男性约会，传值1
                params.put("placename", "");
                // Five items per page, with page sent as a decimal string.
                params.put("page", page + "");
                params.put("pageSize", "5");
                // Coordinates come from LocationUtil's static fields as they stand when the
                // request builds its parameters.
                params.put("longitude", String.valueOf(LocationUtil.longitude));
                params.put("latitude", String.valueOf(LocationUtil.latitude));
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
