package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the old WeChat SDK payment request (not served by any registry): the fields WeChatPayUtil fills in. */
public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
}
