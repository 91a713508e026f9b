/*
 * Holds one user's account and profile record as public String fields, and can be serialized.
 * Numeric values such as height, weight, longitude and latitude are stored as text, and so are the
 * 0/1 flags. Callers read and write the fields directly. There is no constructor, accessor or
 * validation, so any field may be null until it is set.
 */
package com.talnotra.liwuyue.bean.account;

import java.io.Serializable;

/**
 * 用户实体类
 *
 */

public class UserBean implements Serializable {

/**
 * Must stay fixed so that serialized UserBean data keeps matching this class. Changing it makes
 * Java serialization reject data written with the old value.
 */
private static final long serialVersionUID = 7256215082178686135L;

    public String id ; // key

	public String	userid ; // 用户id
	public String	loginname ; // 账号名
	public String	nick ; // 用户昵称
	public String	sex ; // 用户性别 1男 0 女
	public String	age;
	public String	serial ;// 用户序列号
	public String	captcha ; // 验证码
	public String	height ; // 身高
	public String	weight ; // 体重
	public String	education ;// 学历
	public String	address ; // 现居地 address
	public String	headicon ; // 头像 url
	public String	phone ; // 手机号
	public String	pwd ; // 密码
	public String	qq ; //qq号
	public String	wx ; // wx号
	public String	ideaid ; //意中人id
	public String	giftid ; //礼物id
	public String	introduce ; // 简介
	public String	longitude ; // 经度
	public String	latitude ; // 纬度
	/**
	 * Like the other 0/1 flags here, the value is text, so compare it with "1".equals(improveinfo)
	 * rather than with ==.
	 */
	public String	improveinfo ; // 完善信息 0 1
	public String	honorlevel ; // 荣誉值
	public String	videoid ; // 视频id
	public String	videostatus ; // 视频认证 0 1
	public String	voiceid ; // 声音id
	public String	voicestatus ; // 声音认证 0 1
	public String	jobid ; // 工作id
	public String	jobstatus ; // 工作认证 0 1
	public String	jobauth ; // 工作审核 0 1
	public String	typeid ; // 类型id
	public String	phoneauth ; // 手机审核 0 1
	public String	qqwxauth ; // wx、qq审核 0 1
	public String	status ; // 状态  0 1
	public String	isplace ; // 不显示地址  0 1
	public String	isvirtual ; // 不显示机器人  0 1

	@Override
	public String toString() {
		// Concatenates every instance field in declaration order. An unset field appears as the
		// text null, for example nick=null.
		return "UserBean [id=" + id + ", userid=" + userid + ", loginname=" + loginname + ", nick=" + nick + ", sex="
				+ sex + ", age=" + age
				+ ", serial=" + serial + ", captcha=" + captcha + ", height=" + height + ", weight=" + weight
				+ ", education=" + education + ", address=" + address + ", headicon=" + headicon + ", phone=" + phone
				+ ", pwd=" + pwd + ", qq=" + qq + ", wx=" + wx + ", ideaid=" + ideaid + ", giftid=" + giftid
				+ ", introduce=" + introduce + ", longitude=" + longitude + ", latitude=" + latitude + ", improveinfo="
				+ improveinfo + ", honorlevel=" + honorlevel + ", videoid=" + videoid + ", videostatus=" + videostatus
				+ ", voiceid=" + voiceid + ", voicestatus=" + voicestatus + ", jobid=" + jobid + ", jobstatus="
				+ jobstatus + ", jobauth=" + jobauth + ", typeid=" + typeid + ", phoneauth=" + phoneauth
				+ ", qqwxauth=" + qqwxauth + ", status=" + status+", isplace=" + isplace
				+", isvirtual=" + isvirtual+"]";
	}

}
