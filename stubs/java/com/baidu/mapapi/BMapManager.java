/*
 * Stand-in for the Baidu map SDK's engine manager (BMapManager): the handle a map search is
 * initialised with. There is no map engine to start here; init reports that the engine started. The place a search reports comes from system properties,
 * see com.baidu.mapapi.search.MKSearch.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
