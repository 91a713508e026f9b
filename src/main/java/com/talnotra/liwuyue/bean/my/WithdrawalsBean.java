/*
 * Holds one withdrawal request: target platform and account, amount and coin count, review status
 * and freeze state, and the coin balance before and after. Every field is a public String, so the
 * codes in the comments are matched as text.
 */
package com.talnotra.liwuyue.bean.my;

/**
 * 提现记录
 */
public class WithdrawalsBean {

	
	public String	id;
	public String	serialnum;
	/**
	 * ("1"：支付宝| "2"：微信	| "3"：银行卡	| "4"：电话充值)
	 */
	public String	plattype;
	/**
	 * The coin count of the request, apart from the cash amount below.
	 */
	public String	coinnum;
	/**
	 * 提现金额
	 */
	public String	amount;
	/**
	 * 支付宝账号
	 */
	public String	account;
	/**
	 * Name given for the payout account.
	 */
	public String	realname;
	/**
	 * ("0"：未审核	| "1"：审核通过	| "2"：不审核)
	 */
	public String	status;
	/**
	 * 审核通过后 ("0"：冻结 	//提现审核期间	| "1"：恢复)
	 */
	public String	coinstatus;
	public String	description;
	public String	createtime;
	public String	userid;
	/**
	 * 原散币
	 */
	public String	oldcoinnum;
	/**
	 * 新散币
	 */
	public String	newcoinnum;
	
	
	
	@Override
	public String toString() {
		// Prints all fourteen fields in declaration order.
		return "WithdrawalsBean [id=" + id + ", serialnum=" + serialnum + ", plattype=" + plattype + ", coinnum=" + coinnum + ", amount=" + amount + ", account=" + account + ", realname=" + realname + ", status=" + status + ", coinstatus=" + coinstatus + ", description=" + description
				+ ", createtime=" + createtime + ", userid=" + userid + ", oldcoinnum=" + oldcoinnum + ", newcoinnum=" + newcoinnum + "]";
	}
	
	
	
	
	
}
