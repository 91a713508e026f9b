/*
 * Describes one membership tier: its quotas for messages, activities, videos, phone and QQ/WeChat
 * contact, plus its prices for terms named one, three, six and twelve. Quota and per-term phone
 * and QQ fields are Strings. The four coin prices are ints, so they can be summed or compared
 * directly, and they read 0, not null, when the data lacks them.
 */
package com.talnotra.liwuyue.bean.my;

/** 
 * 会员等级价钱
 */
public class UserGradeBean {

	/**
	行为发布数量（行为剩余数量）
	 */
	public String	activitynum;
	public String	bgoods;
	/**
	电话次数
	 */
	public String	bphonenum;
	/**
	发图片数量（相册数量）
	 */
	public String	bphotonum;
	public String	bqqnum;
	public String	bwxnum;
	public String	coinnum;
	/**
	观看天数
	 */
	public String	commentnum; //（看视频权限使用）
	/**
	每天信息数（发消息数量）
	 */
	public String	daynum;
	/**
	用户等级
	 */
	public String	id;
	/**
	 * 等级介绍
	 */
	public String	introduce;
	/**
	 * 等级类型 ("1"：初级	| "2"：中级	| "3"：高级	| "4"：钻级)
	 */
	public String	level;
	/**
	电话价钱
	 */
	public String	onebphonenum;
	public String	onebqqnum;
	/**
	 * An int like the other three term prices, so an unset price is 0 and would look free.
	 */
	public int onecoinnum;
	/**
	 * Despite the name, the existing comment says this holds the level name.
	 */
	public String	seq; //等级名称
	public String	sex;
	/**
	电话价钱
	 */
	public String	sixbphonenum;
	/**
	 * Per-term QQ values stay Strings, while the matching coin price beside them is an int.
	 */
	public String	sixbqqnum;
	public int	sixcoinnum; //会员套餐价格 6 个月
	/**
	短信数量
	 */
	public String	smsnum;
	/**
	电话价钱
	 */
	public String	threebphonenum;
	public String	threebqqnum;
	public int	threecoinnum;	//会员套餐价格 3 个月
	/**
	电话价钱
	 */
	public String	twelvebphonenum;
	public String	twelvebqqnum;
	public int	twelvecoinnum;	//会员套餐价格 12 个月
	public String	type;
	/**
	视频观看次数
	 */
	public String	vedionum;  //（观看视频数量）
	
	
	
	@Override
	public String toString() {
		// Prints id, type, sex and level first, not in declaration order, and the int prices
		// appear as plain numbers.
		return "UserGradeBean [id=" + id + ", type=" + type + ", sex=" + sex + ", level=" + level + ", smsnum=" + smsnum + ", commentnum=" + commentnum + ", activitynum=" + activitynum + ", vedionum=" + vedionum + ", bphonenum=" + bphonenum + ", bqqnum=" + bqqnum + ", bwxnum=" + bwxnum
				+ ", bphotonum=" + bphotonum + ", bgoods=" + bgoods + ", daynum=" + daynum + ", coinnum=" + coinnum + ", seq=" + seq + ", introduce=" + introduce + ", onebphonenum=" + onebphonenum + ", threebphonenum=" + threebphonenum + ", sixbphonenum=" + sixbphonenum
				+ ", twelvebphonenum=" + twelvebphonenum + ", onebqqnum=" + onebqqnum + ", threebqqnum=" + threebqqnum + ", sixbqqnum=" + sixbqqnum + ", twelvebqqnum=" + twelvebqqnum + ", onecoinnum=" + onecoinnum + ", threecoinnum=" + threecoinnum + ", sixcoinnum=" + sixcoinnum
				+ ", twelvecoinnum=" + twelvecoinnum + "]";
	}
	


	
	
}
