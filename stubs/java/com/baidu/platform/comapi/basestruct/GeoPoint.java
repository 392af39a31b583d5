/*
 * Stand-in for the Baidu map SDK's GeoPoint: a point given as latitude and longitude in
 * microdegrees (degrees * 1E6), latitude first. The stand-in's search does not read it (see
 * com.baidu.mapapi.search.MKSearch).
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	/**
	 * Neither value is kept here, while the SDK's GeoPoint gives them back through getLatitudeE6
	 * and getLongitudeE6.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
