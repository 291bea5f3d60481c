/* Stand-in for the AMap 2D SDK's UiSettings: no controls are drawn. */
package com.amap.api.maps2d;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
