package com.talnotra.appbase.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有内容时显示目标 View（如删除按钮），内容清空时隐藏
 */
public class TextWatcherUtils implements TextWatcher {
	private View mView;

	public TextWatcherUtils(Context context, View view) {
		mView = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mView != null) {
			mView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
