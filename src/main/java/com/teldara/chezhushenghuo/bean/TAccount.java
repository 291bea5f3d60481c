/*
 * Serializable account record of twenty-two String instance fields covering the account id,
 * password, phone, point balances, work hours, limits, overdraft settings and status. It has no
 * behavior. Each setter stores what it receives without parsing or checks, and each getter returns
 * it, giving null for anything never set.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TAccount implements Serializable{

	private static final long serialVersionUID = -929900069911702911L;
	private String accountId;
	/**
	 * activeTime and lastNoPwdConsDate are text, so comparing or ordering them needs parsing in
	 * whatever format the producer used.
	 */
	private String activeTime;
	private String daNoPwdCons;
	/**
	 * forcePwd, overDraw and smsRemind are Strings rather than booleans, so callers compare text
	 * and must treat null as a separate case.
	 */
	private String forcePwd;
	private String lastNoPwdConsDate;
	/**
	 * The limit fields are text, and nothing here checks that they are numeric or non-negative.
	 */
	private String noPwdDayLimit;
	private String noPwdPerLimit;
	private String overDraw;
	private String overDrawLimit;
	/**
	 * The password is held as a plain String field and is included when the object is serialized,
	 * since it is not transient.
	 */
	private String password;
	private String phone;
	private String points;
	private String ratio;
	private String rebetaPoints;
	private String receclePoints;
	private String smsRemind;
	private String status;
	/**
	 * Totals such as totalPoints, totalRebetaPoints and totalWorkHours are separate fields;
	 * setting points, rebetaPoints or workHours never updates them, so the producer must keep them
	 * consistent.
	 */
	private String totalPoints;
	private String totalRebetaPoints;
	private String totalWorkHours;
	private String type;
	private String workHours;
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}
	public String getDaNoPwdCons() {
		return daNoPwdCons;
	}
	public void setDaNoPwdCons(String daNoPwdCons) {
		this.daNoPwdCons = daNoPwdCons;
	}
	public String getForcePwd() {
		return forcePwd;
	}
	public void setForcePwd(String forcePwd) {
		this.forcePwd = forcePwd;
	}
	public String getLastNoPwdConsDate() {
		return lastNoPwdConsDate;
	}
	public void setLastNoPwdConsDate(String lastNoPwdConsDate) {
		this.lastNoPwdConsDate = lastNoPwdConsDate;
	}
	public String getNoPwdDayLimit() {
		return noPwdDayLimit;
	}
	public void setNoPwdDayLimit(String noPwdDayLimit) {
		this.noPwdDayLimit = noPwdDayLimit;
	}
	public String getNoPwdPerLimit() {
		return noPwdPerLimit;
	}
	public void setNoPwdPerLimit(String noPwdPerLimit) {
		this.noPwdPerLimit = noPwdPerLimit;
	}
	public String getOverDraw() {
		return overDraw;
	}
	public void setOverDraw(String overDraw) {
		this.overDraw = overDraw;
	}
	public String getOverDrawLimit() {
		return overDrawLimit;
	}
	public void setOverDrawLimit(String overDrawLimit) {
		this.overDrawLimit = overDrawLimit;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	public String getRebetaPoints() {
		return rebetaPoints;
	}
	public void setRebetaPoints(String rebetaPoints) {
		this.rebetaPoints = rebetaPoints;
	}
	/**
	 * The property name follows the method spelling receclePoints; renaming the accessor changes
	 * the property name seen through bean introspection.
	 */
	public String getRececlePoints() {
		return receclePoints;
	}
	public void setRececlePoints(String receclePoints) {
		this.receclePoints = receclePoints;
	}
	public String getSmsRemind() {
		return smsRemind;
	}
	public void setSmsRemind(String smsRemind) {
		this.smsRemind = smsRemind;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotalPoints() {
		return totalPoints;
	}
	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}
	public String getTotalRebetaPoints() {
		return totalRebetaPoints;
	}
	public void setTotalRebetaPoints(String totalRebetaPoints) {
		this.totalRebetaPoints = totalRebetaPoints;
	}
	public String getTotalWorkHours() {
		return totalWorkHours;
	}
	public void setTotalWorkHours(String totalWorkHours) {
		this.totalWorkHours = totalWorkHours;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getWorkHours() {
		return workHours;
	}
	public void setWorkHours(String workHours) {
		this.workHours = workHours;
	}
	
	
}
