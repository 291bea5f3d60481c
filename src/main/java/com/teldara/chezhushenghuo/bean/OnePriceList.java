/*
 * Read-only pairing of a TGoods, an amount string and a TRepairPackpage.
 */
package com.teldara.chezhushenghuo.bean;

public class OnePriceList {

	private TGoods TGoods;
	private String amount;
	private TRepairPackpage TRepairPackpage;

	public TGoods getTGoods() {
		return TGoods;
	}

	public String getAmount() {
		return amount;
	}

	public TRepairPackpage getTRepairPackpage() {
		return TRepairPackpage;
	}
}
