/*
 * Carries one gift entry that describes a mall item (name, price, icon, sale state, sold count) or
 * a stock item (goodsid, storenum, goods name and icon). The objtype field marks an exclusive
 * stock gift with 1 and any other gift with 0.
 */
package com.talnotra.liwuyue.bean.gift;

public class MallOrStockGiftBean {

    public String id; // key
    public String name; // 礼物名称
    public String price; // 价格
    public String icon; // 图标
    public String issale; // 是否在售 0 1
    public String sellnum; // 销售数量
    public String objtype; // 是否专属库存礼物，1是，0否
    public String userid; // 礼物赠送者userid
    public String goodsid; // 商品id
    public String storenum; // 库存数量
    public String goodsname; // 商品名字
    public String goodsicon; // 商品图标

    @Override
    public String toString() {
        // Builds a one-line string of every field, in which unset fields print as null.
        return "MallStockGiftBean [id=" + id + ", name=" + name + ", price=" + price + ", icon=" + icon + ", issale="
                + issale + ", sellnum=" + sellnum + ", objtype=" + objtype + ", userid=" + userid + ", goodsid="
                + goodsid + ", storenum=" + storenum + ", goodsname=" + goodsname + ", goodsicon=" + goodsicon + "]";
    }

}
