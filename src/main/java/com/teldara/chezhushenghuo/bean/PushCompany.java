/*
 * Pairs a Company with a status string; only the status can be changed afterwards.
 */
package com.teldara.chezhushenghuo.bean;

public class PushCompany {

	private String status;
	private Company tcompany;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Company getTcompany() {
		return tcompany;
	}
}
