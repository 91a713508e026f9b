package com.talnotra.liwuyue.bean.my;

import java.io.Serializable;

/**
 * 用户信息数据
 */
public class UserInfoBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized user data readable after compatible changes;
	 * change it only when the field layout changes incompatibly.
	 */
	private static final long	serialVersionUID	= 1920589799435106188L;

	/**
	 * The status fields below (voicestatus, videostatus, jobstatus, qqwxauth, phoneauth,
	 * headiconstatus, isvirtual) hold numeric codes as strings. Compare them with equals against
	 * the codes listed beside each one.
	 */
	public String	userid; // 用户id
	public String	nickname; // 昵称
	public String	age;
	public String	addressname; // 地址
	public String	introduce; // 简介
	public String	usertype; // 用户类型
	public String	userlevel; // 会员等级
	public String	typeid; // 用户类型
	public String	logintime; // 登陆时间
	/**
	 * logintimesatmp and createtimesatmp are longs and read 0 when unset, while logintime and
	 * createtime are their string forms. Set both members of a pair together so they agree.
	 */
	public long logintimesatmp; // 登陆时间时间戳
	public String	actid; // 行为id
	public String	actname; // 行为名称
	public String	dist; // 距离 ，如果有该值 就显示距离，没有就不显示
	public String	sex; // 性别
	public String	headicon; // 真实头像
	public String	openimgurl; // 公开照片 URL
	public String	unopenimgurl; // 不公开照片 URL
	public String	imagesnum; // 照片数量
	public String	height; // 身高
	public String	weight; // 体重
	public String	education; // 学历
	public String	voicestatus; // 语音状态 0，没状态 1 上传 2 审核中 3审核通过
	public String	videostatus; // 视频状态 0，没状态 1 上传 2 审核中 3审核通过
	public String	createtime; // 创建时间
	public long createtimesatmp; // 创建时间时间戳
	public String	videourl; // 视频地址
	public String	videoimagepath; // 视频封面地址
	public String	voicepath; // 语言地址
	public String	minute; // 语言播放时间
	public String	jobstatus; //(0：无 1：申请 2：通过 3：不通过)
	public String	jobauth; // 职业认证
	public String	ideaid; // 恋爱标准 ID
	public String	ideananme; // 恋爱标准名称
	public String	improveinfo; // 完善账号信息
	public String	goodnum; // 点赞数量
	public String	honorlevel; // 等级
	public String	previewnum;  
	/**
	 * 礼物名称
	 */
	public String	giftname;
	/**
	 * 礼物图标
	 */
	public String	gifticon;
	/**
	 * 礼物描述
	 */
	public String	giftdesc;
	/**
	 * QQ/微信 认证 ("0"：无认证	| "1"：认证中| "2"：通过| "3"：不通过)
	 */
	public String	qqwxauth;
	/**
	 * 手机 认证
	 * 	("0"：无认证	| "1"：认证中| "2"：通过| "3"：不通过)
	 */
	public String	phoneauth; 
	/**
	 * 手机号码
	 */
	public String	phone; 
	/**
	 * QQ
	 */
	public String	qq; 
	/**
	 * 微信
	 */
	public String	wx; 
	/**
	 * 行为数量
	 */
	public String	actnum; 
	/**
	 * 到期时间
	 */
	public String	expiretime; 
	
	//查看多少用户
	public String	actpassnum;
	//是否是虚拟账号 "1"：真实账号 "0"：虚拟账号
	public String	isvirtual;
	//头像审核 "1"：审核中 "2"：通过
	public String	headiconstatus;

	/**
	 * Every field appears in this text, so a new field must be added here too. headiconstatus is
	 * printed before isvirtual, the reverse of the declaration order.
	 */
	@Override
	public String toString() {
		return "UserInfoBean [userid=" + userid + ", nickname=" + nickname + ", age=" + age + ", addressname=" + addressname + ", introduce=" + introduce + ", usertype=" + usertype + ", userlevel=" + userlevel + ", typeid=" + typeid + ", logintime=" + logintime + ", logintimesatmp="
				+ logintimesatmp + ", actid=" + actid + ", actname=" + actname + ", dist=" + dist + ", sex=" + sex + ", headicon=" + headicon + ", openimgurl=" + openimgurl + ", unopenimgurl=" + unopenimgurl + ", imagesnum=" + imagesnum + ", height=" + height + ", weight=" + weight
				+ ", education=" + education + ", voicestatus=" + voicestatus + ", videostatus=" + videostatus + ", createtime=" + createtime + ", createtimesatmp=" + createtimesatmp + ", videourl=" + videourl + ", videoimagepath=" + videoimagepath + ", voicepath=" + voicepath
				+ ", minute=" + minute + ", jobstatus=" + jobstatus + ", jobauth=" + jobauth + ", ideaid=" + ideaid + ", ideananme=" + ideananme + ", improveinfo=" + improveinfo + ", goodnum=" + goodnum + ", honorlevel=" + honorlevel + ", previewnum=" + previewnum + ", giftname="
				+ giftname + ", gifticon=" + gifticon + ", giftdesc=" + giftdesc + ", qqwxauth=" + qqwxauth + ", phoneauth=" + phoneauth + ", phone=" + phone + ", qq=" + qq + ", wx=" + wx + ", actnum=" + actnum + ", expiretime=" + expiretime + ", actpassnum=" + actpassnum
				+ ", headiconstatus=" + headiconstatus + ", isvirtual=" + isvirtual + "]";
	}


	

}
