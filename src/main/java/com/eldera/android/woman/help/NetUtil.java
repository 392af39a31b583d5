/*
 * Maps the active network that ConnectivityManager reports to one of four int codes, so callers
 * can test the connection type with a plain comparison.
 */
package com.eldera.android.woman.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

	/** No connection. */
	public static final int NO_NETWORK = -1;
	/** Connected over Wi-Fi. */
	public static final int WIFI = 1;
	/** Connected over the mobile network. */
	public static final int MOBILE = 2;
	/** Connected over another kind of network (ethernet, ...). */
	public static final int OTHER = 3;

	/**
	 * 获取当前的网络状态: -1 无网络, 1 WIFI, 2 移动网络, 3 其他网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network, so the method does not throw.
		if (manager == null) {
			return NO_NETWORK;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected, for example one that is still connecting,
		// also counts as none.
		if (info == null || !info.isConnected()) {
			return NO_NETWORK;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return MOBILE;
		// Any other type, such as ethernet or Bluetooth, becomes OTHER.
		default:
			return OTHER;
		}
	}
}
