/*
 * Holds one consumption record as twenty public String fields. The status codes shown in its
 * comment tell recharges from monthly fees. Goods, member-type and month-count fields sit next to
 * start and end times, and every value stays text.
 */
package com.talnotra.liwuyue.bean.my;

/**
 * 消费记录
 */
public class ConsumptionBean {

	
	public String	id;
	public String	serialnum;
	public String	userid;
	public String	accountid;
	public String	coinnum;//散币
	/**
	 * Held as text like coinnum, so totals over records need each value parsed, and a null entry
	 * fails that parse.
	 */
	public String	amount;
	public String	status; //"0"：充值	| "1"：月费
	public String	payType;
	public String	category;
	public String	goodsid; //商品 id
	public String	goodsnum;//商品数量
	public String	goodsname;
	public String	usertypeid;
	public String	monthnum;
	/**
	 * Start and end are separate strings with no check here that end follows start.
	 */
	public String	starttime;
	public String	endtime;
	public String	usertypename;
	public String	description;
	public String	createtime;
	public String	paytime;
	

	@Override
	public String toString() {
		// Prints every field in declaration order, with null for unset ones.
		return "ConsumptionBean [id=" + id + ", serialnum=" + serialnum + ", userid=" + userid + ", accountid=" + accountid + ", coinnum=" + coinnum + ", amount=" + amount + ", status=" + status + ", payType=" + payType + ", category=" + category + ", goodsid=" + goodsid
				+ ", goodsnum=" + goodsnum + ", goodsname=" + goodsname + ", usertypeid=" + usertypeid + ", monthnum=" + monthnum + ", starttime=" + starttime + ", endtime=" + endtime + ", usertypename=" + usertypename + ", description=" + description + ", createtime="
				+ createtime + ", paytime=" + paytime + "]";
	}
	

	
	
}
