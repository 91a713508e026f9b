/*
 * Holds one who-viewed-me entry: the viewer's userid, the viewed person's fromid, the view count
 * in previewnum and updatetime, with an avatar and nickname for display.
 */
package com.talnotra.liwuyue.bean.homepage;

/**
 *谁看我实体类
 */

public class SeenMeBean {
    public String headicon; //头像
    public String headiconstatus; //头像认证 0是  1 否
    public String nick; //昵称
    public String userid; //浏览人ID
    public String fromid; //被查看人ID
    public String previewnum; //被查看次数
    public String updatetime; //创建时间
    public String isvirtual; // 不显示机器人  0 1

    @Override
    public String toString() {
        // Joins all eight fields into one string, with null fields shown as null.
        return "SeenMeBean [headicon=" + headicon + ", headiconstatus=" + headiconstatus + ", nick=" + nick
                + ", userid=" + userid + ", fromid=" + fromid + ", previewnum=" + previewnum
                 + ", updatetime=" + updatetime
                + ", isvirtual=" + isvirtual
                + "]";
    }

}
