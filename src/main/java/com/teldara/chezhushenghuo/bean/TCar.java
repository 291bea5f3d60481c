/*
 * Serializable car record of twenty-three String fields plus a TCustomer reference, kept as plain
 * values with no logic. Several facts appear twice in different forms, and none is derived from
 * another: each setter writes only its own field.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TCar implements Serializable {

	private static final long serialVersionUID = -783296010646511577L;
	/**
	 * carType and carTypeName, certType and certTypeName, and carBrand and brandName are stored
	 * separately; setting one leaves its partner unchanged, so the producer must fill both when
	 * readers expect both.
	 */
	private String carStyle;
	private String carTypeName;
	/**
	 * Both prices are text, so any comparison or arithmetic needs parsing and a null check.
	 */
	private String memberPrice;
	private String normalPrice;
	/**
	 * beginDate and endDate are unvalidated text; nothing here checks that the end comes after the
	 * start.
	 */
	private String beginDate;
	private String brandName;
	private String certTypeName;
	/**
	 * custName and mobilePhone are held beside TCustomer as separate fields and are not read from
	 * it.
	 */
	private String custName;
	private String endDate;
	private String mobilePhone;
	private String carBrand;
	private String carCol;
	private String carEng;
	private String carFrame;
	private String carId;
	private String carNature;
	private String carType;
	private String certType;
	/**
	 * liseno1 to liseno3 and lisenseNo are four independent fields; nothing here joins the parts
	 * into lisenseNo or splits it back, so each must be set on its own.
	 */
	private String liseno1;
	private String liseno2;
	private String liseno3;
	private String lisenseNo;
	/**
	 * regDate is text in whatever format the producer supplies.
	 */
	private String regDate;
	private TCustomer TCustomer;

	public String getCarStyle() {
		return carStyle;
	}

	public void setCarStyle(String carStyle) {
		this.carStyle = carStyle;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getNormalPrice() {
		return normalPrice;
	}

	public void setNormalPrice(String normalPrice) {
		this.normalPrice = normalPrice;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCertTypeName() {
		return certTypeName;
	}

	public void setCertTypeName(String certTypeName) {
		this.certTypeName = certTypeName;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarCol() {
		return carCol;
	}

	public void setCarCol(String carCol) {
		this.carCol = carCol;
	}

	public String getCarEng() {
		return carEng;
	}

	public void setCarEng(String carEng) {
		this.carEng = carEng;
	}

	public String getCarFrame() {
		return carFrame;
	}

	public void setCarFrame(String carFrame) {
		this.carFrame = carFrame;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarNature() {
		return carNature;
	}

	public void setCarNature(String carNature) {
		this.carNature = carNature;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getLiseno1() {
		return liseno1;
	}

	public void setLiseno1(String liseno1) {
		this.liseno1 = liseno1;
	}

	public String getLiseno2() {
		return liseno2;
	}

	public void setLiseno2(String liseno2) {
		this.liseno2 = liseno2;
	}

	public String getLiseno3() {
		return liseno3;
	}

	public void setLiseno3(String liseno3) {
		this.liseno3 = liseno3;
	}

	public String getLisenseNo() {
		return lisenseNo;
	}

	public void setLisenseNo(String lisenseNo) {
		this.lisenseNo = lisenseNo;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public TCustomer getTCustomer() {
		return TCustomer;
	}

	/**
	 * The bare name assigns the field, which shares its name with the TCustomer type; the stored
	 * reference is the caller's own object, not a copy.
	 */
	public void setTCustomer(TCustomer tCustomer) {
		TCustomer = tCustomer;
	}

}
