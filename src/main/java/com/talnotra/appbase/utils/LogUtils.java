package com.talnotra.appbase.utils;

import android.util.Log;

/**
 * 日志工具：标签取自第一个参数（字符串本身、类名或对象的类名）
 */
public class LogUtils {

	public static void d(Object tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(Object tag) {
		if (tag == null) {
			return "LogUtils";
		} else if (tag instanceof String) {
			return (String) tag;
		} else if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		return tag.getClass().getSimpleName();
	}
}
