/*
 * Read-only message holder: title, body, creation time as a string, and the sending Company.
 */
package com.teldara.chezhushenghuo.bean;

public class Message {

	private String msgTitle;
	private String msgBody;
	private Company sendCom;
	private String createTime;

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public Company getSendCom() {
		return sendCom;
	}

	public String getCreateTime() {
		return createTime;
	}
}
