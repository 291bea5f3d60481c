/*
 * Serializable description of one service item: fee, flow URL, car type, points, notes, product
 * id, name and type, all Strings with no parsing or validation.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class ServItemList implements Serializable{

	private static final long serialVersionUID = -7537491212343739568L;
	/**
	 * servFee, consumePoint and zbPoints hold numbers as text; callers must parse them and handle
	 * null, since a fresh instance has every field null.
	 */
	private String servFee;
	/**
	 * The URL is stored as given, and nothing here checks its format.
	 */
	private String servFlowUrl;
	private String carType;
	private String consumePoint;
	private String notes;
	/**
	 * servProductId and servProductName are independent, so setting the id does not look up or
	 * fill in the name.
	 */
	private String servProductId;
	private String servProductName;
	private String servType;
	private String zbPoints;
	public String getServFlowUrl() {
		return servFlowUrl;
	}
	public void setServFlowUrl(String servFlowUrl) {
		this.servFlowUrl = servFlowUrl;
	}
	public String getServFee() {
		return servFee;
	}
	public void setServFee(String servFee) {
		this.servFee = servFee;
	}
	
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getConsumePoint() {
		return consumePoint;
	}
	public void setConsumePoint(String consumePoint) {
		this.consumePoint = consumePoint;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getServProductId() {
		return servProductId;
	}
	public void setServProductId(String servProductId) {
		this.servProductId = servProductId;
	}
	public String getServProductName() {
		return servProductName;
	}
	public void setServProductName(String servProductName) {
		this.servProductName = servProductName;
	}
	public String getServType() {
		return servType;
	}
	public void setServType(String servType) {
		this.servType = servType;
	}
	public String getZbPoints() {
		return zbPoints;
	}
	public void setZbPoints(String zbPoints) {
		this.zbPoints = zbPoints;
	}
	
}
