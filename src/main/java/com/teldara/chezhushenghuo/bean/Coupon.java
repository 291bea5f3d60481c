/*
 * Serializable pairing of a customer and a discount ticket with the ticket id and status text; it
 * only stores and returns values.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class Coupon implements Serializable{

	private static final long serialVersionUID = -1370585894072913031L;
	private TCustomer TCustomer;
	private TDiscountTick TDiscountTick;
	private String custTickId;
	private String status;
	public TCustomer getTCustomer() {
		return TCustomer;
	}
	public void setTCustomer(TCustomer tCustomer) {
		// The bare name here refers to the field, which shares its name with its type, so this
		// line assigns the field.
		TCustomer = tCustomer;
	}
	public TDiscountTick getTDiscountTick() {
		return TDiscountTick;
	}
	public void setTDiscountTick(TDiscountTick tDiscountTick) {
		TDiscountTick = tDiscountTick;
	}
	public String getCustTickId() {
		return custTickId;
	}
	public void setCustTickId(String custTickId) {
		this.custTickId = custTickId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
