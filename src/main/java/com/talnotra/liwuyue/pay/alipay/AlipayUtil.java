/*
 * Prepares an Alipay order string and runs the blocking PayTask off the main thread, reporting the
 * raw result to a Handler so PayResult can parse it.
 */
package com.talnotra.liwuyue.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单信息，在子线程里调起支付，把结果交给Handler
 */
public class AlipayUtil {
	/** 支付结果消息的what，obj为支付宝返回的原始结果串 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 拼订单信息。未签名：签名用的商户私钥不放在客户端。
	 */
	public static String getOrderInfo(String orderNo, String productName, String body, String amount, String notifyUrl) {
		// Values are inserted inside double quotes exactly as given, without escaping.
		return "out_trade_no=\"" + orderNo + "\"&subject=\"" + productName + "\"&body=\"" + body + "\"&total_fee=\""
				+ amount + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	/**
	 * 在子线程里支付（支付会阻塞），结果以what为SDK_PAY_FLAG的消息发给handler
	 */
	public static void payByAlipay(final Activity activity, final String orderInfo, final Handler handler) {
		// A new thread is started for each call; the message is delivered on the thread that owns
		// the handler's Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}).start();
	}
}
