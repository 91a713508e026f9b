package com.talnotra.appbase.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加载提示：转圈、图标和文字；被取消时回调 OnDialogActionListener
 */
public class CldLoadDialogFragment extends CldDialogFragment {

	public static CldLoadDialogFragment newInstance(int style, int theme) {
		return init(new CldLoadDialogFragment(), style, theme, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildMessageView(true);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onAction(this);
		}
	}
}
