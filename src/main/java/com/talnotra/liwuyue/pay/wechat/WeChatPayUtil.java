/*
 * Keeps one IWXAPI registered under APP_ID and builds a WeChat PayReq from a server prepay id.
 * genPayReq stores the request in shared state that sendPayReq later sends, so it must be called
 * first.
 */
package com.talnotra.liwuyue.pay.wechat;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：用后台下单得到的prepayId生成支付请求，发给微信
 */
public class WeChatPayUtil {
	/** 微信开放平台的应用id，与AppRegister注册的相同 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static WeChatPayUtil sInstance;
	private final IWXAPI mApi;
	private PayReq mReq;

	private WeChatPayUtil(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, null);
		mApi.registerApp(APP_ID);
	}

	public static synchronized WeChatPayUtil getInstance(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding an Activity.
			sInstance = new WeChatPayUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	/** 生成支付请求。未签名：签名用的商户密钥不放在客户端 */
	public void genPayReq(String prepayId) {
		mReq = new PayReq();
		mReq.appId = APP_ID;
		mReq.prepayId = prepayId;
		mReq.packageValue = "Sign=WXPay";
		// A random UUID without dashes, 32 hex characters; the timestamp is in seconds.
		mReq.nonceStr = UUID.randomUUID().toString().replace("-", "");
		mReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 发出genPayReq生成的请求；微信没能接收时返回false */
	public boolean sendPayReq() {
		return mReq != null && mApi.sendReq(mReq);
	}
}
