/*
 * Holds one comment on an activity, linking comid to activityid and to the commenting userid. It
 * also carries the author's nickname, avatar, sex and status flags.
 */
package com.talnotra.liwuyue.bean.homepage;

/**
 *评论实体类
 */

public class CommentBean {
    public String comid; //评论id
    public String content; //评论内容
    public String activityid; //活动ID
    public String userid; //评论用户ID
    public String createtime; //创建时间
    public String username; // 用户昵称
    public String headicon; // 头像
    public String headiconstatus; // 头像认证 1 是 0否
    public String status; // 审核状态
    public String sex; // 性别 1：男  0 ：女
    public String isvirtual; // 不显示机器人  0 1
    @Override
    public String toString() {
        // Lists every field in declaration order. Fields that were never assigned print as null,
        // which keeps unset values visible in the output.
        return "CommentBean [comid=" + comid + ", content=" + content + ", activityid=" + activityid + ", userid="
                + userid + ", createtime=" + createtime + ", username=" + username + ", headicon=" + headicon
                + ", headiconstatus=" + headiconstatus + ", status=" + status+ ", sex=" + sex+ ", isvirtual=" + isvirtual
                + "]";
    }
}
