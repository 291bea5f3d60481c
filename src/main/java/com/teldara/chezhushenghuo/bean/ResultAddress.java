/*
 * Read-only address result: name, city and district strings, plus a Location with lat and lng.
 */
package com.teldara.chezhushenghuo.bean;

public class ResultAddress {

	private String name;
	private String city;
	private String district;
	private Location location;

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public Location getLocation() {
		return location;
	}
}
