/*
 * Serializable shop record with getters only, filled by Gson from the server's shop list on the
 * home map. latItude and longItude are strings that callers parse as doubles. Field names must
 * match the JSON keys for Gson to fill them.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class Company implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 7755963473068647080L;
	private String companyId;
	private String companyName;
	private String address;
	private String imageName;
	private String note;
	private String latItude;
	private String longItude;
	private String shortName;
	private String serveLevel;
	private String priceNow;
	private String hasAppoint;

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getAddress() {
		return address;
	}

	public String getImageName() {
		return imageName;
	}

	public String getNote() {
		return note;
	}

	public String getLatItude() {
		return latItude;
	}

	public String getLongItude() {
		return longItude;
	}

	public String getShortName() {
		return shortName;
	}

	public String getServeLevel() {
		return serveLevel;
	}

	public String getPriceNow() {
		return priceNow;
	}

	public String getHasAppoint() {
		return hasAppoint;
	}
}
