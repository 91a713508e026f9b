/*
 * Holds one recharge record: serial number, coin count, amount, channel and status codes, plus
 * creation and payment times. Every field is a public String, and status and payType carry the
 * string codes listed in their comments.
 */
package com.talnotra.liwuyue.bean.my;

public class RechargeRecordsBean {

	/**
	 * Record key, apart from the serial number below.
	 */
	public String	id;
	/**
	 * 编号
	 */
	public String	serialnum;
	public String	userid;
	/**
	 * 充值 id
	 */
	public String	rechargedataid;
	/**
	 * 散币数量 、 冲了多少币
	 */
	public String	coinnum;
	/**
	 * 充值金额
	 */
	public String	amount;
	/**
	 * ("0"：未支付	| "1"：已支付 | "2"：提现中	| "3"：已提现)
	 */
	public String	status;
	/**
	 * 充值方式 ("1"：微信	| "2"：支付宝	| "3"：云闪付)
	 */
	public String	payType;
	/**
	 * 描述
	 */
	public String	description;
	/**
	 * 创建时间
	 */
	public String	createtime;
	/**
	 * 充值时间
	 */
	public String	paytime;
	
	@Override
	public String toString() {
		// Lists all eleven fields in declaration order, with null for any field not set.
		return "RechargeRecordsBean [id=" + id + ", serialnum=" + serialnum + ", userid=" + userid + ", rechargedataid=" + rechargedataid + ", coinnum=" + coinnum + ", amount=" + amount + ", status=" + status + ", payType=" + payType + ", description=" + description + ", createtime="
				+ createtime + ", paytime=" + paytime + "]";
	}
	
	
	
	
}
