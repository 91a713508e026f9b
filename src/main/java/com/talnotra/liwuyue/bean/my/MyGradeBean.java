package com.talnotra.liwuyue.bean.my;

/** 
 * 会员等级信息 （我的等级）
 */
public class MyGradeBean {

	/**
	 * 剩余行为发布数量 （行为剩余数量）
	 */
	public String	actresiduenum;
	/**
	用户 id
	 */
	public String	userid; //可否不显示
	/**
	剩余信息数量
	 */
	public String	isperday;
	/**
	行为发布数量
	 */
	public String	useractnum; //可否不显示
	/**
	信息剩余数量
	 */
	public String	comresiduenum; //发消息数量
	/**
	信息条数
	 */
	public String	usercomnum;//可否不显示
	/**
	 * 等级
	 * ("1"：初级	| "2"：中级	| "3"：高级 "4"：钻级)
	 */
	public String	userlevel; 
	/**
	用户类型 id
	 */
	public String	typeid;//可否不显示
	/**
	会员名称
	 */
	public String	usertype; 
	/**
	介绍
	 */
	public String	introduce;
	/**
	 * 短信剩余数量
	 */
	public String	usersmsnum;
	/**
	 * 电话次数
	 */
	public String	userphonenum;
	/**
	 * 电话剩余次数
	 */
	public String	phoneresiduenum;
	/**
	 * 微信QQ次数
	 */
	public String	userwxqqnum;
	/**
	 * 微信QQ剩余次数
	 */
	public String	wxqqresiduenum;
	
	
	
	
	/**
	 * All counters here are strings, so a remaining count such as comresiduenum must be parsed
	 * before it is compared with zero. userlevel ranks "1" below "4", and string order matches
	 * that only while levels stay single digits.
	 */
	@Override
	public String toString() {
		return "MyGradeBean [actresiduenum=" + actresiduenum + ", userid=" + userid + ", isperday=" + isperday + ", useractnum=" + useractnum + ", comresiduenum=" + comresiduenum + ", usercomnum=" + usercomnum + ", userlevel=" + userlevel + ", typeid=" + typeid + ", usertype=" + usertype
				+ ", introduce=" + introduce + ", usersmsnum=" + usersmsnum + ", userphonenum=" + userphonenum + ", phoneresiduenum=" + phoneresiduenum + ", userwxqqnum=" + userwxqqnum + ", wxqqresiduenum=" + wxqqresiduenum + "]";
	}
	
	

	
}
