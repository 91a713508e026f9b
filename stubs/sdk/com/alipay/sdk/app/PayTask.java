package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK (not served by any registry): there is no Alipay here, so a
 * payment comes back unpaid (resultStatus 6001) unless a test sets {@link #paid}.
 */
public class PayTask {
	/** 只有测试可以置为true：之后的支付回答已支付（9000） */
	public static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** 支付orderInfo（会阻塞，在子线程调用），返回"resultStatus={..};memo={..};result={..}" */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
