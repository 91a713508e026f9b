package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Stand-in for the Baidu push service (not served by any registry): startWork binds this install
 * (ids made once and kept in the stand-in's own preferences) and broadcasts the bind result to the
 * app's PushMessageReceiver; deliverMessage is what a push server would trigger.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("baidu_push_stub", Context.MODE_PRIVATE);
		if (!sp.contains("userId")) {
			Random random = new Random();
			sp.edit().putString("userId", String.valueOf(random.nextLong() >>> 1))
					.putString("channelId", String.valueOf(random.nextLong() >>> 1)).commit();
		}
		send(context, new Intent(PushMessageReceiver.ACTION_BIND).putExtra("errorCode", 0)
				.putExtra("appid", String.valueOf(apiKey.hashCode() & 0x7fffffff)).putExtra("userId", sp.getString("userId", null))
				.putExtra("channelId", sp.getString("channelId", null)).putExtra("requestId", String.valueOf(System.currentTimeMillis())));
	}

	/** 推送服务器下发一条消息给本应用 */
	public static void deliverMessage(Context context, String message, String custom) {
		send(context, new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message", message).putExtra("custom", custom));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
