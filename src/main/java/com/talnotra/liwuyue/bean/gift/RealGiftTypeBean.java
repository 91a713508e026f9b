/*
 * Describes one gift category: its id, its name, and the icons used in the unselected and selected
 * states.
 */
package com.talnotra.liwuyue.bean.gift;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class RealGiftTypeBean implements Serializable {

    public String typeid; // 类别id
    public String typename; // 类别名字
    public String typeicon; // 图标
    public String typeselectedicon; // 选择图标

    @Override
    public String toString() {
        return "RealGiftTypeBean [typeid=" + typeid + ", typename=" + typename + ", typeicon=" + typeicon
                + ", typeselectedicon=" + typeselectedicon + "]";
    }

}
