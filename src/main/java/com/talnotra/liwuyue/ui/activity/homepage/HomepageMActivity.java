/*
 * Shows a paged, pull-to-refresh list of user profiles that it fetches by POST from the
 * "searchUserList" endpoint, five rows per page, narrowed by criteria returned from the filter
 * screen. The fields page, the filter values and the two pull flags are shared state: the refresh
 * listener, onActivityResult and getParams write or read them, and the response listener reads the
 * flags to decide whether to replace or extend the adapter's rows. findViews has to run before
 * initDatas and setListeners, because both use mRefreshListView. The screen also starts an update
 * check on every launch except the first, and shows an upload-photo prompt on the first.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

import android.app.Activity;
import android.content.Intent;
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
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.homepage.HomepageMAdapter;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.AlbumActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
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

public class HomepageMActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = HomepageMActivity.class.getSimpleName();
	/**
	 * Alias for the activity, used as the Context inside the anonymous listeners below, where this
	 * would be the listener.
	 */
	private HomepageMActivity mActivity = this;
	private PullToRefreshListView mRefreshListView; // 首页列表
	
	private HomepageMAdapter mAdapter;
	
	private TextView noDatasTv; // 无数据提示 
	
	// 以下是请求时要传的参数
	private int page = 1; 
	/**
	 * Sent as searchtype; onActivityResult maps the filter screen's sort label to "D", "R" or "N".
	 */
	private String searchType = "D"; // 排序方式：默认、新注册、附近
	/**
	 * Raw sort label from the filter screen, passed back to it so it reopens with the current
	 * choice.
	 */
	private String sequence = "";
	private String age = "";
	private String height = "";
	private String weight = "";
	/**
	 * Request value sent as videostatus, "1" or "", derived from the videoAuthe label below.
	 */
	private String isVideoAuthe = "";
	private String videoAuthe = "";
	/**
	 * Code from the "addressCode" extra, sent as addressname; addressName holds the display name
	 * and is only handed back to the filter screen.
	 */
	private String address = "";
	private String addressName = "";
	
	// 这两个boolean值用于判断是下拉刷新还是上拉刷新
	private boolean isPullDownToRefresh = false;
	/**
	 * Both false means an initial or filter-triggered load; the refresh listener sets at most one
	 * of them to true.
	 */
	private boolean isPullUpToRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = R.layout.common_list_activity_8;
		setContentView(id);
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
		// The adapter must exist before loadingDatas runs, because the response callback writes
		// rows into it.
		mAdapter = new HomepageMAdapter(this);
		// 加载数据
		loadingDatas();
		LogUtils.d("HomepageMActivity","mAdapter=" +mAdapter+",mRefreshListView="+mRefreshListView);
		mRefreshListView.setAdapter(mAdapter);
		
		// 非首次使用时检查版本更新
		if (SharedPrefsUtil.getInstance(mActivity).getBoolean("firstUse", true) == false){
			// Runs only when firstUse is already false; showFirstLoginDialog, called next, sets it
			// to false, so the first launch shows the prompt and skips the check, and later
			// launches do the reverse. Passing false lets the check run without wifi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(mActivity); // 版本更新
		}
		// 首次使用弹出弹框
		showFirstLoginDialog();
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		// 同时支持下拉刷新和上拉加载
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// 给mRefreshListView添加监听事件   [下拉刷新、上拉加载]
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);// 下拉刷新时，设置显示最后刷新时间
				
				// Back to page 1, so getParams also stores a new refreshTime.
				page = 1;
				isPullDownToRefresh = true; // 此时是下拉刷新状态
				isPullUpToRefresh = false;
				
				loadingDatas();// 下拉刷新加载数据
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; onErrorResponse undoes it if the request fails.
				page++;
				isPullDownToRefresh = false;
				isPullUpToRefresh = true; // 此时是上拉加载状态
				loadingDatas();// 上拉加载时加载数据
			}
		});

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				try {
					// Any exception here, such as a failed cast, is only printed, and no screen
					// opens.
					HomepageUserBean homepageUserBean = (HomepageUserBean) parent
							.getAdapter().getItem(position);// 先拿到适配器，再进行强转
					Bundle bundle = new Bundle();
					bundle.putString("userId", homepageUserBean.userid);
					bundle.putString("dist",homepageUserBean.dist);// 将该用户的距离传递
					startActivity(UserInfoMActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Both views are handled by this activity's onClick switch.
		findViewById(R.id.home_tv_filter).setOnClickListener(this);
		findViewById(R.id.home_tv_visitor).setOnClickListener(this);
		
		UmengUpdateAgent.setUpdateAutoPopup(true); // 设置为自动弹出对话框
		
        // Status 0 opens the update dialog, status 2 shows a toast, and any other status is
        // ignored.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
        	
        	@Override
        	public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) { 
        	LogUtils.d(mActivity,"updateStatus="+updateStatus);
	        	// updateStatus为0表示有更新
	        	switch (updateStatus) { 
		        	case 0: // has update 
		        	UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);// 显示更新对话框
		        	break; 
		        	case 2: // none wifi 
		        	   ToastUtils.shortToast(mActivity, "没有wifi连接， 只在wifi下更新");
		        	break; 
		        	}
		        }
        	});
        	// Button status 5 shows a toast and closes this activity; statuses 6 and 7 are only
        	// logged.
        	UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() { 

            @Override
	            public void onClick(int status) { 
	            switch (status) {
		            case 5:
		            	ToastUtils.shortToast(mActivity,"更新中，请稍候···");
		            	LogUtils.d(mActivity, "更新中···");
		            	HomepageMActivity.this.finish();
		            	
		            	break;
		
		            case 6:
		            	LogUtils.d(mActivity,"以后再说");
		            	break; 
		            case 7:
		            	LogUtils.d(mActivity, "忽略···");
		            	break; 
	            	} 
             	} 
            });
		
	}
	
	/**
	 * 加载数据
	 */ 
	private void loadingDatas() {

		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("searchUserList");
		
		// Volley calls the overridden getParams when it builds the POST body, so page and the
		// filter fields are read at send time, not when the request object is created.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
			
				@Override
				public void onResponse(String response) {
					LogUtils.d(mActivity,"男用户列表："+response);
					// Only a pull shows the list's refresh header, so only then must it be closed;
					// the progress dialog is dismissed in every case.
					if (isPullDownToRefresh || isPullUpToRefresh) {
						mRefreshListView.onRefreshComplete();
					}
					dismissProgress();
					// 服务器异常
					if (StringUtils.isEmpty(response)){
						ToastUtils.shortToast(mActivity,R.string.response_exception);
						
					} else {
					// The anonymous TypeToken subclass keeps the generic argument, so Gson builds
					// ResponseBean<HomepageUserBean> rather than a raw type.
					Type type = new TypeToken<ResponseBean<HomepageUserBean>>() {
					}.getType();
				
					ResponseBean<HomepageUserBean> responseBean = GsonUtils.jsonToObject(response, type);
					LogUtils.d("HomepageMActivity", "responseBean=" + responseBean.toString());

					// 服务器成功处理请求/数据
					if (StringUtils.equals(responseBean.getStatus(), "1")) {
						List<HomepageUserBean> list = responseBean.getObjlist();
						// On an empty result, a pull-down or plain load passes true to
						// appendToList with the empty list and shows the no-data text, while a
						// pull-up keeps the rows already shown and only shows a toast.
						if (list == null || list.isEmpty()) {// 必须先判null
							
							if (isPullDownToRefresh) {
								mAdapter.appendToList(true, list);
								// 在下拉时如果从服务器拿不到数据，显示无数据，并清空之前数据
								noDatasTv.setVisibility(View.VISIBLE); 
								ToastUtils.shortToast(mActivity,R.string.response_no_datas);
							
							} else if (isPullUpToRefresh) {
								noDatasTv.setVisibility(View.GONE); // 上拉加载时不能影响之前数据的显示
								ToastUtils.shortToast(mActivity,R.string.response_no_more_datas);
							
							} else {
								mAdapter.appendToList(true, list);
								noDatasTv.setVisibility(View.VISIBLE);
							}
						} else{// 列表有数据
							// Passing true replaces the rows; false is used only on pull-up, where
							// the existing comment marks the new rows as appended.
							noDatasTv.setVisibility(View.GONE);
							
							if (isPullDownToRefresh) {
								mAdapter.appendToList(true, list);
							
							} else if (isPullUpToRefresh) {
								mAdapter.appendToList(false, list);// 上拉加载时追加到列表
							} else {
								mAdapter.appendToList(true, list);// 首次加载或重新筛选
							}
						}
					} else {
						// Falls back to the generic failure string when the server sends no
						// description.
						String failDescribe = responseBean.getDescribe();
						ToastUtils.shortToast(mActivity,StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
																						 										 : failDescribe);
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isPullDownToRefresh || isPullUpToRefresh) {
					mRefreshListView.onRefreshComplete();
				}
				// 上拉加载失败时退回页码，下次仍请求该页
				if (isPullUpToRefresh && page > 1) {
					page--;
				}
				dismissProgress();
				showError(error);
			}

		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// 请求第一页时记录刷新时间
				if(page==1){
					// Every page-1 request, whether initial, pull-down or after filtering, stores
					// a new timestamp; later pages send the same stored value, so all pages of one
					// browse share it.
					SharedPrefsUtil.getInstance(mActivity).setLong("refreshTime", System.currentTimeMillis());
				}
				 
				Map<String, String> params = new HashMap<>();
				String currentUserId = SharedPrefsUtil.getInstance( // 当前用户
						mActivity).getString("userId", null);
				params.put("userid", currentUserId);
				// Fixed value; not taken from any filter.
				params.put("sex", "0");
				
				// Coordinates are read from LocationUtil's static fields at send time.
				params.put("longitude", String.valueOf(LocationUtil.longitude)); // 经纬度
				params.put("latitude", String.valueOf(LocationUtil.latitude));
				
				params.put("page", page+"");
				 
				// With pageSize 5, page n covers rows (n-1)*5+1 to n*5; page 3 is rows 11 to 15.
				params.put("pageSize", "5");
				
				params.put("searchtype", searchType); // 排序方式
				params.put("age", age);
				params.put("height", height);
				params.put("weight", weight);
				params.put("videostatus", isVideoAuthe); // 认证状态：1为已认证，空为不限
				params.put("addressname", StringUtils.isEmpty(address) ? "":address);
				// The current time is only a fallback for a missing key; the first request is page
				// 1, which stores the key beforehand.
				params.put("refreshTime", String.valueOf(SharedPrefsUtil.getInstance(mActivity).getLong("refreshTime", System.currentTimeMillis())));

				
				LogUtils.d(HomepageMActivity.class, "params=" + params.toString());
				
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(this, "onActivityResult() is execute!");
		// A resultCode of 0 equals Activity.RESULT_CANCELED; the filter fields and the list stay
		// unchanged.
		if (resultCode == 0) {
			// 取消时不处理
		} else if (resultCode == Activity.RESULT_OK) {
			// 筛选界面返回
			if (requestCode == 1) {
				// Request code 1 is the one that onClick uses to open the filter screen.
				sequence = data.getStringExtra("sequence");
				// Example: "附近" becomes "N"; an unknown or missing label falls back to "D".
				if (StringUtils.equals("默认", sequence)) 	{searchType = "D"; }
				else if (StringUtils.equals("新注册", sequence)) {searchType ="R"; }
				else if (StringUtils.equals("附近", sequence)) {searchType = "N"; }
				else { searchType = "D";}
				age = data.getStringExtra("age");
				height = data.getStringExtra("height");
				weight = data.getStringExtra("weight");
				// The label is kept so it can be sent back to the filter screen; only isVideoAuthe
				// goes into the request.
				videoAuthe = data.getStringExtra("videoAuthe");
				if (StringUtils.equals("已认证", videoAuthe)) {
					isVideoAuthe = "1";
				} else {
					isVideoAuthe = "";
				}
				address = data.getStringExtra("addressCode");
				addressName = data.getStringExtra("addressName");
				
				// With both flags false, the response takes the plain-load branches: rows are
				// replaced, the no-data text shows when the result is empty, and onRefreshComplete
				// is not called.
				isPullDownToRefresh = false;
				isPullUpToRefresh = false;
				page = 1;// 筛选条件改变后从第一页重新加载

				 loadingDatas(); // 重新加载新数据
			}
			
		}

	}

	@Override
	public void onClick(View v) {

		// The bundle is filled only in the filter case.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.home_tv_visitor:
			startActivity(SeenMeWActivity.class);
			break;
		case R.id.home_tv_filter:

			// Current filter values are sent so the filter screen can preselect them; the address
			// code comes back as "addressCode" but is sent here as "address".
			bundle.putString("sequence", sequence);
			bundle.putString("age", age);
			bundle.putString("height", height);
			bundle.putString("weight", weight);
			bundle.putString("videoAuthe", videoAuthe);
			bundle.putString("addressName", addressName);
			bundle.putString("address", address);
			startActivityForResult(FilterActivity.class, bundle, 1); // 筛选界面
			break;
	
		}
	}
	
	public void showFirstLoginDialog() {
		// A missing key defaults to true and so counts as a first use.
		if (SharedPrefsUtil.getInstance(mActivity).getBoolean("firstUse",true)) {
			final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("",
					"上传照片，让欣赏你的人找到你！", "取消", "去上传");
			// The dialog is shown only once: firstUse is set to false right after the listeners
			// are attached, whichever button is pressed.
			commonDialog3.show(getSupportFragmentManager(), TAG);
			commonDialog3.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commonDialog3.dismiss();
				}
			});
			commonDialog3.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(AlbumActivity.class);
				}
			});
			// 弹出后记录已不是首次使用
			SharedPrefsUtil.getInstance(mActivity).setBoolean("firstUse",false);
		}

	}

}
