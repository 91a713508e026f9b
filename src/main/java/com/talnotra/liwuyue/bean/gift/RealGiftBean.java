/*
 * Holds one real gift's id, nickname, name and icon in public String fields, and toString prints
 * all four.
 */
package com.talnotra.liwuyue.bean.gift;

public class RealGiftBean {

    public String id; //(key)
    public String nickname; // 昵称
    public String name; // 名字
    public String icon; // 图片

    @Override
    public String toString() {
        return "RealGiftBean [id=" + id + ", nickname=" + nickname + ", name=" + name + ", icon=" + icon + "]";
    }

}
