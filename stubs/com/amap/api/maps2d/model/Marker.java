/* Stand-in for the AMap 2D SDK's Marker: carries its object and leaves the map's marker list on remove(). */
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private final List<Marker> markers;
	private Object object;

	public Marker(List<Marker> markers) {
		this.markers = markers;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void showInfoWindow() {
	}

	public void remove() {
		markers.remove(this);
	}
}
