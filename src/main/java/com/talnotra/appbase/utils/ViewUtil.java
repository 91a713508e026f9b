package com.talnotra.appbase.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View 工具
 */
public class ViewUtil {

	/** 把 view 从它的父布局中移除，以便再加入别的布局 */
	public static void removeSelfFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
}
