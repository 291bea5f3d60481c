/*
 * Serializable customer record. customerId can only be read, customerName and sex can be read and
 * changed, and mobilePhone has no accessor in the class.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TCustomer implements Serializable {

	/**
	 * Fixed serialization id; changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 6242783048281157064L;
	private String customerId;
	private String customerName;
	private String sex;
	private String mobilePhone;

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
