/*
 * Holds a user's publishing allowance as four public String counters. toString lists all four and
 * shows null for unset ones.
 */
package com.talnotra.liwuyue.bean.mall;

/** 
 * 行为发布可允许 发布数量
 */
public class AllowReleaseNumBean {

	/**
	 * 每日可以发布行为数量（动态数量）
	 */
	public String	actpubnum;
	public String	userid;
	/** 
	 *剩余未发布的 数量（动态数量）
	 */
	public String	isperday;
	public String	useractnum;
	
	
	@Override
	public String toString() {
		return "AllowReleaseNumBean [actpubnum=" + actpubnum + ", userid=" + userid + ", isperday=" + isperday + ", useractnum=" + useractnum + "]";
	}
	
	
}
