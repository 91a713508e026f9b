package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng analytics (not served by any registry): no analytics service here, so each call only logs. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "activity duration track: " + track);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start: " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end: " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume: " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause: " + context);
	}
}
