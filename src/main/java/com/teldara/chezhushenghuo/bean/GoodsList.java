/*
 * Read-only holder of a goods id, a name, a sale price as a string, and its TGoodSort.
 */
package com.teldara.chezhushenghuo.bean;

public class GoodsList {

	private String goodsId;
	private String goodsName;
	private String salePrice;
	private TGoodSort TGoodSort;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public TGoodSort getTGoodSort() {
		return TGoodSort;
	}
}
