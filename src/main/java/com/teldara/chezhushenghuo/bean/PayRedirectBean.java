/*
 * Carries an int operation flag plus order, buyer account, amount and ticket identifiers, each
 * stored exactly as set.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class PayRedirectBean implements Serializable {
	/**
	 * Being a primitive int, operFlag reads 0 when never set, unlike the String fields, which read
	 * null.
	 */
	private int operFlag;//操作标志
	private String appointId;//订单id
	private String customerId;//買家賬戶id
	/**
	 * The amount is text in whatever format the caller passes; the underscore in the accessor
	 * names yields the bean property total_fee.
	 */
	private String total_fee;//支付金額
	private String tkId;//抵扣券
	private static final long serialVersionUID = -9021931020614736016L;
	public int getOperFlag() {
		return operFlag;
	}
	public void setOperFlag(int operFlag) {
		this.operFlag = operFlag;
	}
	public String getAppointId() {
		return appointId;
	}
	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getTkId() {
		return tkId;
	}
	public void setTkId(String tkId) {
		this.tkId = tkId;
	}
	
	

	
}
