/* Stand-in for the Baidu location SDK's LocationClient: reports the position of system property chezhu.location ("lat,lon", default Hangzhou) on the main thread, again every scan span (>= 1000 ms) until stopped. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private int scanSpan;
	private final Runnable report = new Runnable() {
		public void run() {
			if (scanSpan >= 1000)
				handler.postDelayed(this, scanSpan);
			String[] p = System.getProperty("chezhu.location", "30.2741,120.1551").split(",");
			listener.onReceiveLocation(new BDLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
