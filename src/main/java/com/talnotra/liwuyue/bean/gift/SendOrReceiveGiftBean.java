/*
 * Records one gift transfer from fromid to toid, with the goods given, the count and the unit
 * price. It also carries display data: nickname, avatar, user type and level. Every field is a
 * String, including counts, prices and both creation-time forms, so callers must parse them before
 * doing arithmetic.
 */
package com.talnotra.liwuyue.bean.gift;

public class SendOrReceiveGiftBean {

    public String id; //val(key)
    public String fromid; //val(送礼物者id)
    public String toid; //val(收礼物者id)
    public String goodsid; // 商品id
    public String goodsname; // 商品名字
    /**
     * No total is stored, so a caller that needs one parses givenum and price and multiplies them.
     * For example, 3 at a price of 10 gives 30.
     */
    public String givenum; // 赠送数量
    public String price; // 单价
    public String goodsicon; // 商品图标
    public String nickname; // 用户昵称
    public String ideaname; // 意中人名字
    public String isgive; // 是否赠送给好友
    public String isaccept; // 是否赠送给自己
    public String headicon; // 用户头像图标
    public String usertype; // 用户类型 0普通用户 1 礼物约达人
    public String userlevel; // 用户等级 0 1vip
    public String typeid; // 用户类型
    public String createtime; // 创建时间(时间)
    public String createtimestamp; // 创建时间(时间戳)
    public String isvirtual; // 不显示机器人  0 1

    @Override
    public String toString() {
        return "SendOrReceiveGiftBean [id=" + id + ", fromid=" + fromid + ", toid=" + toid + ", goodsid=" + goodsid
                + ", goodsname=" + goodsname + ", givenum=" + givenum + ", price=" + price + ", goodsicon="
                + goodsicon + ", nickname=" + nickname + ", ideaname=" + ideaname + ", isgive=" + isgive
                + ", isaccept=" + isaccept + ", headicon=" + headicon + ", usertype=" + usertype + ", userlevel="
                + userlevel + ", typeid=" + typeid + ", createtime=" + createtime + ", createtimestamp="
                + createtimestamp+ ", isvirtual="
                + isvirtual+"]";
    }

}
