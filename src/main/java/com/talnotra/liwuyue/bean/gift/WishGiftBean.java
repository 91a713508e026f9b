/*
 * Holds one entry of a user's gift wish list: which goods, how many are wished for, and the goods
 * name, price, icon and creation time, all as Strings.
 */
package com.talnotra.liwuyue.bean.gift;

import java.io.Serializable;

public class WishGiftBean implements Serializable{
    /**
     * Keep this fixed so that serialized wish entries still load.
     */
    private static final long serialVersionUID = 9018225475046963355L;

    public String id; // key
    public String userid; // 用户id
    public String goodsid; //商品id
    public String wishnum;
    public String goodsname;
    public String price;
    public String goodsicon;
    public String createtime;

    @Override
    public String toString() {
        return "WishGiftBean [id=" + id + ", userid=" + userid + ", goodsid=" + goodsid + ", wishnum="
                + wishnum + ", goodsname=" + goodsname + ", price=" + price + ", goodsicon=" + goodsicon
                + ", createtime=" + createtime
                + "]";
    }

}
