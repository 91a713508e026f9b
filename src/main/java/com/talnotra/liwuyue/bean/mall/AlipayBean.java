/*
 * Holds one recharge order paid through Alipay, together with the key and verification strings the
 * client needs for it. Every field is a public String, so amounts and timestamps stay text and are
 * parsed elsewhere. toString joins all sixteen fields in declaration order and prints "null" for
 * any field not set.
 */
package com.talnotra.liwuyue.bean.mall;

public class AlipayBean {

	public String userId;
	public String	rechargedataId; // 充价格 id
	/**
	 * Kept as text, not a number, so any sum or comparison must parse it first.
	 */
	public String	amount; // 充值 金额
	public String productName;
	public String	payType; // 支付类型
	public String	businessType; 
	public String	orderNo;
	public String	timestamp;
	public String	mac;
	public String	out_trade_no; // 传递后台生成订单号
	public String	partner; // 签名的参数
	public String	seller_id;
	public String	notify_url;
	public String	secure_verify_code;
	public String	rsaPrivate;
	public String	ali_public_key;

	
	
	@Override
	public String toString() {
		return "AlipayBean [userId=" + userId + ", rechargedataId=" + rechargedataId + ", amount=" + amount + ", productName=" + productName + ", payType=" + payType + ", businessType=" + businessType + ", orderNo=" + orderNo + ", timestamp=" + timestamp + ", mac=" + mac + ", out_trade_no="
				+ out_trade_no + ", partner=" + partner + ", seller_id=" + seller_id + ", notify_url=" + notify_url + ", secure_verify_code=" + secure_verify_code
				+ ", rsaPrivate=" + rsaPrivate + ", ali_public_key=" + ali_public_key + "]";
	}
	
	
}
