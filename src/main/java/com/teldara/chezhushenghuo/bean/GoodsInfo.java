/*
 * Serializable goods holder whose name and sort name can only be written; the class has no
 * getters.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 6476183042664835525L;
	private String goodsName;
	private String sortName;

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
