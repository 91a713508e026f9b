/*
 * Holds one video verification entry: video and cover paths, a creation timestamp and a status
 * code, all as public Strings.
 */
package com.talnotra.liwuyue.bean.my;

/**
 * 视频认证
 */
public class VideoAuthenBean {

	public String	userid;
	public String	videoid;
	public String	vediopath;
	public String	imagepath;
	/**
	 * The timestamp stays a String, so ordering entries by time needs a parse.
	 */
	public String	createtimestamp;
	public String	vedioicon;
	/**
	 * ("0"：未认证	| "1"：认证中	| "2"：认证 | "3"：不通过)
	 */
	public String	videostatus;
	
	@Override
	public String toString() {
		// Lists all seven fields, with null for unset ones.
		return "VideoAuthenBean [userid=" + userid + ", videoid=" + videoid + ", vediopath=" + vediopath + ", imagepath=" + imagepath + ", createtimestamp=" + createtimestamp + ", vedioicon=" + vedioicon + ", videostatus=" + videostatus + "]";
	}
	
	
	
}
