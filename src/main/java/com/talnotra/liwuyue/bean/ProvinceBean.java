/*
 * Holds a province's id, name and city list. With no setters or constructor arguments, fields stay
 * null unless filled directly, and getCitylist returns the held list itself.
 */
package com.talnotra.liwuyue.bean;

import java.util.ArrayList;

/**
 * 省份（getPlace接口）
 */
public class ProvinceBean {

	private String provinceid; // 省份id
	private String province; // 省份名
	private ArrayList<CityBean> citylist; // 城市列表

	public String getProvinceid() {
		return provinceid;
	}

	public String getProvince() {
		return province;
	}

	public ArrayList<CityBean> getCitylist() {
		return citylist;
	}

	@Override
	public String toString() {
		return "ProvinceBean [provinceid=" + provinceid + ", province=" + province + ", citylist=" + citylist + "]";
	}
}
