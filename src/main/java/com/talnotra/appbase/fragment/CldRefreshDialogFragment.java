package com.talnotra.appbase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 刷新提示：图标和文字，点击后关闭并回调 OnDialogActionListener（如重新加载）
 */
public class CldRefreshDialogFragment extends CldDialogFragment {

	public static CldRefreshDialogFragment newInstance(int style, int theme) {
		return init(new CldRefreshDialogFragment(), style, theme, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = buildMessageView(false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onAction(CldRefreshDialogFragment.this);
				}
			}
		});
		return view;
	}
}
