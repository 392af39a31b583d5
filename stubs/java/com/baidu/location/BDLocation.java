/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix, latitude and longitude in
 * degrees. Made by the stand-in LocationClient from its settings (see LocationClient).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
