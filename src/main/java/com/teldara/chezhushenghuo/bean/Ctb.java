/*
 * Serializable holder of three level names, first to third, read only through getters; the class
 * has no setters.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class Ctb implements Serializable {

	private static final long serialVersionUID = -9204637344708717422L;
	private String firstLevelName;
	private String secondLevelName;
	private String thirdLevelName;

	public String getFirstLevelName() {
		return firstLevelName;
	}

	public String getSecondLevelName() {
		return secondLevelName;
	}

	public String getThirdLevelName() {
		return thirdLevelName;
	}
}
