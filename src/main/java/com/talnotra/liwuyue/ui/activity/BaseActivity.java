/*
 * Base screen for the app's fragment activities. It hides the window title, and each
 * setContentView(int) or setContentView(View) call runs findViews, initDatas and setListeners in
 * that order, so subclasses override those hooks instead of wiring views in onCreate. An exception
 * from a hook is shown as a short toast instead of crashing. Resume and pause report session time
 * to the analytics agent, and also page start and end when a subclass sets isCountPage. A progress
 * dialog is prepared in initDatas, recreated on demand by showProgressDialog and closed by
 * dismissProgress, which onDestroy also calls.
 */
package com.talnotra.liwuyue.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotra.appbase.utils.ErrorUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	
	private ProgressDialog mProgressDialog;
	/**
	 * Self reference used as the Context for toasts raised from the hook error handlers.
	 */
	private BaseActivity mActivity = this;
	
	/**
	 * A subclass sets this to true before onResume runs, and the screen is then also reported as
	 * an analytics page named by toString(). Otherwise only session time is reported.
	 */
	protected boolean isCountPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set. Subclasses call setContentView after
		// super.onCreate, so the title is removed in time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtils.d(this, "Activity---> onCreate() is execute!");
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The hooks run only after the layout is inflated, so findViewById can see its views. If
		// one hook throws, the later hooks are skipped and the error is toasted.
		try {
			findViews();
			initDatas();
			setListeners();
		} catch (Exception e) {
			ToastUtils.shortToast(mActivity, ErrorUtils.getMessage(e));
		}
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		try {
			findViews();
			initDatas();
			setListeners();
		} catch (Exception e) {
			ToastUtils.shortToast(mActivity, ErrorUtils.getMessage(e));
		}
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Unlike the other two overloads, this one does not run the findViews, initDatas and
		// setListeners hooks.
		super.setContentView(view, params);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.d(this, "Activity---> onStart() is execute!");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d(this, "onResume()--->isCountPage="+isCountPage);
		// Pairs with onPageEnd in onPause, which uses the same toString() name, so the two calls
		// must see the same isCountPage value.
		if(isCountPage) {
			MobclickAgent.onPageStart(toString()); //统计页面
		}
		MobclickAgent.onResume(this);          //统计时长
		LogUtils.d(this, "Activity---> onResume() is execute!");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d(this, "onPause()--->isCountPage="+isCountPage);
		if(isCountPage) {
			MobclickAgent.onPageEnd(toString());
		}
		MobclickAgent.onPause(this);
		LogUtils.d(this, "Activity---> onPause() is execute!");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d(this, "Activity---> onStop() is execute!");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.d(this, "Activity---> onRestart() is execute!");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d(this, "Activity---> onDestroy() is execute!");
		// Closes the dialog if it is still showing, so it is not left attached to a destroyed
		// activity.
		dismissProgress();
	}
	
	protected void findViews() {
		//可以在子类中通过重写此方法调用findViewById(int)方法获取控件实例
	}
	
	/**
	 * Subclasses that override this should call super so mProgressDialog is prepared. Otherwise
	 * showProgressDialog creates the dialog lazily.
	 */
	protected void initDatas() {
		mProgressDialog = CommonUtil.getInstance(this).getProgressDialog(); //初始化等待进度条
	}
	
	protected void setListeners() {
		//可以在子类中通过重写此方法设置控件的相关监听
	}
	
	/**
	 * 跳转到到指定Activity
	 * @param cls
	 */
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/**
	 * 携带数据启动Activity
	 * @param cls  跳转的指定Activity
	 * @param bundle  要携带的数据
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the target with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	/**
	 * 跳转到到指定Activity,要求返回结果到本页面
	 * @param cls
	 */
	protected void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 携带数据跳转到指定Activity,要求返回结果到本页面
	 * @param cls  跳转的指定Activity
	 * @param bundle 要携带的数据
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 设置当前标题栏显示的文本信息
	 * @param resId
	 */
	protected void setCurrentTitle(int resId) {
		// tv_title is optional in layouts. When it is absent, the call does nothing.
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		if (titleTv != null) {
			titleTv.setText(resId);
		}
	}
	
	protected void setCurrentTitle(CharSequence text) {
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		if (titleTv != null) {
			// Null or empty text falls back to the app name instead of blanking the title.
			titleTv.setText(StringUtils.isEmpty(text) ? getString(R.string.app_name) : text);
		}
	}
	
	protected void setCurrentTitleWithColor(int textResId, int color) {
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		if (titleTv != null) {
			titleTv.setText(textResId);
			titleTv.setTextColor(color);
		}
	}
	
	/**
	 * Shows the return button and makes it finish this activity. No result is set, so a caller
	 * waiting in startActivityForResult receives the default canceled result.
	 */
	protected void doReturn() {
		ImageButton returnIbtn = (ImageButton) findViewById(R.id.ibtn_return);
		if (returnIbtn != null) {
			returnIbtn.setVisibility(View.VISIBLE);
			returnIbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish(); //直接关闭当前页面
				}
			});
		}
	}
	
	/**
	 * 设置左侧返回图标
	 * @param resId
	 */
	protected void setReturnIbtnBg(int resId) {
		ImageButton returnIbtn = (ImageButton) findViewById(R.id.ibtn_return);
		// A zero resId means no icon, and the button is then left unchanged.
		if (returnIbtn != null && resId != 0) {
			returnIbtn.setBackgroundResource(resId);
			returnIbtn.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setActionBtnText(int resId) {
		Button actionBtn = (Button) findViewById(R.id.btn_action);
		if (actionBtn != null && resId != 0) {
			actionBtn.setText(getResources().getText(resId));
			actionBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置右侧操作区域显示文字
	 * @param text
	 */
	protected void setActionBtnText(CharSequence text) {
		Button actionBtn = (Button) findViewById(R.id.btn_action);
		// Empty or null text leaves the action button untouched and hidden if it was hidden.
		if (actionBtn != null && !StringUtils.isEmpty(text)) {
			actionBtn.setText(text);
			actionBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置右侧图标
	 * @param resId
	 */
	protected void setActionIbtnBg(int resId) {
		ImageButton actionIbtn = (ImageButton) findViewById(R.id.ibtn_action);
		if (actionIbtn != null && resId != 0) {
			actionIbtn.setBackgroundResource(resId);
			actionIbtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @deprecated
	 * @param resId
	 */
	@Deprecated
	protected void setTitleBarBg(int resId) {
		RelativeLayout titleBarBgRl = (RelativeLayout) findViewById(R.id.rl_title_bar);
		if (titleBarBgRl != null && resId != 0) {
			titleBarBgRl.setBackgroundResource(resId);
		}
	}
	
	public void showError(Exception error) {
		String str = ErrorUtils.getMessage(error);
		ToastUtils.shortToast(this, str);
	}
	
	@SuppressLint("InlinedApi")
	protected void showProgressDialog(Context context, String msg, String type) {
		// This applies only when msg is empty. Type "0" picks the upload text, type "1" the
		// loading text, and any other type leaves msg empty. For example, showProgressDialog(ctx,
		// null, "1") shows the loading message.
		if (StringUtils.isEmpty(msg)) {
			if (StringUtils.equals("0", type)) {
				msg = getString(R.string.common_pd_upload);
			} else if (StringUtils.equals("1", type)) {
				msg = getString(R.string.common_pd_loading);
			}
		}
		// Needed because dismissProgress nulls the field after closing the dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CommonUtil.getInstance(this).getProgressDialog();
		}
		mProgressDialog.setMessage(msg); //设置进度条显示的消息
		if (!mProgressDialog.isShowing()) {//如果进度以已经显示则不再调用show()方法
			LogUtils.d(this, "显示进度条！！！");
			mProgressDialog.show();
		}
	}
	
	protected void dismissProgress() {
		// Only a showing dialog is dismissed and released. The next showProgressDialog then
		// fetches a fresh one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
