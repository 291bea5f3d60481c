/*
 * Serializable record of repair-related text fields (image name, name, brief, category name,
 * upload value, service years), each stored and returned unchanged.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java derives one from the class shape, so adding or
 * removing a member breaks reading instances serialized earlier.
 */
public class Repair implements Serializable{

	private String headImg;
	/**
	 * The years are kept as text, so any arithmetic on them needs parsing first.
	 */
	private String attendYear;//服务年限
	private String repairName;
	private String brief;	
	private String repairCtName;
	private String uploadIdPro;
	public String getUploadIdPro() {
		return uploadIdPro;
	}
	public void setUploadIdPro(String uploadIdPro) {
		this.uploadIdPro = uploadIdPro;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getRepairName() {
		return repairName;
	}
	public void setRepairName(String repairName) {
		this.repairName = repairName;
	}
	public String getAttendYear() {
		return attendYear;
	}
	public void setAttendYear(String attendYear) {
		this.attendYear = attendYear;
	}
	public String getRepairCtName() {
		return repairCtName;
	}
	public void setRepairCtName(String repairCtName) {
		this.repairCtName = repairCtName;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	
	
}
