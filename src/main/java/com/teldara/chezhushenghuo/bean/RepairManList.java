/*
 * Read-only holder of five strings: repairId, headImg, repairName, brief and repairCtName, each
 * with a getter.
 */
package com.teldara.chezhushenghuo.bean;

public class RepairManList {

	private String repairId;
	private String headImg;
	private String repairName;
	private String brief;
	private String repairCtName;

	public String getRepairId() {
		return repairId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getRepairName() {
		return repairName;
	}

	public String getBrief() {
		return brief;
	}

	public String getRepairCtName() {
		return repairCtName;
	}
}
