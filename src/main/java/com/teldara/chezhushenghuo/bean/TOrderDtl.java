/*
 * Serializable order line holding a buy count and a unit price as strings, a TGoods and a
 * TAppointment. Count, price and goods have setters. The goods is read through gettGoods, and the
 * appointment is only readable.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TOrderDtl implements Serializable {

	private static final long serialVersionUID = -4509782189188840856L;
	private String buyNumber;
	private String singlePrice;
	private TGoods TGoods;
	private TAppointment TAppointment;

	public void setBuyNumber(String buyNumber) {
		this.buyNumber = buyNumber;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public void setTGoods(TGoods tGoods) {
		TGoods = tGoods;
	}

	public TGoods gettGoods() {
		return TGoods;
	}

	public TAppointment getTAppointment() {
		return TAppointment;
	}
}
