/*
 * Serializable set of payment values: a number, two point amounts and an appointment id, all
 * Strings held without validation.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class PayOrder implements Serializable {
	private String sNumber;
	private String integPoint;
	private String payPoint;
	private String appointId;
	private static final long serialVersionUID = 4440322447534550913L;
	/**
	 * With a lowercase letter right after get, JavaBeans introspection reports the property as
	 * sNumber, so renaming these accessors changes that property name.
	 */
	public String getsNumber() {
		return sNumber;
	}
	public void setsNumber(String sNumber) {
		this.sNumber = sNumber;
	}
	public String getIntegPoint() {
		return integPoint;
	}
	public void setIntegPoint(String integPoint) {
		this.integPoint = integPoint;
	}
	public String getPayPoint() {
		return payPoint;
	}
	public void setPayPoint(String payPoint) {
		this.payPoint = payPoint;
	}
	public String getAppointId() {
		return appointId;
	}
	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}
	
	
}
