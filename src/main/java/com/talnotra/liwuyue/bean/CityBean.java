package com.talnotra.liwuyue.bean;

/**
 * 城市（getPlace接口的citylist）
 */
public class CityBean {

	private String cityid; // 城市id
	private String city; // 城市名
	private String provinceid; // 所属省份id

	/**
	 * WheelUtil builds the filter's "不限" entry with (province id, "不限", province name).
	 */
	public CityBean(String cityid, String city, String provinceid) {
		this.cityid = cityid;
		this.city = city;
		this.provinceid = provinceid;
	}

	public String getCityid() {
		return cityid;
	}

	public String getCity() {
		return city;
	}

	public String getProvinceid() {
		return provinceid;
	}

	@Override
	public String toString() {
		return "CityBean [cityid=" + cityid + ", city=" + city + ", provinceid=" + provinceid + "]";
	}
}
