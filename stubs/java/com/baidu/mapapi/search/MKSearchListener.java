/*
 * Stand-in for the Baidu map SDK's search listener (MKSearchListener): told of a reverse
 * geocode's answer, an address with error 0, or null with a non-zero error.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {
	/**
	 * Only the address callback is declared here; the SDK's MKSearchListener also has callbacks
	 * for other searches, such as onGetPoiResult.
	 */
	void onGetAddrResult(MKAddrInfo result, int iError);
}
