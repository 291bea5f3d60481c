/*
 * Draws a driving route on an AMap 2D map through the library's DrivingRouteOverlay. It swaps in
 * this app's drawables for the start marker, the end marker and the marker used along the drive.
 * The constructor passes every argument to the parent unchanged, and each override builds a new
 * BitmapDescriptor from a resource every time it is called.
 */
package com.teldara.chezhushenghuo.activity_navigation;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.teldara.chezhushenghuo.R;

public class ExtendDrivingRouteOverlay extends DrivingRouteOverlay {

	public ExtendDrivingRouteOverlay(Context context, AMap amap,
			DrivePath drivePath, LatLonPoint startPoint, LatLonPoint endPoint) {
		super(context, amap, drivePath, startPoint, endPoint);
	}

	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory
				.fromResource(R.drawable.navigation_start);
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory
				.fromResource(R.drawable.navigation_target);
	}

	/**
	 * Supplies the color_clear drawable for the drive markers placed along the route.
	 */
	@Override
	protected BitmapDescriptor getDriveBitmapDescriptor() {

		return BitmapDescriptorFactory.fromResource(R.drawable.color_clear);

	}

}
