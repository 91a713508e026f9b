/*
 * Lists the users who viewed the current user's contact details, with paging by pull-down and
 * pull-up. Tapping a row opens that user's profile. The refresh listener sets page and the two
 * mode flags and then calls loadingDatas. The response and error listeners read those flags to
 * finish the refresh header, pick the adapter call and toggle the empty-state text. Every load,
 * including pulls, shows a progress dialog that both listeners dismiss.
 */
package com.talnotra.liwuyue.ui.fragment.homepage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.talnotra.liwuyue.adapter.homepage.SeenContactAdapter;
import com.talnotra.liwuyue.bean.homepage.SeenContactBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeenContactFragment extends BaseFragment {
    /**
     * Tag used only for logging the raw response.
     */
    protected static final String TAG = SeenContactFragment.class.getSimpleName();

    private SeenContactAdapter mAdapter = null;
    private PullToRefreshListView mRefreshListView;
    private TextView noDatasTv;

    /**
     * One-based page number. The error path never moves it below 1.
     */
    private int page = 1;
    /**
     * These flags record the gesture behind the current load. They stay set after the load ends,
     * so later loads are handled in the mode of the last pull.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    public static SeenContactFragment newInstance() {
        SeenContactFragment fragment = new SeenContactFragment();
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
        mPageName = SeenContactFragment.class.getSimpleName();
        loadingDatas();
        mAdapter = new SeenContactAdapter(getActivity());
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); //支持下拉刷新和上拉加载更多

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeenContactBean seenContactBean = (SeenContactBean) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                // The viewer's id, fromid, is the profile to open.
                bundle.putString("userId",seenContactBean.fromid);
                LogUtils.d(getActivity(),"userId=" + seenContactBean.fromid);

                String userSex = SharedPrefsUtil.getInstance(getActivity()).getString("userSex",null);
                // A stored sex of "0" opens UserInfoWActivity. Any other value, including a
                // missing one (null), opens UserInfoMActivity.
                if(StringUtils.equals(userSex,"0")){
                    //女性用户看异性空间
                    SeenContactFragment.this.startActivity(UserInfoWActivity.class,bundle);
                }else{
                    //男性用户看异性空间
                    SeenContactFragment.this.startActivity(UserInfoMActivity.class,bundle);
                }
            }
        });

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Stamps the pull header with the current date and time, then reloads from page 1.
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

            // Moves to the next page before loading. If the load fails, the error listener undoes
            // this step.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                page++;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingDatas();
            }
        });
    }

    private void loadingDatas() {
        // Shown on every load, so a pull shows both the refresh header and this dialog.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("phoneAndWxqqList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "谁看过我的联系方式：" + response);
                // The header is finished only for pull loads, because the first load never started
                // it.
                if (isPullDownToRefresh || isPullUpToRefresh)
                    mRefreshListView.onRefreshComplete();
                dismissProgress();

                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(getActivity(), R.string.response_exception);
                } else {
                    Type type = new TypeToken<ResponseBean<SeenContactBean>>() {
                    }.getType();
                    ResponseBean<SeenContactBean> responseBean = GsonUtils.jsonToObject(response, type);
                    if (StringUtils.equals("1", responseBean.getStatus())) {
                        List<SeenContactBean> list = responseBean.getObjlist();
                        if (list != null && !list.isEmpty()) {
                            noDatasTv.setVisibility(View.GONE);
                            // Pull-down and the first load pass true to the adapter, and pull-up
                            // passes false.
                            if (isPullDownToRefresh) {
                                mAdapter.appendToList(true, list);
                            } else if (isPullUpToRefresh) {
                                mAdapter.appendToList(false, list);
                            } else {
                                mAdapter.appendToList(true, list);
                            }
                        } else {
                            // 下拉刷新数据为null.
                            if (isPullDownToRefresh) {
                                // On a pull-down with no results, the empty or null list is still
                                // passed with true before the empty-state text is shown.
                                mAdapter.appendToList(true, list);
                                noDatasTv.setVisibility(View.VISIBLE);
                                ToastUtils.shortToast(getActivity(), R.string.response_no_datas);
                            } else if (isPullUpToRefresh) { //上拉加载更多数据为null
                                // An empty next page hides the empty-state text, because rows from
                                // earlier pages remain.
                                noDatasTv.setVisibility(View.GONE);
                                ToastUtils.shortToast(getActivity(), R.string.response_no_more_datas);
                            } else {
                                // On the first load with no results, the list goes to the adapter
                                // as on pull-down, but no toast is shown.
                                mAdapter.appendToList(true, list);
                                noDatasTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        String failDescribe = responseBean.getDescribe();
                        // When the server sends no describe text, the generic loading-failure
                        // string is used.
                        ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isPullDownToRefresh || isPullUpToRefresh)
                    mRefreshListView.onRefreshComplete();
                // Undoes the pull-up increment only above page 1. For example, a failed request
                // for page 3 leaves page at 2, so the next pull-up asks for 3 again.
                if (isPullUpToRefresh && page > 1)
                    page--;
                dismissProgress();
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The current user's id is read from preferences at request time and may be null
                // if none is stored.
                String userId = SharedPrefsUtil.getInstance(getActivity()).getString("userId", null);
                params.put("userid", userId);
                params.put("page", page + "");
                // Ten items per page.
                params.put("pageSize", "10");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
