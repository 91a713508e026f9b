/*
 * Shows a paged, pull-to-refresh list of male users from the "searchUserList" endpoint, narrowed
 * by criteria from FilterActivity and by the device location. loadingDatas builds one Volley POST
 * whose parameters are read from this activity's fields when the request is sent. Its listeners
 * update the adapter according to which of the two pull flags is set. The pull listeners and
 * onActivityResult each set page and the flags before calling loadingDatas, so that setup must
 * come before every load. The Umeng update check and the one-time guide dialog both depend on the
 * "firstUse" preference.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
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
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.LWYApplication;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.homepage.HomepageWAdapter;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseMaleActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页(女用户页面)
 * 筛选过滤功能
 *      根据筛选条件和用户位置信息筛选出男生信息显示在首页
 */
public class HomepageWActivity extends BaseActivity implements
View.OnClickListener{
    private static final String TAG = HomepageWActivity.class.getSimpleName();

    /**
     * Self-reference that the anonymous listeners use as a Context, since plain this inside them
     * means the listener.
     */
    private HomepageWActivity mActivity = HomepageWActivity.this;
    private PullToRefreshListView mRefreshListView;
    private HomepageWAdapter mAdapter;

    private TextView noDatasTv;

    /**
     * One-based page sent to the server. Pull-down and a new filter reset it to 1, and pull-up
     * advances it.
     */
    private int page = 1;
    /**
     * Sort code sent as searchtype. It is derived from sequence in onActivityResult and stays "D"
     * until a filter is applied.
     */
    private String searchType = "D";
    /**
     * The filter screen's returned values are kept here so onClick can hand them back to
     * FilterActivity to prefill its fields.
     */
    private String sequence = "";
    private String age = "";
    private String height = "";
    private String weight = "";
    /**
     * Request value derived from videoAuthe: "1" when that equals "已认证", otherwise empty.
     */
    private String isVideoAuthe = "";
    private String videoAuthe = "";
    /**
     * address holds the code returned under "addressCode" and addressName its label. Only the code
     * is sent to the server.
     */
    private String address = "";
    private String addressName = "";

    /**
     * Mode of the latest load: both false means an initial or filter-driven load, pull-down means
     * a page-1 reload, and pull-up means a next page. The listeners read these when the response
     * arrives, so they reflect the most recently started request.
     */
    private boolean isPullDownToRefresh = false;
    private boolean isPullUpToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity_8);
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
        isCountPage = true;
        // This only queues the request. Volley delivers the response later on the main thread, by
        // which time mAdapter below has been assigned.
        loadingDatas();//加载列表数据

        mAdapter = new HomepageWAdapter(this);
        mRefreshListView.setAdapter(mAdapter);

        //友盟升级
        if (!SharedPrefsUtil.getInstance(this).getBoolean("firstUse",true))//不是第一次使用
        {
            UmengUpdateAgent.setUpdateOnlyWifi(false);//设置不只在wifi下更新
            UmengUpdateAgent.update(this);//友盟检测升级
        }

        showFirstLoginDialog();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 可以上下拉
        // 设置事件监听
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting page to 1 also makes getParams store a new refreshTime, which the
                // following pages then reuse.
                page = 1;
                isPullDownToRefresh = true;
                isPullUpToRefresh = false;
                loadingDatas();// 重新加载，而不是上拉刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. It is rolled back if the request fails
                // with a network error, but not if it returns an empty list.
                page += 1;
                isPullDownToRefresh = false;
                isPullUpToRefresh = true;
                loadingDatas();
            }
        });

        // 给ListView注册点击事件
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter is taken from parent, which is the list's wrapping adapter, so
                    // position already accounts for the pull-to-refresh header. Any failure is
                    // only logged, and the tap does nothing.
                    HomepageUserBean homepageUserBean = (HomepageUserBean) parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    // The profile screen receives both the tapped user's id and their distance
                    // string.
                    bundle.putString("userId", homepageUserBean.userid);
                    bundle.putString("dist",homepageUserBean.dist);
                    startActivity(UserInfoWActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.home_tv_filter).setOnClickListener(this);
        findViewById(R.id.home_tv_visitor).setOnClickListener(this);

        //友盟检测更新
        UmengUpdateAgent.setUpdateAutoPopup(true);//自动弹窗下载
        // Both this listener and the dialog listener below are registered through
        // UmengUpdateAgent's static setters and act on the update check started in initDatas.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                LogUtils.d(mActivity,"updateStatus="+updateStatus);
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
                        break;
                    case 2: // none wifi
                        ToastUtils.shortToast(mActivity,"没有wifi连接， 只在wifi下更新");
                        break;
                    default:
                        break;
                }
            }
        });
        //设置弹窗监听
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5: // 下载并更新
                        ToastUtils.shortToast(mActivity,"更新中，请稍候···");
                        LogUtils.d(mActivity,"更新中···");
                        // Choosing to download closes the home screen.
                        finish();//结束当前
                        break;
                    case 6: // 以后再说
                        LogUtils.d(mActivity,"以后再说");
                        break;
                    case 7: // 忽略
                        LogUtils.d(mActivity,"忽略···");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**加载列表数据*/
    private void loadingDatas() {
        // Each load shows the progress dialog, and both the success and the error listener dismiss
        // it.
        showProgressDialog(this, null, "1");

        String url = AppRequest.getAbsoluteUrl("searchUserList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(mActivity, "女用户列表：" + response);
                        // onRefreshComplete is called only when a pull gesture started this load;
                        // initial and filter loads have no pull to complete.
                        if (isPullDownToRefresh || isPullUpToRefresh) {
                            mRefreshListView.onRefreshComplete();
                        }
                        dismissProgress();

                        if (StringUtils.isEmpty(response)) {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        } else {
                            //解析响应入口
                            Type type = new TypeToken<ResponseBean<HomepageUserBean>>() {
                            }.getType();
                            // The TypeToken keeps HomepageUserBean as the element type of objlist
                            // during Gson parsing.
                            ResponseBean<HomepageUserBean> responseBean = GsonUtils.jsonToObject(response, type);

                            // Any status other than "1" shows the server's describe text, or a
                            // default failure message when that text is empty.
                            if(StringUtils.equals(responseBean.getStatus(), "1")){
                                List<HomepageUserBean> list = responseBean.getObjlist();

                                // For a non-empty page, pull-up passes false to appendToList and
                                // every other mode passes true, so only a next-page load is
                                // treated differently from a page-1 load.
                                if (list != null && !list.isEmpty()) {
                                    noDatasTv.setVisibility(View.GONE);
                                    if (isPullDownToRefresh) {
                                        mAdapter.appendToList(true,list);
                                    } else if (isPullUpToRefresh) {
                                        mAdapter.appendToList(false,list);
                                    } else {
                                        mAdapter.appendToList(true,list);
                                    }
                                } else {
                                    // For an empty page, a page-1 load (pull-down, initial or
                                    // filter) hands the empty or null list to the adapter and
                                    // shows the no-data text. A pull-up leaves the adapter
                                    // untouched and keeps the advanced page. Example: after pages
                                    // 1 and 2, an empty page 3 leaves page at 3, so the next
                                    // pull-up asks for 4.
                                    if (isPullDownToRefresh) {
                                        mAdapter.appendToList(true,list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                    } else if (isPullUpToRefresh) {
                                        noDatasTv.setVisibility(View.GONE);
                                        ToastUtils.shortToast(mActivity, R.string.response_no_more_datas);
                                    } else {
                                        mAdapter.appendToList(true,list);
                                        noDatasTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }else {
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
                        // Example: a pull-up from page 2 sets page to 3. If that request fails,
                        // page goes back to 2 and the next pull asks for 3 again. The page > 1
                        // check stops page from dropping below 1.
                        if (isPullUpToRefresh && page > 1) {
                            page -= 1;
                        }
                        dismissProgress();
                        showError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so every value below is
                // read at send time, not when loadingDatas ran.
                if (page == 1) {//如果当前请求页为1，那么把当前请求时间存起来
                    SharedPrefsUtil.getInstance(mActivity).setLong("refreshTime",
                            System.currentTimeMillis());
                }

                Map<String, String> params = new HashMap<>();
                // userId is sent as null if none is stored.
                String userid = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
                params.put("userid", userid);
                params.put("sex","1");//只获取男生
                // The coordinates come from LocationUtil's static fields as they stand at send
                // time.
                params.put("longitude", String.valueOf(LocationUtil.longitude));
                params.put("latitude", String.valueOf(LocationUtil.latitude));
                params.put("page", page+"");//分页
                params.put("pageSize", "5");//每页5条数据
                params.put("searchtype",searchType);
                params.put("age",age);
                params.put("height",height);
                params.put("weight",weight);
                params.put("videostatus",isVideoAuthe);
                // The addressname parameter carries the code from "addressCode", not addressName.
                // A null or empty code becomes "".
                params.put("addressname",StringUtils.isEmpty(address) ? "" : address);
                // The current-time default only applies when nothing is stored, because a page-1
                // request always stores a value just above.
                params.put("refreshTime", String.valueOf(SharedPrefsUtil.getInstance(mActivity).getLong("refreshTime",
                        System.currentTimeMillis())));//刷新时间，第一次刷新时间会记录，然后后面加载加载下一页再用此数据。下拉刷新就重新记录
                LogUtils.d(HomepageWActivity.this, "params=" + params.toString());
                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(this,"onActivityResult() is execute!");

        if(resultCode == RESULT_OK){

            // Request code 1 matches the startActivityForResult call in onClick.
            if(requestCode == 1){
                //1.获取筛选参数
                sequence = data.getStringExtra("sequence");//排序方式
                // Maps the sort label to a code; any other value, including null, falls back to
                // "D".
                if(StringUtils.equals("默认",sequence)){
                    searchType = "D";
                }else if(StringUtils.equals("新注册",sequence)){
                    searchType = "R";
                }else if(StringUtils.equals("附近",sequence)){
                    searchType = "N";
                }else{
                    searchType = "D";
                }
                // These extras replace the previous values directly, so a missing extra sets the
                // field to null.
                age = data.getStringExtra("age");//年龄
                height = data.getStringExtra("height");//身高
                weight = data.getStringExtra("weight");//体重
                videoAuthe = data.getStringExtra("videoAuthe");//是否视频认证
                if(StringUtils.equals("已认证",videoAuthe)){
                    isVideoAuthe = "1";
                }else{
                    isVideoAuthe = "";
                }
                address = data.getStringExtra("addressCode");
                addressName = data.getStringExtra("addressName");
            //2.根据参数重新加载数据
                isPullDownToRefresh = false;
                isPullUpToRefresh = false;
                page = 1;
                loadingDatas();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tv_visitor://谁看过我
                startActivity(SeenMeMActivity.class);
                break;
            case R.id.home_tv_filter://过滤筛选
            {
                Bundle bundle = new Bundle();
                // The current filter state is passed in so FilterActivity can show it. The address
                // code goes out under "address" but comes back under "addressCode".
                bundle.putString("sequence",sequence);
                bundle.putString("age",age);
                bundle.putString("height",height);
                bundle.putString("weight",weight);
                bundle.putString("videoAuthe",videoAuthe);
                bundle.putString("addressName",addressName);
                bundle.putString("address",address);
                startActivityForResult(FilterActivity.class, bundle, 1);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        // Back finishes this screen and calls quitApp on the application, then returns false
        // instead of delegating to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d(this,"keyback");
            this.finish();//结束当前页
            LWYApplication.getContext().quitApp();//退出应用
            consumed = false;
        }else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * 第一次使用时显示一个引导的dialog
     */
    public void showFirstLoginDialog(){
        // "firstUse" defaults to true when unset, so a fresh install shows the dialog.
        boolean isFirst = SharedPrefsUtil.getInstance(this).getBoolean("firstUse",true);
        if(isFirst){
            final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "发布约会，更容易受到美女青睐哦！","取消","去发布");
            commonDialog3.show(getSupportFragmentManager(), TAG);
            // Confirm opens ReleaseMaleActivity without dismissing the dialog; only the cancel
            // listener dismisses it.
            commonDialog3.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ReleaseMaleActivity.class);
                }
            });
            commonDialog3.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog3.dismiss();
                }
            });
            // The flag is cleared right after showing, whichever button is pressed, so the dialog
            // appears only while the stored flag is still true.
            SharedPrefsUtil.getInstance(this).setBoolean("firstUse",false);
        }
    }
}
