/*
 * Stand-in for the Baidu map SDK's search service (MKSearch), used here for reverse geocoding:
 * from a point to the city it lies in.
 *
 * The stand-in map service has no map data: the city it answers is read, at each request, from
 * the system property
 *   baidu.city  city name, e.g. 北京市
 * (the point asked about is not looked at; set baidu.city to the city of baidu.lat/baidu.lng).
 * When the property is missing the place is not found: the listener gets null and the error
 * ERROR_NOT_FOUND. Answers arrive on the main thread's next turn. A search that was never given
 * a listener with init, or was released with destory, answers nothing.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	/** Error passed to the listener when no city is known for the point. */
	private static final int ERROR_NOT_FOUND = 100;

	private BMapManager manager;
	private MKSearchListener listener;
	private Handler handler;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null && listener != null;
	}

	/** Returns 0 when the request was taken, -1 when the search has no listener to answer. */
	public int reverseGeocode(GeoPoint point) {
		if (listener == null || manager == null || point == null) {
			return -1;
		}
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKSearchListener current = listener;
				if (current == null) {
					return;
				}
				String city = System.getProperty("baidu.city");
				if (city == null || city.trim().length() == 0) {
					current.onGetAddrResult(null, ERROR_NOT_FOUND);
				} else {
					current.onGetAddrResult(new MKAddrInfo(city.trim()), 0);
				}
			}
		});
		return 0;
	}

	public void destory() {
		listener = null;
		manager = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
