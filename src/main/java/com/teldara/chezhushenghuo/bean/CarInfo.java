/*
 * Serializable bag of values describing a service booking for one car. It holds the service
 * product and fees, the place with county and street ids, an appointment date plus separate day
 * and hour, discount values, car details, and two goods lists. No method computes or checks
 * anything, so the fees stay whatever the caller set, and prices must be parsed before any
 * arithmetic. No serialVersionUID is declared, so the runtime derives one from the class shape,
 * and changing the fields stops older serialized copies from loading.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 这是车子的详细类
 * 
 */
public class CarInfo implements Serializable {

	private String servProductId;// 服务id
	private String servAddress; // 服务地点
	private String carid;// 车子id
	/**
	 * Stored as text like the other amounts. Nothing here keeps it equal to servFee plus
	 * goodsPrice or carBeautyFee.
	 */
	private String totalFee;// 总价
	private String customerId;// 用户code
	/**
	 * Set separately from countyName; the bean does not keep the id and the name consistent.
	 */
	private String countyId;
	private String countyName;

	private String streetId;
	private String mrtype;
	private String repairId;
	private String servFee;
	private String servdetailAddress;
	/**
	 * Kept apart from the day and hour fields declared further down, so setting one does not
	 * update the others.
	 */
	private String appointDate;
	private String reType;

	public String getReType() {
		return reType;
	}

	public void setReType(String reType) {
		this.reType = reType;
	}

	public String getMrtype() {
		return mrtype;
	}

	public void setMrtype(String mrtype) {
		this.mrtype = mrtype;
	}

	public String getStreetId() {
		return streetId;
	}

	public void setStreetId(String streetId) {
		this.streetId = streetId;
	}

	public String getRepairId() {
		return repairId;
	}

	public void setRepairId(String repairId) {
		this.repairId = repairId;
	}

	public String getServdetailAddress() {
		return servdetailAddress;
	}

	public void setServdetailAddress(String servdetailAddress) {
		this.servdetailAddress = servdetailAddress;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	private String day;
	private String hour;

	public String getCarBeautyFee() {
		return carBeautyFee;
	}

	public void setCarBeautyFee(String carBeautyFee) {
		this.carBeautyFee = carBeautyFee;
	}

	private String carBeautyFee;

	/**
	 * Boxed Boolean, so it is null until set, and unboxing it to a boolean in that state throws
	 * NullPointerException.
	 */
	private Boolean carBeauty;

	public Boolean getCarBeauty() {
		return carBeauty;
	}

	public void setCarBeauty(Boolean carBeauty) {
		this.carBeauty = carBeauty;
	}

	private String showPrice;

	public String getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}

	private String disType;

	public String getDisType() {
		return disType;
	}

	public void setDisType(String disType) {
		this.disType = disType;
	}

	private String disPoints;

	public String getDisPoints() {
		return disPoints;
	}

	public void setDisPoints(String disPoints) {
		this.disPoints = disPoints;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String carBrand;

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	private String certType;

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	private String carStyle;

	public String getCarStyle() {
		return carStyle;
	}

	public void setCarStyle(String carStyle) {
		this.carStyle = carStyle;
	}

	/**
	 * Nested object: serializing a CarInfo while this is non-null requires the Ctb it holds to be
	 * Serializable as well.
	 */
	private Ctb ctb;

	public Ctb getCtb() {
		return ctb;
	}

	public void setCtb(Ctb ctb) {
		this.ctb = ctb;
	}

	private String isOnePrice;

	public String getIsOnePrice() {
		return isOnePrice;
	}

	public void setIsOnePrice(String isOnePrice) {
		this.isOnePrice = isOnePrice;
	}

	/**
	 * Holds GoodsInfo items, unlike goodInfos below, which holds TOrderDtl items; the two names
	 * differ by one letter.
	 */
	private List<GoodsInfo> goodsInfos;

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to the list show up in
	 * this bean.
	 */
	public List<GoodsInfo> getGoodsInfos() {
		return goodsInfos;
	}

	public void setGoodsInfos(List<GoodsInfo> goodsInfos) {
		this.goodsInfos = goodsInfos;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	private String carName;

	private String threeCarTypeId;

	public String getThreeCarTypeId() {
		return threeCarTypeId;
	}

	public void setThreeCarTypeId(String threeCarTypeId) {
		this.threeCarTypeId = threeCarTypeId;
	}

	private String carNum;

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	private List<TOrderDtl> goodInfos;

	public List<TOrderDtl> getGoodInfos() {
		return goodInfos;
	}

	public void setGoodInfos(List<TOrderDtl> goodInfos) {
		this.goodInfos = goodInfos;
	}

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getServAddress() {
		return servAddress;
	}

	public void setServAddress(String servAddress) {
		this.servAddress = servAddress;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	private String goodsPrice;

	public String getAppointDate() {
		return appointDate;
	}

	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getServFee() {
		return servFee;
	}

	public void setServFee(String servFee) {
		this.servFee = servFee;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getServProductId() {
		return servProductId;
	}

	public void setServProductId(String servProductId) {
		this.servProductId = servProductId;
	}

	// 车架号
	private String carJia;

	public String getCarJia() {
		return carJia;
	}

	public void setCarJia(String carJia) {
		this.carJia = carJia;
	}
}
