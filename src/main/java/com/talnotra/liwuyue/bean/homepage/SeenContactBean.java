/*
 * Holds one record of contact details being viewed: the viewer's userid, the viewed person's
 * fromid, the update time, and an avatar, nickname and desc text.
 */
package com.talnotra.liwuyue.bean.homepage;

/**
 *查看联系方式实体类
 */

public class SeenContactBean {


    public String headicon; //头像
    public String headiconstatus; //头像认证 0是  1 否
    public String nick; //昵称
    public String userid; //浏览人ID
    public String fromid; //被查看人ID
    public String updatetime; //创建时间
    public String desc; //详情
    public String isvirtual; // 不显示机器人  0 1
    @Override
    public String toString() {
        // Prints all eight fields, and null ones appear as null.
        return "SeenContactBean [headicon=" + headicon + ", headiconstatus=" + headiconstatus + ", nick=" + nick
                + ", userid=" + userid + ", fromid=" + fromid + ", updatetime=" + updatetime+ ", desc=" + desc
                + ", isvirtual=" + isvirtual
                + "]";
    }

}
