/*
 * Shows a paged, pull-to-refresh list of visitors from the "seeMe" endpoint, ten per page.
 * loadingDatas sends one Volley POST with the stored user id and the current page. Its listeners
 * pass the results to SeenMeAdapter according to which pull flag is set. Pull-down resets page to
 * 1, and pull-up advances it before the request, with a network error rolling it back. Tapping an
 * entry opens a profile screen chosen by the viewer's stored sex.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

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
import com.talnotra.liwuyue.adapter.homepage.SeenMeAdapter;
import com.talnotra.liwuyue.bean.homepage.SeenMeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谁看过我（男用户页面）
 */
public class SeenMeMActivity extends BaseActivity {
    protected static final String TAG = SeenMeMActivity.class.getSimpleName();

    /**
     * Self-reference that the anonymous listeners use as a Context, since plain this inside them
     * means the listener.
     */
    private SeenMeMActivity mActivity = SeenMeMActivity.this;
    private PullToRefreshListView mRefreshListView;
    private TextView noDatasTv;
    private SeenMeAdapter mAdapter = null;

    /**
     * One-based page, read by getParams when the request is actually sent.
     */
    private int page = 1;
    /**
     * Both false marks the initial load. The response handler reads these flags to choose between
     * a page-1 replacement and a next-page load.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity_1);
    }

    @Override
    protected void findViews() {
        super.findViews();

        noDatasTv = (TextView) findViewById(R.id.tv_no_datas);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        setCurrentTitle(R.string.seen_me_title);

        isCountPage = true;
        // This only queues the request. Volley delivers the response later on the main thread,
        // after mAdapter below is assigned.
        loadingDatas();
        mAdapter = new SeenMeAdapter(mActivity);
        mRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        doReturn();
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 可以上下拉
        // 给ListView注册点击事件
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The visitor's fromid is passed to the profile screen as its userId.
                SeenMeBean seenMeBean = (SeenMeBean) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("userId", seenMeBean.fromid);
                LogUtils.d(mActivity, "userId=" + seenMeBean.fromid);

                // A stored "userSex" of "0" opens UserInfoWActivity; any other value, including a
                // missing one, opens UserInfoMActivity.
                String sex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", null);
                if (StringUtils.equals(sex, "0")) {
                    startActivity(UserInfoWActivity.class, bundle);
                } else {
                    startActivity(UserInfoMActivity.class, bundle);
                }
            }
        });
        // 设置事件监听
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads from page 1 and marks the mode, so the response is
                // handled as a first-page load.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingDatas();// 重新加载，而不是上拉刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and is rolled back on a network error,
                // but not on an empty result.
                page += 1;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingDatas();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadingDatas() {
        showProgressDialog(mActivity, null, "1");

        String url = AppRequest.getAbsoluteUrl("seeMe");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "谁看过我的主页列表（男用户）：" + response);
                        // onRefreshComplete is called only when a pull gesture started this load;
                        // the initial load has none to complete.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        } else {
                            //解析响应入口
                            Type type = new TypeToken<ResponseBean<SeenMeBean>>() {
                            }.getType();
                            // The TypeToken keeps SeenMeBean as the element type of objlist during
                            // Gson parsing.
                            ResponseBean<SeenMeBean> responseBean = GsonUtils.jsonToObject(response, type);

                            // Any status other than "1" shows the server's describe text, or a
                            // default failure message when that text is empty.
                            if (StringUtils.equals("1", responseBean.getStatus())) {
                                List<SeenMeBean> list = responseBean.getObjlist();

                                if (list != null && !list.isEmpty()) {
                                    noDatasTv.setVisibility(View.GONE);

                                    // For a non-empty page, pull-up passes false to appendToList
                                    // and every other mode passes true.
                                    if (isPullDownToRefresh) {
                                        mAdapter.appendToList(true, list);
                                    } else if (isPullUpToRefresh) {
                                        mAdapter.appendToList(false, list);
                                    } else {
                                        mAdapter.appendToList(true, list);
                                    }
                                } else {
                                    // For an empty page, a page-1 load gives the adapter the empty
                                    // or null list and shows the no-data text. A pull-up leaves
                                    // the adapter alone and keeps the advanced page. Example: an
                                    // empty page 2 leaves page at 2, so the next pull-up asks for
                                    // 3.
                                    if (isPullDownToRefresh) {
                                        mAdapter.appendToList(true, list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                    } else if (isPullUpToRefresh) {
                                        noDatasTv.setVisibility(View.GONE);
                                        ToastUtils.shortToast(mActivity, R.string.response_no_more_datas);
                                    } else {
                                        mAdapter.appendToList(true, list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                String failDescribe = responseBean.getDescribe();
                                ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        // Example: a pull-up from page 1 sets page to 2. On failure page returns
                        // to 1, so the next pull asks for 2 again.
                        if (isPullUpToRefresh && page > 1) {
                            page -= 1;
                        }
                        dismissProgress();
                        showError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams at send time. Unlike the homepage list, no filter,
                // location or refreshTime is sent.
                Map<String, String> params = new HashMap<String, String>();
                // The user id is sent as null if none is stored.
                String userid = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
                params.put("userid", userid);
                params.put("page", page + "");//分页
                params.put("pageSize", "10");//每页10条数据
                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }


}
