/* Stand-in for the Baidu map SDK's BaiduMap: keeps map status and my-location data, shows each marker as a clickable child view of the MapView. */
package com.baidu.mapapi.map;

import android.widget.ImageView;

public class BaiduMap {
	private final MapView mapView;
	private OnMarkerClickListener markerListener;
	private MapStatus status = new MapStatus();
	private MyLocationData locationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Runs the callback on a later pass of the view's message queue instead of once a map has
	 * loaded, since nothing loads here.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapView.post(callback::onMapLoaded);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = new MapStatus();
		s.target = update.target != null ? update.target : status.target;
		s.zoom = update.zoom != null ? update.zoom : status.zoom;
		status = s;
	}

	/**
	 * The status changes at once, with no animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		ImageView view = new ImageView(mapView.getContext());
		if (options.icon.bitmap != null)
			view.setImageBitmap(options.icon.bitmap);
		else
			view.setImageResource(options.icon.resId);
		view.setOnClickListener(v -> {
			if (markerListener != null)
				markerListener.onMarkerClick(marker);
		});
		mapView.addView(view);
		return marker;
	}

	public void clear() {
		mapView.removeAllViews();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
