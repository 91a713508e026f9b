package com.talnotra.liwuyue.bean.homepage;

/**
 * 活动实体类
 */
public class DateBean {
    public String actid; //活动ID
    public String username; //用户姓名
    public String actname; //活动名称
    /**
     * The spelling matches the key in the date data, so keep it as is when renaming.
     */
    public String acttimesatmp; //活动时间戳  非显示
    public String timetype; //约会时间
    public String activitytime; //活动时间
    public String createtime; //创建时间 非显示 字符串
    public String createtimesatmp; //创建时间     非显示 时间戳
    public String place; // 地点类型
    public String placename; // 地点名字
    public String headicon; //头像url
    /**
     * Status runs beyond 0 to 3: 9 marks an expired date, so checks must handle it too.
     */
    public String status; //状态 0 未通过  1 通过  2 约会成功 3 约会失败  9 过期状态
    public String headiconstatus; // 用户头像认证 0 1
    public String userlevel; // 用户等级 0 1vip
    public String typeid; // 用户类型id
    /**
     * When "1", goodname and goodicon carry the gift used for the date payment.
     */
    public String isgoods; // 是否约战支付 0不是  1是
    public String goodname; // 礼物名字
    public String goodicon; // 礼物图片
    public String previewnum; // 浏览数
    public String praisenum; // 点赞数
    public String commentnum; // 评论数
    /**
     * Kilometres as a string, e.g. "0.5" is 500 metres; parse before comparing distances.
     */
    public String dist; // 距离 单位 公里  0.5公里
    public String usertype; // 用户类别 0普通用户 1约达人/约女神
    public String giftname; // 意中人名字  useridx 收
    public String desc; // 意中人个人描述  useridx 收
    public String age; // 年纪
    public String height; // 身高
    public String weight; // 体重
    public String comuserid; // 评论者userid
    public String isvirtual; // 不显示机器人  0 1

    @Override
    public String toString() {
        return "DateBean [actid=" + actid + ", username=" + username + ", actname=" + actname + ", acttimesatmp="
                + acttimesatmp + ", timetype=" + timetype + ", activitytime=" + activitytime + ", createtime="
                + createtime + ", createtimesatmp=" + createtimesatmp + ", place=" + place
                + ", placename=" + placename + ", headicon=" + headicon
                + ", status=" + status + ", headiconstatus=" + headiconstatus + ", userlevel=" + userlevel
                + ", typeid=" + typeid + ", isgoods=" + isgoods
                + ", goodname=" + goodname + ", goodicon=" + goodicon + ", previewnum=" + previewnum + ", praisenum="
                + praisenum + ", commentnum=" + commentnum + ", dist=" + dist + ", usertype=" + usertype
                + ", giftname=" + giftname + ", desc=" + desc + ", age=" + age + ", height=" + height
                + ", weight=" + weight + ", comuserid=" + comuserid + ", isvirtual=" + isvirtual + "]";
    }



}
