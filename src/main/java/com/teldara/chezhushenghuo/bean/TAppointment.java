/*
 * Serializable appointment record linking an id, date and service time with the Repair and TCar
 * objects it refers to.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed one changes whenever the members change.
 */
public class TAppointment implements Serializable {
	private String appointId;
	private String appointDate;
	private String appointServTime;
	private Repair TRepair;
	private TCar TCar;

	public String getAppointId() {
		return appointId;
	}

	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}

	public String getAppointDate() {
		return appointDate;
	}

	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}

	public String getAppointServTime() {
		return appointServTime;
	}

	public void setAppointServTime(String appointServTime) {
		this.appointServTime = appointServTime;
	}

	public Repair getTRepair() {
		return TRepair;
	}

	/**
	 * Stores the given Repair reference itself, so later changes to that object are seen through
	 * getTRepair.
	 */
	public void setTRepair(Repair tRepair) {
		TRepair = tRepair;
	}

	public TCar getTCar() {
		return TCar;
	}

	public void setTCar(TCar tCar) {
		TCar = tCar;
	}

}
