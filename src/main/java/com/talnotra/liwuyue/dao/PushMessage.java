package com.talnotra.liwuyue.dao;

/**
 * Entity mapped to table "PUSH_MESSAGE": 推送消息 (hand-written in the form of greenDAO's generator output).
 * msgKey is the message type ("SYS" system), status "0" unread, description "red part|rest".
 */
public class PushMessage {

	private Long id;
	private String msgKey;
	private String status;
	private java.util.Date receiveTime;
	private String description;

	public PushMessage() {
	}

	public PushMessage(Long id, String msgKey, String status, java.util.Date receiveTime, String description) {
		this.id = id;
		this.msgKey = msgKey;
		this.status = status;
		this.receiveTime = receiveTime;
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public java.util.Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(java.util.Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
