package com.talnotra.appbase.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnotra.appbase.utils.ViewUtil;

/**
 * 显示调用者给出的内容 View 的对话框
 */
public class CldSampleDialogFragment extends CldDialogFragment {
	private View mContentView;
	private DialogInterface.OnCancelListener mOnCancelListener;

	public static CldSampleDialogFragment newInstance(int style, int theme) {
		return init(new CldSampleDialogFragment(), style, theme, 0);
	}

	public static CldSampleDialogFragment newInstance(int style, int theme, int gravity) {
		return init(new CldSampleDialogFragment(), style, theme, gravity);
	}

	/** 对话框内容 */
	public void setContentView(View contentView) {
		mContentView = contentView;
	}

	/** 对话框被取消（返回键、点外部）时回调 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mOnCancelListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewUtil.removeSelfFromParent(mContentView);
		return mContentView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}
}
