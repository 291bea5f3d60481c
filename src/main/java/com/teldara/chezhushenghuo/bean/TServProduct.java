/*
 * Serializable holder for a service product: car type, point values, notes, id, name and service
 * type, all strings with plain accessors and no checks. The order cell reads two of them: the
 * product name becomes the card title, and the product id is sent with every order and
 * repeat-order request.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

/**
 * 服务产品
 */
public class TServProduct implements Serializable {
	/**
	 * Fixed value; changing it stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = -7537491212343739568L;
	private String carType;
    private String consumePoint;
    private String notes;
    private String servProductId;
    private String servProductName;
    private String servType;
    private String zbPoints;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getConsumePoint() {
        return consumePoint;
    }

    public void setConsumePoint(String consumePoint) {
        this.consumePoint = consumePoint;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Sent by the order cell as the servProductId request parameter in both the first and the
     * repeat order.
     */
    public String getServProductId() {
        return servProductId;
    }

    public void setServProductId(String servProductId) {
        this.servProductId = servProductId;
    }

    /**
     * Shown by the order cell as the card's title text.
     */
    public String getServProductName() {
        return servProductName;
    }

    public void setServProductName(String servProductName) {
        this.servProductName = servProductName;
    }

    public String getServType() {
        return servType;
    }

    public void setServType(String servType) {
        this.servType = servType;
    }

    public String getZbPoints() {
        return zbPoints;
    }

    public void setZbPoints(String zbPoints) {
        this.zbPoints = zbPoints;
    }
}
