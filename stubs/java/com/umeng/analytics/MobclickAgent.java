/*
 * Stand-in for the umeng analytics SDK (MobclickAgent). No analytics service is reachable here,
 * so the page-visit calls the screens make are accepted and do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
