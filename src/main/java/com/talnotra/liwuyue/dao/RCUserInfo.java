/*
 * Plain entity holding a cached contact: a nullable Long id, user id, name, portrait URI, status
 * and insert time. The no-argument constructor creates an empty object to fill through setters.
 * The full constructor sets every field at once in declaration order.
 */
package com.talnotra.liwuyue.dao;

/**
 * Entity mapped to table "RCUSER_INFO": 融云联系人信息缓存 (hand-written in the form of greenDAO's generator
 * output).
 */
public class RCUserInfo {

	private Long id;
	private String userId;
	private String userName;
	private String portraitUri;
	private String status;
	private java.util.Date insertTime;

	public RCUserInfo() {
	}

	/**
	 * Takes all six fields in declaration order; a null id leaves the key unset and insertTime may
	 * be null.
	 */
	public RCUserInfo(Long id, String userId, String userName, String portraitUri, String status,
			java.util.Date insertTime) {
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.portraitUri = portraitUri;
		this.status = status;
		this.insertTime = insertTime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public java.util.Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(java.util.Date insertTime) {
		this.insertTime = insertTime;
	}
}
