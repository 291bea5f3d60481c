/*
 * Serializable record of one service comment. It holds the comment's id, note, date and level, the
 * company, car and service product ids, and the begin and end dates. It also carries nested TCar
 * and TServProduct objects. Every accessor simply stores or returns its field.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * The fixed serial version keeps older serialized copies loadable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1611935387144094867L;
	/**
	 * Begin, end and comment dates are kept as strings, so comparing or ordering them needs
	 * parsing first.
	 */
	private String beginDate;
	private String carId;
	private String commentDate;
	private String commentId;
	private String commentNote;
	private String companyId;
	private String endDate;
	private String servLevel;
	private String servProductId;
	private String servType;
	/**
	 * The nested car and service product objects sit beside the flat carId and servProductId
	 * fields, and nothing keeps the ids and the objects in step.
	 */
	private TCar TCar;
	private TServProduct TServProduct;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentNote() {
		return commentNote;
	}

	public void setCommentNote(String commentNote) {
		this.commentNote = commentNote;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getServLevel() {
		return servLevel;
	}

	public void setServLevel(String servLevel) {
		this.servLevel = servLevel;
	}

	public String getServProductId() {
		return servProductId;
	}

	public void setServProductId(String servProductId) {
		this.servProductId = servProductId;
	}

	public String getServType() {
		return servType;
	}

	public void setServType(String servType) {
		this.servType = servType;
	}

	public TCar getTCar() {
		return TCar;
	}

	public void setTCar(TCar tCar) {
		TCar = tCar;
	}

	public TServProduct getTServProduct() {
		return TServProduct;
	}

	public void setTServProduct(TServProduct tServProduct) {
		TServProduct = tServProduct;
	}

}
