/* Stand-in for the AMap 2D SDK's AMap: keeps the markers and activates the location source; draws nothing. */
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final List<Marker> markers = new ArrayList<>();
	private LocationSource locationSource;

	public void moveCamera(CameraUpdate update) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return new UiSettings();
	}

	/**
	 * Unlike AMap, false does not call deactivate, and the fixes given to this listener are
	 * dropped, so no location dot is kept.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled)
			locationSource.activate(location -> {
			});
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * Gives every marker added and not removed, not only those on screen as in AMap.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<>(markers);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
