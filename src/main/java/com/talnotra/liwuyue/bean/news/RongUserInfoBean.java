package com.talnotra.liwuyue.bean.news;

/**
 * 融云即时通讯联系人信息（userTalkInfo接口）
 */
public class RongUserInfoBean {

	public String userid; // 用户id
	public String nickname; // 昵称
	public String headicon; // 头像
	/**
	 * "1" means headicon is already a full URL.
	 */
	public String isvirtual;

	@Override
	public String toString() {
		return "RongUserInfoBean [userid=" + userid + ", nickname=" + nickname + ", headicon=" + headicon
				+ ", isvirtual=" + isvirtual + "]";
	}
}
