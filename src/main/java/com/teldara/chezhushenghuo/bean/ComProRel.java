/*
 * Serializable record linking a company to a service product. It holds a TServProduct and a
 * Company next to string values for appointment count, isAppoint, discount and normal points,
 * notes and a message. Getters and setters only pass values through.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class ComProRel implements Serializable {

	/**
	 * The fixed serial version keeps older serialized copies loadable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -4194966280845805207L;
	private String appointCount;
	private String proRelld;
	private String disPoint;
	private String isAppoint;
	private String normalPoint;
	private String notes;
	/**
	 * These fields share their types' names. The setters assign them without "this.", which works
	 * because the parameter names start in lowercase.
	 */
	private TServProduct TServProduct;
	private Company TCompany;
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Company getTCompany() {
		return TCompany;
	}

	public void setTCompany(Company tCompany) {
		TCompany = tCompany;
	}

	public TServProduct getTServProduct() {
		return TServProduct;
	}

	public void setTServProduct(TServProduct tServProduct) {
		TServProduct = tServProduct;
	}

	public String getAppointCount() {
		return appointCount;
	}

	public void setAppointCount(String appointCount) {
		this.appointCount = appointCount;
	}

	public String getDisPoint() {
		return disPoint;
	}

	public void setDisPoint(String disPoint) {
		this.disPoint = disPoint;
	}

	public String getIsAppoint() {
		return isAppoint;
	}

	public void setIsAppoint(String isAppoint) {
		this.isAppoint = isAppoint;
	}

	public String getNormalPoint() {
		return normalPoint;
	}

	public void setNormalPoint(String normalPoint) {
		this.normalPoint = normalPoint;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getProRelld() {
		return proRelld;
	}

	public void setProRelld(String proRelld) {
		this.proRelld = proRelld;
	}

}
