/*
 * Holds one recharge order paid through WeChat. The first nine fields, userId through mac, match
 * the Alipay holder, and three WeChat-side identifiers follow them. toString prints all twelve in
 * declaration order.
 */
package com.talnotra.liwuyue.bean.mall;

public class WeChatBean {

	public String	userId;
	public String	rechargedataId;
	public String	amount; // 充值 金额
	public String	productName;
	public String	payType; // 支付类型 (NO-其他支付	| "1"：微信支付	| "2"：支付宝)
	public String	businessType; 
	public String	orderNo;
	public String	timestamp;
	public String	mac;
	/**
	 * These last three are the WeChat-side identifiers; none of them appear in the Alipay holder.
	 */
	public String	appid;
	public String	partnerId;
	public String	prepayId;
	
	@Override
	public String toString() {
		return "WeChatBean [userId=" + userId + ", rechargedataId=" + rechargedataId + ", amount=" + amount + ", productName=" + productName + ", payType=" + payType + ", businessType=" + businessType + ", orderNo=" + orderNo + ", timestamp=" + timestamp + ", mac=" + mac
				+ ", appid=" + appid + ", partnerId=" + partnerId + ", prepayId=" + prepayId + "]";
	}
	
	
	
}
