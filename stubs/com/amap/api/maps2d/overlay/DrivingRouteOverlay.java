/* Stand-in for the AMap 2D SDK's DrivingRouteOverlay: only the image hooks subclasses override; no route is drawn. */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public abstract class DrivingRouteOverlay {
	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
	}

	protected abstract BitmapDescriptor getStartBitmapDescriptor();

	protected abstract BitmapDescriptor getEndBitmapDescriptor();

	protected abstract BitmapDescriptor getDriveBitmapDescriptor();
}
