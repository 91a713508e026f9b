package com.talnotra.liwuyue.bean.homepage;

/**
 * 活动详情实体类
 */

/**
 * sample
 * "actid": "活动ID",
 "username": "昵称",
 "actname": "活动名称",
 "acttimesatmp": "活动时间戳",
 "timetype": "约会时间类型, 0 午餐 1 下午茶 2 晚餐 3 晚间活动",
 "activitytime": "活动时间 yyyy-MM-dd HH:mm:ss",
 "createtime": "创建时间 yyyy-MM-dd HH:mm:ss",
 "createtimesatmp": "创建时间时间戳",
 "place": "地点ID",
 "placename": "地点名称",
 "headicon": "头像",
 "dist": "用户距离约会地点的距离,如:20",
 "content": "介绍",
 "giftname": "意中人名字",
 "ideaname": "意中人描述",
 "usertype": "0 普通用户  1 约达人 / 约女神",
 "userlevel": "0 非 VIP 1 VIP用户",
 "typeid": "用户类型ID",
 "voicestatus": "语音认证0 1",
 "videostatus": "视频认证 0 1",

 "goodnum": "约战支付礼物数量",
 "goodname": "约战支付礼物名称",
 "goodprice": "约战支付礼物单价",
 "goodtotalprice": "约战支付礼物总价格",
 "goodicon": "约战支付礼物图标地址",
 "previewnum": "预览人次",
 "praisenum": "点赞数量",
 "commentnum": "评论数量",
 "age": "年龄",
 "height": "身高",
 "weight": "体重",
 "headiconstatus": "头像认证 1 是 0否",
 "isvirtual": "不显示机器人  0 1"
 */
public class DateInfoBean {
    /**
     * Field names match the sample keys one to one; renaming a field breaks that match.
     */
    public String actid;
    public String username;
    public String actname;
    /**
     * Spelled as in the sample key; keep the spelling.
     */
    public String acttimesatmp;
    public String timetype;
    public String activitytime;
    public String createtime;
    public String createtimesatmp;
    public String place;
    public String placename;
    public String headicon;
    /**
     * A distance string such as "20"; parse before comparing or sorting.
     */
    public String dist;
    public String content;
    public String giftname;
    public String ideaname;
    public String usertype;
    public String userlevel;
    public String typeid;
    public String voicestatus;
    public String videostatus;

    /**
     * goodnum, goodprice and goodtotalprice are all strings.
     */
    public String goodnum;
    public String goodname;
    public String goodprice;
    /**
     * Arrives as its own value, not computed here; for 3 gifts at 10 each it reads 30.
     */
    public String goodtotalprice;
    public String goodicon;
    public String previewnum;
    public String praisenum;
    public String commentnum;

    public String age;
    public String height;
    public String weight;
    public String headiconstatus;
    /**
     * Both here and in other beans this is a "0" or "1" string.
     */
    public String isvirtual;

    /**
     * Lists each field by hand; new fields must be added here too.
     */
    @Override
    public String toString() {
        return "DateInfoBean [actid=" + actid + ", username=" + username + ", actname=" + actname + ", acttimesatmp="
                + acttimesatmp + ", timetype=" + timetype + ", activitytime=" + activitytime + ", createtime="
                + createtime + ", createtimesatmp=" + createtimesatmp + ", place=" + place
                + ", placename=" + placename + ", headicon=" + headicon
                + ", dist=" + dist + ", content=" + content + ", giftname=" + giftname + ", ideaname=" + ideaname
                + ", usertype=" + usertype + ", userlevel=" + userlevel + ", typeid=" + typeid
                + ", voicestatus=" + voicestatus + ", videostatus=" + videostatus
                + ", goodnum=" + goodnum + ", goodname=" + goodname + ", goodprice=" + goodprice
                + ", goodtotalprice=" + goodtotalprice + ", goodicon=" + goodicon + ", previewnum=" + previewnum
                + ", praisenum=" + praisenum + ", commentnum=" + commentnum
                + ", age=" + age + ", height=" + height
                + ", weight=" + weight + ", headiconstatus=" + headiconstatus+ ", isvirtual=" + isvirtual + "]";
    }

}
