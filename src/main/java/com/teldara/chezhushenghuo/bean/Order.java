/*
 * Serializable order record that mixes flat text fields with nested car, company and service
 * product objects and a list of order detail rows. Each value is kept exactly as set, with no
 * parsing, defaults or cross-field checks.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	private static final long serialVersionUID = -7184822492343620692L;
	private String status;
	private String appointDate;
	private String appointId;
	/**
	 * consumePoints and consumePoint below are two distinct fields with their own accessors;
	 * writing one never updates the other, so readers must use the one the producer filled.
	 */
	private String consumePoints;
	private String appointServTime;
	/**
	 * brandName, certName and styleName are stored apart from the TCar object, so they can differ
	 * from what that car holds.
	 */
	private String brandName;
	private String certName;
	private String styleName;
	/**
	 * The list is stored and returned by reference; changes made through getOrderList show up in
	 * this order.
	 */
	private List<TOrderDtl> orderList;
	private String consumePoint;
	private String consumeDate;
	private String memberPoints;
	/**
	 * distance and memberPoints are text, so numeric use needs parsing and a null check first.
	 */
	private String distance;
	/**
	 * Fields named like their types are still fields: the setters assign them by the bare name
	 * because Java prefers the variable over the type in an expression.
	 */
	private TCar TCar;
	private Company TCompany;
	private TServProduct TServProduct;
	
	public String getAppointServTime() {
		return appointServTime;
	}
	public void setAppointServTime(String appointServTime) {
		this.appointServTime = appointServTime;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getCertName() {
		return certName;
	}
	public void setCertName(String certName) {
		this.certName = certName;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	public List<TOrderDtl> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<TOrderDtl> orderList) {
		this.orderList = orderList;
	}
	public String getConsumePoint() {
		return consumePoint;
	}
	public void setConsumePoint(String consumePoint) {
		this.consumePoint = consumePoint;
	}
	public String getConsumeDate() {
		return consumeDate;
	}
	public void setConsumeDate(String consumeDate) {
		this.consumeDate = consumeDate;
	}
	public String getMemberPoints() {
		return memberPoints;
	}
	public void setMemberPoints(String memberPoints) {
		this.memberPoints = memberPoints;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public TCar getTCar() {
		return TCar;
	}
	public void setTCar(TCar tCar) {
		TCar = tCar;
	}
	public Company getTCompany() {
		return TCompany;
	}
	public void setTCompany(Company tCompany) {
		TCompany = tCompany;
	}
	public TServProduct getTServProduct() {
		return TServProduct;
	}
	public void setTServProduct(TServProduct tServProduct) {
		TServProduct = tServProduct;
	}
	public String getAppointDate() {
		return appointDate;
	}
	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}
	public String getAppointId() {
		return appointId;
	}
	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}
	public String getConsumePoints() {
		return consumePoints;
	}
	public void setConsumePoints(String consumePoints) {
		this.consumePoints = consumePoints;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
