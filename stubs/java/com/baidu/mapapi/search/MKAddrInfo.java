/*
 * Stand-in for the Baidu map SDK's address result (MKAddrInfo), what a reverse geocode answers:
 * here the city of the point.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public final String city;

	MKAddrInfo(String city) {
		this.city = city;
	}
}
