/*
 * Shows a paged, pull-to-refresh list of users from the "searchUserList" endpoint, with sex fixed
 * to "1", and lets the user narrow it through a filter screen. Every load goes through
 * loadingDatas. The caller first sets the page number and two flags saying what started the load
 * (pull-down, pull-up or neither), and the Volley callbacks read those flags to end the refresh
 * animation, pick the adapter flag and roll back a failed pull-up. Filter choices returned to
 * onActivityResult are kept in fields and sent with every later request, and tapping a row opens a
 * profile screen for that row's user id.
 */
package com.talnotra.liwuyue.ui.fragment.homepage;

import android.app.Activity;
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
import com.talnotra.liwuyue.adapter.homepage.UserAdapterForWoman;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.homepage.FilterActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWomanFragment extends BaseFragment implements View.OnClickListener{
    private PullToRefreshListView mRefreshListView;
    private UserAdapterForWoman mAdapter;
    /**
     * 1-based page asked for next. It is reset to 1 on pull-down and after a filter change, and
     * goes up by one on pull-up.
     */
    private int page = 1;
    /**
     * Sort code sent as searchtype. It stays D until onActivityResult replaces it with D, R or N
     * from the chosen sequence label.
     */
    private String searchType = "D";
    /**
     * This and the three fields below are filter values sent on every request; they stay empty
     * until the filter screen returns.
     */
    private String age = "";
    private String height = "";
    private String weight = "";
    private String isVideoAuthe = "";
    private String address = "";

    public static UserWomanFragment newInstance() {
    	UserWomanFragment fragment = new UserWomanFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          setContentLayout(R.layout.common_list_fragment_8);
    }
    @Override
    protected void findViews() {
        super.findViews();
        mRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.refreshListView);
    }

    /**
     * These record what started the current load. Both false means the first load or a filter
     * reload, where no refresh animation is running. They are shared fields, so a load started
     * before the previous one answers overwrites them.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = UserWomanFragment.class.getSimpleName();
        // The request is queued before mAdapter exists, but Volley delivers the response later on
        // the main thread, by which time the adapter has been created and set.
        loadingDatas();
        mAdapter = new UserAdapterForWoman(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
           super.setListeners();
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 and marks the load, so the response stops the
                // animation and passes its rows to the adapter with true.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the following page, e.g. page 2 becomes 3. The error listener
                // undoes this increment if the request fails.
                page = page + 1;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingDatas();
            }
        });

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The item is read through the adapter the ListView reports rather than
                    // mAdapter, so position is resolved against what the list actually shows. Any
                    // failure, such as an item that is not a HomepageUserBean, is only printed.
                    HomepageUserBean homepageUserBean = (HomepageUserBean) parent.getAdapter().getItem(position);
					Bundle bundle = new Bundle();
					bundle.putString("userId",homepageUserBean.userid);
					startActivity(UserInfoWActivity.class,bundle);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The filter button is in the host activity's layout, not in rootView, so it is looked up
        // through getActivity().
        getActivity().findViewById(R.id.ibtn_filter).setOnClickListener(this);
    }
	
	private void loadingDatas() {
        StringRequest request = new StringRequest(Request.Method.POST,
                AppRequest.getAbsoluteUrl("searchUserList"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "女用户列表：" + response);
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            /*PullToRefreshListView是一个异步加载的控件，我们让它加载完成后需要做一个回调，结束它下拉刷新动画*/
                            mRefreshListView.onRefreshComplete();
                        }

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(getActivity(), R.string.response_exception);
                            return;
                        }

                        Type type = new TypeToken<ResponseBean<HomepageUserBean>>() {
                        }.getType();
                        ResponseBean<HomepageUserBean> bean = GsonUtils.jsonToObject(response, type);
                        // Status "1" is success. Otherwise the server's describe text is shown, or
                        // a generic failure string when that text is empty.
                        if (StringUtils.equals(bean.getStatus(), "1")) {
                            List<HomepageUserBean> list = bean.getObjlist();
                            if (list == null || list.isEmpty()) {
                                // An empty page after a pull-up means the list has ended; after
                                // any other load it means there are no results at all. The adapter
                                // is left as it is in both cases.
                                if (isPullUpToRefresh) {
                                    ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                                } else {
                                    ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                                }
                            } else {
                                // Pull-down, the first load and filter reloads all pass true; only
                                // a pull-up passes false.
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
                            /*PullToRefreshListView是一个异步加载的控件，我们让它加载完成后需要做一个回调，结束它下拉刷新动画*/
                            mRefreshListView.onRefreshComplete();
                        }
                        // This undoes the pull-up increment so the next pull-up asks for the same
                        // page again. For example, a failed page 3 resets page to 2, and the next
                        // pull requests 3 again.
                        if (isPullUpToRefresh) {
                            page = page - 1;
                        }

                        showError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so it reads the page set
                // before loadingDatas was called. A page-1 request stores the current time, and
                // every request sends that stored time as refreshTime, so pages 2, 3 and so on
                // carry the timestamp of the page-1 request that started the series.
                if (page == 1) {
                    SharedPrefsUtil.getInstance(null).setLong("refreshTime", System.currentTimeMillis());
                }
                Map<String, String> map = new HashMap<>();
                String userId = SharedPrefsUtil.getInstance(getActivity()).getString("userId", null);
                map.put("userid", userId);
                map.put("sex", "1");
                // Sends whatever coordinates LocationUtil holds when the body is built.
                map.put("longitude", String.valueOf(LocationUtil.longitude));
                map.put("latitude", String.valueOf(LocationUtil.latitude));
                map.put("page", page + "");
                // Five rows per page.
                map.put("pageSize", "5");
                map.put("searchtype", searchType);
                map.put("age", age);
                map.put("height", height);
                map.put("weight", weight);
                map.put("videostatus", isVideoAuthe);
                map.put("addressname", address);
                map.put("refreshTime", String.valueOf(SharedPrefsUtil.getInstance(null).getLong("refreshTime", System.currentTimeMillis())));
                return map;
            }
        };
        AppRequest.request(getActivity(), request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ibtn_filter:
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(FilterActivity.class, new Bundle(), 1);
                break;

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(getActivity(), "onActivityResult() is execute!");
        // Result code 0 (Activity.RESULT_CANCELED) keeps the current filters and skips the reload.
        if(resultCode == 0){
            return;
        }

        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1:
                    // Only the three known labels change searchType; any other value, including
                    // null, keeps the previous code.
                    String sequence = data.getStringExtra("sequence");
                    if(StringUtils.equals("默认", sequence)){
                        searchType = "D";
                    } else if(StringUtils.equals("新注册", sequence)){
                        searchType = "R";
                    } else if(StringUtils.equals("附近", sequence)){
                        searchType = "N";
                    }
                    // These fields take the extras as they are, so an extra that is absent is sent
                    // as null in the next request.
                    age = data.getStringExtra("age");
                    height = data.getStringExtra("height");
                    weight = data.getStringExtra("weight");
                    String videoAuthe = data.getStringExtra("videoAuthe");
                    // Any value other than the verified label, including null, sends "0".
                    if(StringUtils.equals("已认证", videoAuthe)){
                        isVideoAuthe = "1";
                    } else {
                        isVideoAuthe = "0";
                    }
                    address = StringUtils.toString(data.getStringExtra("addressCode"));

                    //刷新页面，从第一页重新加载
                    page = 1;
                    // Both flags are cleared so the response treats this like the first load:
                    // there is no animation to end, and rows are passed with true.
                    isPullDownToRefresh = false;
                    isPullUpToRefresh = false;
                    loadingDatas();
                break;
            }
        }
    }

}
