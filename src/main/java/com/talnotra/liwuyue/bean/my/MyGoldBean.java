/*
 * Holds a user's coin account: running total, current balance and timestamps, all as public
 * Strings.
 */
package com.talnotra.liwuyue.bean.my;

/** 
 * 我的车币账号
 */
public class MyGoldBean {

	/**
	账户累计金额
	 */
	public String	accounttotal;
	/**
	账号 ID
	 */
	public String	id;
	/**
	 * 账号余额
	 */
	public String	coinnum;
	public String	userid;
	public String	createtime;
	public String	updatetime;
	/**
	 * The output starts with id, userid and coinnum, then accounttotal, unlike the declaration
	 * order.
	 */
	@Override
	public String toString() {
		return "MyGoldBean [id=" + id + ", userid=" + userid + ", coinnum=" + coinnum + ", accounttotal=" + accounttotal + ", createtime=" + createtime + ", updatetime=" + updatetime + "]";
	}
	
	
	
}
