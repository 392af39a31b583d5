/*
 * Stand-in for the Baidu location SDK's LocationClient: the device's location service.
 *
 * The position it reports is read, at each report, from two system properties:
 *   baidu.lat  latitude in degrees, e.g. 39.915
 *   baidu.lng  longitude in degrees, e.g. 116.404
 * When either is missing (or is not a number) the device has no fix, and each registered
 * listener's onReceiveLocation is called with null.
 *
 * start() makes the first report on the main thread's next turn; with a scan span of 1000 ms or
 * more in the option, a report follows every span until stop(); with a smaller span it reports
 * once. Reports arrive on the main thread.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final int MIN_SCAN_SPAN = 1000;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			int span = option.getScanSpan();
			if (started && span >= MIN_SCAN_SPAN) {
				handler.postDelayed(this, span);
			}
		}
	};

	/**
	 * The context is not kept here, while the SDK's LocationClient uses it to start and bind its
	 * location service, which the app must declare in its manifest.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(report);
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		if (handler != null) {
			handler.removeCallbacks(report);
		}
	}

	private static BDLocation readLocation() {
		String lat = System.getProperty("baidu.lat");
		String lng = System.getProperty("baidu.lng");
		if (lat == null || lng == null) {
			return null;
		}
		try {
			return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
