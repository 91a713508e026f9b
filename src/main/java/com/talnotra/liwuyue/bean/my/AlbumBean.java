package com.talnotra.liwuyue.bean.my;

/**
 * 照片
 */
public class AlbumBean {

	public String	userid; //用户 ID
	public String	url;//图片地址
	public String	imagesize;//图片大小
	public String	imagedesc;//图片描述
	/**
	 * isopen holds the flag as a string, so compare it with equals against "0" or "1", never with
	 * ==.
	 */
	public String	isopen;//是否公开 ("0"：不公开 ;"1"：公开)
	public String	imgid; //图片 id	
	public String	status;
	

	@Override
	public String toString() {
		return "AlbumBean [userid=" + userid + ", url=" + url + ", imagesize=" + imagesize + ", imagedesc=" + imagedesc + ", isopen=" + isopen + ", imgid=" + imgid + ", status=" + status + "]";
	}

	
	
}
