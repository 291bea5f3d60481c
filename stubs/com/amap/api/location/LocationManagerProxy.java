/* Stand-in for the AMap location SDK's LocationManagerProxy: reports the position of system property chezhu.location ("lat,lon", default Hangzhou) on the main thread, again every minTime until removed. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable report;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		handler.removeCallbacks(report);
		report = new Runnable() {
			public void run() {
				handler.postDelayed(this, minTime);
				String[] p = System.getProperty("chezhu.location", "30.2741,120.1551").split(",");
				AMapLocation location = new AMapLocation(provider);
				location.setLatitude(Double.parseDouble(p[0]));
				location.setLongitude(Double.parseDouble(p[1]));
				listener.onLocationChanged(location);
			}
		};
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacks(report);
	}

	public void destory() {
	}
}
