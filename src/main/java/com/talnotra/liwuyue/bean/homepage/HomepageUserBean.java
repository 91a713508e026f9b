package com.talnotra.liwuyue.bean.homepage;

/**
 * 首页用户数据实体类
 */

/**
 * {
 "userid": "我的ID",
 "nickname": "昵称",
 "age": "年龄",
 "addressname": "地址名称",
 "introduce": "介绍",
 "usertype": "普通用户:0 约达人 / 约女神:1",
 "userlevel": "VIP用户:1",
 "typeid": "用户类型id",
 "logintime": "最后登录时间",
 "logintimesatmp": "最后登录时间时间戳：毫秒",
 "actid": "约会Id",
 "actname": "约会名称",
 "dist": "距离  20公里",
 "sex": "性别 1：男  0 ：女",
 "headicon": "头像",
 "openimgurl": "打开的照片",
 "unopenimgurl": "未打开的照片",
 "imagesnum": "照片数量",
 "height": "身高",
 "weight": "体重",
 "education": "学历",
 "voicestatus": "语音认证 1是 0否",
 "videostatus": "视频认证 1是 0否",
 "createtime": "创建时间",
 "createtimesatmp": “创建时间戳”,
 "videourl": "视频图片url",
 "jobstatus": "工作认证 1是 0否",
 "jobauth": "工作审核 1是 0否",
 "ideaid": "意中人ID",
 "ideananme": "意中人名称",
 "honorlevel": "荣誉等级",
 "giftname": "礼物名称",
 "qqwxauth": "qq/wx",
 "phoneauth": "手机认证：1是 0否",
 "phone": "手机号",
 "qq": "qq",
 "wx": "微信",
 "headiconstatus": "头像认证 1 是 0否",
 "isvirtual": "不显示机器人  0 1"
 }
 */
public class HomepageUserBean {
    /**
     * Field names follow the sample keys; renaming one breaks that match.
     */
    public String userid; //用户ID
    public String nickname; //昵称
    public String age; //年龄
    public String addressname; //地址
    public String introduce; //介绍
    public String usertype; //普通用户:0 约达人 / 约女神:1
    public String userlevel; //VIP用户：1
    public String typeid; //用户类型ID
    public String logintime; //最后登录时间
    /**
     * A long, unlike most fields here. It holds milliseconds, so 1000 is one second. If never set
     * it stays 0, so test for 0 before formatting it as a date.
     */
    public long logintimesatmp; //最后登录时间
    public String actid; //约会ID
    public String actname; //约会名称
    /**
     * A distance string such as "20" meaning 20 km; parse it before sorting.
     */
    public String dist; //距离  20公里
    public String sex; // 性别 1：男  0 ：女
    public String headicon; // 头像
    /**
     * openimgurl and unopenimgurl are separate urls for the same person's photos.
     */
    public String openimgurl; // 打开的图片
    public String unopenimgurl; // 未打开的图片
    /**
     * A count held as a string; parse it before any arithmetic.
     */
    public String imagesnum; // 打开的图片数量
    public String height; // 身高
    public String weight; // 体重
    public String education; // 学历
    public String voicestatus; // 声音认证 1 是 0否
    public String videostatus; // 视频认证 1 是 0否
    public String createtime; // 创建时间
    /**
     * A long in the same form as logintimesatmp; it stays 0 when unset.
     */
    public long createtimesatmp; // 创建时间戳
    public String videourl; // 视频图片url
    public String jobstatus; // 工作认证 1是 0否
    public String jobauth; // 工作审核 1是 0否
    public String ideaid; // 意中人ID
    /**
     * Spelled as in the sample key; keep it so the name still matches.
     */
    public String ideananme; // 意中人名称
    public String honorlevel; // 荣誉等级
    public String giftname; // 礼物名称
    public String qqwxauth; // qq/wx
    public String phoneauth; // 手机认证 1 是 0否
    public String phone; // 手机号
    public String qq; // qq号
    public String wx; //微信号
    public String headiconstatus; // 头像认证 1 是 0否
    public String isvirtual; // 不显示机器人  0 1

    /**
     * The two long fields print as plain digits, and 0 when unset.
     */
    @Override
    public String toString() {
        return "HomepageUserBean [userid=" + userid + ", nickname=" + nickname + ", age=" + age
                + ", addressname=" + addressname + ", introduce=" + introduce
                + ", usertype=" + usertype + ", userlevel=" + userlevel + ", typeid=" + typeid
                + ", logintime=" + logintime + ", logintimesatmp=" + logintimesatmp + ", actid=" + actid
                + ", actname=" + actname + ", dist=" + dist
                + ", sex=" + sex + ", headicon=" + headicon + ", openimgurl=" + openimgurl
                + ", unopenimgurl=" + unopenimgurl + ", imagesnum=" + imagesnum
                + ", height=" + height + ", weight=" + weight + ", education=" + education
                + ", voicestatus=" + voicestatus + ", videostatus=" + videostatus + ", createtime=" + createtime
                + ", createtimesatmp=" + createtimesatmp + ", videourl=" + videourl
                + ", jobstatus=" + jobstatus + ", jobauth=" + jobauth + ", ideaid=" + ideaid
                + ", ideananme=" + ideananme + ", honorlevel=" + honorlevel
                + ", giftname=" + giftname + ", qqwxauth=" + qqwxauth + ", phoneauth=" + phoneauth
                + ", phone=" + phone + ", qq=" + qq + ", wx=" + wx + ", headiconstatus=" + headiconstatus
                + ", isvirtual=" + isvirtual+ "]";
    }

}
