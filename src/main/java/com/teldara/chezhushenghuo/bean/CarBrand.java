/*
 * Serializable record for one car type entry. It holds ids for the type and its PId, a type name,
 * a logo path with a haveLogo value, sortLetters and a carFrame string. Every field is a plain
 * String with a getter and setter and no checks.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class CarBrand implements Serializable {

	/**
	 * The fixed serial version lets older serialized copies still load after fields are added, as
	 * long as existing field types stay compatible.
	 */
	private static final long serialVersionUID = -6322294621079587718L;
	private String typeId;
	private String PId;
	private String typeName;
	private String logoPath;
	private String haveLogo;
	private String sortLetters;
	//这是用来传递车架号的记录
	private String carFrame;
	public String getCarFrame() {
		return carFrame;
	}

	public void setCarFrame(String carFrame) {
		this.carFrame = carFrame;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getHaveLogo() {
		return haveLogo;
	}

	public void setHaveLogo(String haveLogo) {
		this.haveLogo = haveLogo;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public String getPId() {

		return PId;
	}

	public void setPId(String pId) {
		PId = pId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
