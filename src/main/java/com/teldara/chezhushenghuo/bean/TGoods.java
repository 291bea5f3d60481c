/*
 * Serializable goods record with an id, a name and a TGoodSort, where only the id can be set. The
 * sort's getter is spelled gettGoodSort, and callers must use that name.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TGoods implements Serializable {

	private static final long serialVersionUID = -1707127571847136865L;
	private String goodsId;
	private String goodsName;
	private TGoodSort TGoodSort;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public TGoodSort gettGoodSort() {
		return TGoodSort;
	}
}
