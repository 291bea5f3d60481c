/*
 * Holds only a commentId string, readable through its getter.
 */
package com.teldara.chezhushenghuo.bean;

public class RepairComment {

	private String commentId;

	public String getCommentId() {
		return commentId;
	}
}
