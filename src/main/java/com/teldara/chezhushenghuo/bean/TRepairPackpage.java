/*
 * Holds one repair package's fixed price as unparsed text, with plain accessors.
 */
package com.teldara.chezhushenghuo.bean;

/**
 * 汽车维修套餐
 */
public class TRepairPackpage {

	private String fixedPrice;

	public String getFixedPrice() {
		return fixedPrice;
	}

	public void setFixedPrice(String fixedPrice) {
		this.fixedPrice = fixedPrice;
	}
	
}
