/*
 * Baidu push callbacks: a successful bind passes the device's user id and channel id to
 * CommonUtil.uploadForBaiduPush, and every message becomes a PushMessage with status "0" stored
 * through DBUtil.
 */
package com.talnotra.liwuyue.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.liwuyue.dao.PushMessage;
import com.talnotra.liwuyue.ui.activity.news.NewsActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.DBUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度云推送接收者：绑定成功后把设备的推送标识上传到服务器，收到的消息存为未读消息（消息页统计和显示）。
 * 消息内容即显示的文字（“红色部分|其余部分”），自定义内容 {"type":"SYS"|"GIFT"|"COMMENT"} 给出消息类型，缺省为系统消息。
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		LogUtils.d(context, "百度云推送绑定：errorCode=" + errorCode);
		// A nonzero errorCode means binding failed, and nothing is uploaded.
		if (errorCode == 0) {
			CommonUtil.getInstance(context).uploadForBaiduPush(userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String type = NewsActivity.MSG_KEY_SYSTEM;
		try {
			if (customContentString != null) {
				// optString falls back to the system key when "type" is missing, and invalid JSON
				// is only logged, so the message is still stored as a system message.
				type = new JSONObject(customContentString).optString("type", type);
			}
		} catch (JSONException e) {
			LogUtils.e(context, "推送自定义内容解析异常：" + customContentString);
		}
		PushMessage pushMessage = new PushMessage();
		pushMessage.setMsgKey(type);
		pushMessage.setStatus("0");
		pushMessage.setReceiveTime(new Date());
		// The text is stored unchanged.
		pushMessage.setDescription(message);
		DBUtil.getInstance().insertPushMessage(pushMessage);
	}
}
