/*
 * Holds one mall gift as seven public String fields, including price and sold count. It is
 * Serializable, so instances can be written out and read back as objects.
 */
package com.talnotra.liwuyue.bean.mall;

import java.io.Serializable;

/**
 * 商城礼物
 */
public class MallGiftBean implements Serializable{

	/**
	 * The fixed value keeps the serialized form's identity stable, so the class body can change
	 * without breaking that check.
	 */
	private static final long	serialVersionUID	= 7428302053015890405L;
	/** id **/
	public String	id;
	/** 名称 **/
	public String	name;
	/** 价格 **/
	public String	price;
	/** 图标 **/
	public String	icon;
	/** 是否有效 **/
	public String	issale;
	/** 售出数量 **/
	public String	sellnum;
	/** 礼物类型 **/
	public String	objtype;

	@Override
	public String toString() {
		return "MallGiftBean [id=" + id + ", name=" + name + ", price=" + price + ", icon=" + icon + ", issale=" + issale + ", sellnum=" + sellnum + ", objtype=" + objtype + "]";
	}
	
	
}
