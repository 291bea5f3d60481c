/*
 * Serializable holder for a discount ticket's point amount, name, id, and valid and expiry dates.
 * All of them are plain strings with simple getters and setters, so nothing is parsed, checked or
 * converted, and each value comes back exactly as it was set.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class TDiscountTick implements Serializable {
	/**
	 * Fixed value; changing it stops instances serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 6850525165516322542L;
	private String disPoint;
    private String expireDate;
    private String tickName;
    private String tkId;
    private String validDate;

    public String getDisPoint() {
        return disPoint;
    }

    public void setDisPoint(String disPoint) {
        this.disPoint = disPoint;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getTickName() {
        return tickName;
    }

    public void setTickName(String tickName) {
        this.tickName = tickName;
    }

    public String getTkId() {
        return tkId;
    }

    public void setTkId(String tkId) {
        this.tkId = tkId;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
