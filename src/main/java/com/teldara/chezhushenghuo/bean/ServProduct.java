/*
 * Serializable trio of service product name, notes and fee text, stored and returned as set.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class ServProduct implements Serializable {

	private String notes;
	private String servFee;
	private String servProductName;
	
	
	public String getServProductName() {
		return servProductName;
	}

	public void setServProductName(String servProductName) {
		this.servProductName = servProductName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getServFee() {
		return servFee;
	}

	/**
	 * The parameter is spelled serveFee but writes the servFee field, so the bean property stays
	 * servFee.
	 */
	public void setServFee(String serveFee) {
		this.servFee = serveFee;
	}

}
