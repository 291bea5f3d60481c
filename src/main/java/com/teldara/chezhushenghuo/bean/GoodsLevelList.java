/*
 * Holds a goods record with its amount, relation id and nested goods list, each stored and
 * returned as given.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure, and any change
 * to the members alters it.
 */
public class GoodsLevelList implements Serializable {

	private TGoods TGoods;
	private String amount;
	private String goodsRelId;
	private List<GoodsList> goodsList;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public TGoods getTGoods() {
		return TGoods;
	}
	public void setTGoods(TGoods tGoods) {
		TGoods = tGoods;
	}
	public String getGoodsRelId() {
		return goodsRelId;
	}
	public void setGoodsRelId(String goodsRelId) {
		this.goodsRelId = goodsRelId;
	}
	public List<GoodsList> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<GoodsList> goodsList) {
		this.goodsList = goodsList;
	}
	
	
}
