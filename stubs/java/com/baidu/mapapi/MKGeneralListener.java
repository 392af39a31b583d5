/*
 * Stand-in for the Baidu map SDK's general listener (MKGeneralListener), which BMapManager.init
 * takes to tell of network and permission (key) problems. The stand-in map engine has neither
 * problem, so it never calls these.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
