package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu push receiver base class (not served by any registry): hands the bind
 * result and pushed messages that PushManager broadcasts to onBind and onMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_BIND.equals(intent.getAction())) {
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
