/* Stand-in for the AMap location SDK's AMapLocation: a Location. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	AMapLocation(String provider) {
		super(provider);
	}
}
