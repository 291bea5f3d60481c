/*
 * Serializable comment entry tied to an appointment: date, level, note text and up to five image
 * names. The fields are declared alphabetically, while the accessors follow the ordinal order from
 * First to Five. Each slot is independent, so an unused slot simply stays null.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class RepairCommentList implements Serializable {

	private TAppointment TAppointment;
	private String commentDate;
	/**
	 * commentLevel is text, and nothing here checks its range.
	 */
	private String commentLevel;
	private String commentNote;
	private String imageNameFirst;
	private String imageNameFive;
	private String imageNameFour;
	private String imageNameSecond;
	private String imageNameThree;

	/**
	 * The fully qualified name refers to the same-package class that the field is typed with.
	 */
	public com.teldara.chezhushenghuo.bean.TAppointment getTAppointment() {
		return TAppointment;
	}

	public void setTAppointment(
			com.teldara.chezhushenghuo.bean.TAppointment tAppointment) {
		TAppointment = tAppointment;
	}

	public String getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(String commentLevel) {
		this.commentLevel = commentLevel;
	}

	public String getCommentNote() {
		return commentNote;
	}

	public void setCommentNote(String commentNote) {
		this.commentNote = commentNote;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getImageNameFirst() {
		return imageNameFirst;
	}

	/**
	 * The image slots are not packed: setting the third leaves the first two null, so readers
	 * should check each slot rather than stop at the first null.
	 */
	public void setImageNameFirst(String imageNameFirst) {
		this.imageNameFirst = imageNameFirst;
	}

	public String getImageNameSecond() {
		return imageNameSecond;
	}

	public void setImageNameSecond(String imageNameSecond) {
		this.imageNameSecond = imageNameSecond;
	}

	public String getImageNameThree() {
		return imageNameThree;
	}

	public void setImageNameThree(String imageNameThree) {
		this.imageNameThree = imageNameThree;
	}

	public String getImageNameFour() {
		return imageNameFour;
	}

	public void setImageNameFour(String imageNameFour) {
		this.imageNameFour = imageNameFour;
	}

	public String getImageNameFive() {
		return imageNameFive;
	}

	public void setImageNameFive(String imageNameFive) {
		this.imageNameFive = imageNameFive;
	}

}
