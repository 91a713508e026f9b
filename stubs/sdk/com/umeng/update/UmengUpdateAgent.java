package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update agent (not served by any registry): there is no update service
 * here, so a check reports "no update" (1), or "no Wi-Fi" (2) when checks are limited to Wi-Fi
 * and the device is not on Wi-Fi, to the listener on the main thread.
 */
public class UmengUpdateAgent {
	private static boolean sOnlyWifi = true;
	private static UmengUpdateListener sListener;
	private static UmengDialogButtonListener sDialogListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	/** 没有更新服务，不会有需要自动弹出的对话框 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		final int status = sOnlyWifi && !wifi ? 2 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(status, null);
				}
			}
		});
	}

	/** 更新对话框：立即更新 5，以后再说 6，忽略该版 7 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sDialogListener != null) {
					sDialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 5 : which == DialogInterface.BUTTON_NEGATIVE ? 6 : 7);
				}
			}
		};
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("立即更新", click).setNegativeButton("以后再说", click).setNeutralButton("忽略该版", click).show();
	}
}
