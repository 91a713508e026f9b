/*
 * Gives every screen fragment a fixed lifecycle: onCreateView inflates the layout id that a
 * subclass stored through setContentLayout and calls findViews, then onActivityCreated calls
 * initDatas and setListeners in that order. Subclasses therefore must call setContentLayout before
 * onCreateView runs, as in their onCreate. onResume and onPause report matching page start and end
 * events to MobclickAgent unless isCountPage was cleared. The remaining helpers start activities
 * with optional extras, toast request errors, and show or hide a progress dialog that initDatas
 * fetches from CommonUtil.
 */
package com.talnotra.liwuyue.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.talnotra.appbase.utils.ErrorUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @function 基础的Fragment类，所有Fragment均继承此类
 */
public class BaseFragment extends Fragment {

	/**
	 * Set in initDatas; dismissProgress nulls it after hiding, so later showProgressDialog calls
	 * do nothing until initDatas runs again.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Assigned in onCreateView before findViews is called, so subclasses can look up their views
	 * from it there.
	 */
	protected View rootView = null;

	/**
	 * Appended to the activity's string form to build the analytics page key; isCountPage lets a
	 * subclass skip both analytics calls.
	 */
	protected String mPageName;
	protected boolean isCountPage = true;

	/**
	 * Stays 0 until setContentLayout receives a non-zero id, and onCreateView inflates whatever is
	 * stored here.
	 */
	private int layoutResId;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(getActivity(), "Fragment---> onCreate() is execute!");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(getActivity(), "Fragment---> onCreateView() is execute!");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(layoutResId, container, false);
		findViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d(getActivity(), "Fragment---> onActivityCreated() is execute!");
		// Both run after the host activity exists, so getActivity() is non-null here; initDatas
		// comes first so listeners can rely on initialized data.
		initDatas();
		setListeners();
	}

	/**
	 * @functions 设置Fragment加载的布局文件
	 * @param：layoutResId, 布局资源Id
	 * @return
	 */
	protected void setContentLayout(int layoutResId) {
		// A zero id is ignored and the previously stored id is kept.
		if (layoutResId != 0) {
			this.layoutResId = layoutResId;
		}
	}

	/**
	 * @functions 加载布局文件中的视图控件等
	 * @param
	 * @return
	 */
	protected void findViews() {
	}

	/**
	 * @functions 初始化数据参数等
	 * @param
	 * @return
	 */
	protected void initDatas() {
		// Subclasses that override initDatas must call super, or mProgressDialog stays null and
		// the progress methods do nothing.
		mProgressDialog = CommonUtil.getInstance(getActivity())
				.getProgressDialog();
	}

	/**
	 * @functions 设置事件监听
	 * @param
	 * @return
	 */
	protected void setListeners() {
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(getActivity(), "Fragment---> onResume() is execute!");
		if (isCountPage) {
			// onPause builds the same key from the same two values, so each page start has a
			// matching end.
			MobclickAgent.onPageStart(getActivity() + mPageName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d(getActivity(), "Fragment---> onPause() is execute!");
		if (isCountPage) {
			MobclickAgent.onPageEnd(getActivity() + mPageName);
		}
	}

	/**
	 * @functions 启动一个Activity的方法
	 * @param cls
	 *            Activity.class 需要启动的下一个Activity类
	 * @return void
	 */
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * @functions 启动一个Activity的方法
	 * @param cls
	 *            Activity.class 需要启动的下一个Activity类
	 * @param bundle
	 *            Intent传递的参数
	 * @return void
	 */
	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * @functions 启动一个Activity的方法
	 * @param cls
	 *            Activity.class 需要启动的下一个Activity类
	 * @param requestCode
	 *            RequestCode
	 * @return void
	 */
	protected void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @functions 启动一个Activity的方法
	 * @param cls
	 *            Activity.class 需要启动的下一个Activity类
	 * @param requestCode
	 *            RequestCode
	 * @return void
	 */
	protected void startActivityForResult(Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @functions 统一处理并显示请求后台服务器发生的异常
	 * @param error
	 *            VolleyError
	 * @return
	 */
	protected void showError(VolleyError error) {
		// ErrorUtils turns the Volley error into the text shown in a short toast.
		ToastUtils.shortToast(getActivity(), ErrorUtils.getMessage(error));
	}

	/**
	 * @functions 显示网络加载进度对话框
	 * @param
	 * @return
	 */
	@SuppressLint("InlinedApi")
	protected void showProgressDialog(Activity activity, String msg, String type) {
		// An explicit msg wins; otherwise type "0" picks the upload text, "1" the loading text,
		// and any other type leaves msg as given.
		if (StringUtils.isEmpty(msg)) {
			if (StringUtils.equals("0", type)) {
				msg = getString(R.string.common_pd_upload);
			} else if (StringUtils.equals("1", type)) {
				msg = getString(R.string.common_pd_loading);
			}
		}

		// The message is updated even when the dialog is already showing, and show() is called
		// only when it is hidden.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * @functions 取消网络加载进度对话框
	 * @param
	 * @return
	 */
	protected void dismissProgress() {
		// Hiding is delayed 300 ms through a Handler on the calling thread's looper, so this must
		// be called on a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}, 300);
	}
}
