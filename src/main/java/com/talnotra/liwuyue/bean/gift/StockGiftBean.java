/*
 * Holds how many of one goods item a user has in stock (storenum), together with the goods name,
 * price and icon, and objtype set to 0 or 1.
 */
package com.talnotra.liwuyue.bean.gift;

import java.io.Serializable;

public class StockGiftBean implements Serializable{


    /**
     * Must stay unchanged so that previously serialized StockGiftBean data keeps deserializing.
     */
    public static final long serialVersionUID = 5190457547476706840L;
    public String id; // key
    public String userid; // 用户id
    public String goodsid; //商品id
    public String storenum;
    public String goodsname;
    public String price;
    public String goodsicon;
    public String objtype; // 礼物种类 0普通礼物  1 对应库存表

    @Override
    public String toString() {
        return "StockGiftBean [id=" + id + ", userid=" + userid + ", goodsid=" + goodsid + ", storenum="
                + storenum + ", goodsname=" + goodsname + ", price=" + price + ", goodsicon=" + goodsicon
                + ", objtype=" + objtype
                + "]";
    }

}
