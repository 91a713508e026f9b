package com.talnotra.liwuyue.bean.account;

/**
 * 用户实体
 *
 */

public class UserTypeBean {

	/**
	 * Every value is a string, so compare type, sex and level with equals.
	 */
	public String id ; // key
	public String type ; // 0普通用户    1礼物约达人
	public String sex ; // 1男  0女
	public String level ; // 1vip

	@Override
	public String toString() {
		return "UserTypeBean [id=" + id + ", type=" + type + ", sex=" + sex + ", level=" + level + "]";
	}

}
