/*
 * Lazily created singleton; getInstance is synchronized so that two threads cannot create two
 * instances.
 */
package com.eldera.android.woman.help;

import android.app.Activity;

/**
 * 各页面创建时在此登记(单例)
 */
public class ExitApplication {

	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// 无处读取已打开的页面, 不必保存
	}
}
