/*
 * Stand-in for the Baidu location SDK's BDLocationListener: told of each position fix
 * (onReceiveLocation; null when the device has no fix) and of place (POI) results.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
