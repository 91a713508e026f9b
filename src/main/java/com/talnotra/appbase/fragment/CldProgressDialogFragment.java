package com.talnotra.appbase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 进度框：转圈、图标和文字，不能取消（由调用者移除）
 */
public class CldProgressDialogFragment extends CldDialogFragment {

	public static CldProgressDialogFragment newInstance(int icon, String msg) {
		CldProgressDialogFragment fragment = init(new CldProgressDialogFragment(), STYLE_NO_TITLE, 0, 0);
		fragment.setIcon(icon);
		fragment.setMessage(msg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildMessageView(true);
	}
}
