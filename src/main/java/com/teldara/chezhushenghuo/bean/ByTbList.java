/*
 * Serializable holder for a time string paired with an isBusy string. It only stores and returns
 * the two values.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class ByTbList implements Serializable {

	private String time;
	private String isBusy;

	public String getIsBusy() {
		return isBusy;
	}

	public void setIsBusy(String isBusy) {
		this.isBusy = isBusy;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
