/*
 * Shows three job-type rows and fills in an authentication status for the one type the server
 * reports for the current user. initDatas registers a broadcast receiver and posts a status query,
 * and the query's success callback stores the returned image path and labels the matching row. A
 * click on a row opens JobAuthenActivity with that row's type code and the last image path. A
 * matching broadcast runs the same query again until onDestroy unregisters the receiver.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobChooseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Lets the anonymous listener and receiver below refer to the activity, since inside them this
	 * means the inner object.
	 */
	private JobChooseActivity mActivity = this;

	/**
	 * Action the receiver listens for; the intent also needs status 200 and refreshType
	 * "basicInfo" to cause a re-query.
	 */
	public static final String BR_ACTION_JOB_AUTHEN = "com.talnotra.liwuyue.action.JOB_AUTHEN";

	private RelativeLayout jobRl1, jobRl2, jobRl3;
	private TextView jobStatusTv1, jobStatusTv2, jobStatusTv3;

	/**
	 * Image path from the last successful query, or null before one arrives or when the server
	 * sends an empty path; passed on by every row click.
	 */
	private String imgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_job_choose);

	}

	@Override
	protected void findViews() {
		super.findViews();
		jobRl1 = (RelativeLayout) findViewById(R.id.rl_job1);
		jobStatusTv1 = (TextView) findViewById(R.id.tv_job_status1);
		jobRl2 = (RelativeLayout) findViewById(R.id.rl_job2);
		jobStatusTv2 = (TextView) findViewById(R.id.tv_job_status2);
		jobRl3 = (RelativeLayout) findViewById(R.id.rl_job3);
		jobStatusTv3 = (TextView) findViewById(R.id.tv_job_status3);

	}

	@Override
	protected void initDatas() {
		super.initDatas();

		setCurrentTitle(R.string.job_choose_title);

		isCountPage = true;

		// 注册职业认证状态广播接收者
		IntentFilter jobAuthenFilter = new IntentFilter(BR_ACTION_JOB_AUTHEN);
		registerReceiver(jobAuthenReceiver, jobAuthenFilter);

		getJobAuthenStatus();

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		// These rows are the ones found in findViews, which must have run first or these calls hit
		// null.
		jobRl1.setOnClickListener(this);
		jobRl2.setOnClickListener(this);
		jobRl3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		Bundle bundle = new Bundle();
		bundle.putString("authenImg", imgName);

		// The type codes 0, 1 and 2 match the jobstatus codes that pick the row to label, so row 2
		// sends "1", the same code that writes into jobStatusTv2.
		switch (v.getId()) {
		case R.id.rl_job1:
			bundle.putString("authenType", "0");
			startActivity(JobAuthenActivity.class, bundle);
			break;
		case R.id.rl_job2:
			bundle.putString("authenType", "1");
			startActivity(JobAuthenActivity.class, bundle);
			break;
		case R.id.rl_job3:
			bundle.putString("authenType", "2");
			startActivity(JobAuthenActivity.class, bundle);
			break;

		default:
			break;
		}
	}

	// 职业认证状态广播接收者
	BroadcastReceiver jobAuthenReceiver = new BroadcastReceiver() {

		// A missing status extra reads as 0 and is ignored; only status 200 with refreshType
		// "basicInfo" re-runs the query, and other refresh types leave the labels as they are.
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d(mActivity, "职业认证状态广播接收者执行！！！");
			int state = intent.getIntExtra("status", 0);
			if (state == 200) {
				String refreshType = intent.getStringExtra("refreshType");
				if (StringUtils.equals("basicInfo", refreshType)) {
					getJobAuthenStatus();
				}
			}

		}
	};

	/**
	 * 获取职业认证状态
	 * 
	 */
	private void getJobAuthenStatus() {
		// Posts the user id from shared preferences, which is null when none is stored; the
		// progress dialog shown here is dismissed in both the success and the error callback.
		showProgressDialog(this, null, "1");

		String url = AppRequest.getAbsoluteUrl("jobauthCheck");

		String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);

		MapRequest request = new MapRequest(Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "职业认证状态：" + response);

				dismissProgress();

				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
					return;
				}

				String status = response.optString("status");
				if (StringUtils.equals(status, "1")) {
					JSONObject jsonObject = response.optJSONObject("obj");
					if (jsonObject != null) {

						imgName = StringUtils.isEmpty(jsonObject.optString("imagepath")) ? null : jsonObject
								.optString("imagepath");
						String jobStatus = jsonObject.optString("jobstatus"); // 职业类型
						String jobAuth = jsonObject.optString("jobauth"); // 认证状态
						String jobAuthen = null;

						// Maps jobauth to a label: empty or "0" is not authenticated, "1"
						// authenticated, "2" under review and "3" failed; any other code leaves
						// jobAuthen null.
						if (StringUtils.isEmpty(jobAuth) || StringUtils.equals("0", jobAuth)) {
							jobAuthen = "未认证";
						} else if (StringUtils.equals("1", jobAuth)) {
							jobAuthen = "已认证";
						} else if (StringUtils.equals("2", jobAuth)) {
							jobAuthen = "审核中";
						} else if (StringUtils.equals("3", jobAuth)) {
							jobAuthen = "认证失败";
						}

						// Only the row named by jobstatus is written, and only when jobauth is
						// non-empty and not "0". For example, jobstatus "1" with jobauth "2" sets
						// jobStatusTv2 to the under-review label, and the other rows keep their
						// text.
						if (StringUtils.equals("0", jobStatus)) {
							if (!StringUtils.isEmpty(jobAuth) && !StringUtils.equals("0", jobAuth)) { // 状态不为空且不为未认证，显示认证状态
								jobStatusTv1.setText(jobAuthen);
							}
						} else if (StringUtils.equals("1", jobStatus)) {
							if (!StringUtils.isEmpty(jobAuth) && !StringUtils.equals("0", jobAuth)) {
								jobStatusTv2.setText(jobAuthen);
							}
						} else if (StringUtils.equals("2", jobStatus)) {
							if (!StringUtils.isEmpty(jobAuth) && !StringUtils.equals("0", jobAuth)) {
								jobStatusTv3.setText(jobAuthen);
							}
						}

					}
				} else {
					// Shows the server's describe text, or a generic load-failure message when
					// that text is empty.
					String failDescribe = response.optString("describe");
					ToastUtils.shortToast(mActivity,
							StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
									: failDescribe);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				dismissProgress();
				showError(error);
			}
		});

		AppRequest.request(this, request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the field after unregistering stops a second pass from unregistering again.
		if (jobAuthenReceiver != null) {
			unregisterReceiver(jobAuthenReceiver);
			jobAuthenReceiver = null;
		}

	}

}
