/*
 * Holds lat and lng as strings, readable only through getters.
 */
package com.teldara.chezhushenghuo.bean;

public class Location {

	private String lat;
	private String lng;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
