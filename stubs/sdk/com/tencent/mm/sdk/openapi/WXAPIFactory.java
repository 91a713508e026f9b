package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK factory (not served by any registry): no WeChat app exists here,
 * so registering and sending requests fail (false) and an order sent to it stays unpaid.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				Log.d("WXAPI", "no WeChat app: cannot register " + appId);
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.d("WXAPI", "no WeChat app: request not sent");
				return false;
			}
		};
	}
}
