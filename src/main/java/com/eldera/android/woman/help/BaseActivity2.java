/*
 * Subclass of BaseActivity that changes only the status bar. onCreate lets the base set up the
 * screen and then switches the bar to light text, and setTranslucentStatus passes a transparent
 * colour to BaseActivity's one-argument version.
 */
package com.eldera.android.woman.help;

import android.os.Bundle;

/**
 * 抽象Activity类 for screens whose header picture runs up under the status bar: the status bar is
 * translucent with a clear tint and light text, and the layout's own state_image views hold the
 * status bar's height. Otherwise as BaseActivity.
 */
public abstract class BaseActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity sets dark text, for its light title bars
		GbbHelpClass.setStatusBarTextColor(this, 0);
	}

	/**
	 * 透明顶部: the content draws under a translucent, untinted status bar.
	 */
	@Override
	public void setTranslucentStatus() {
		setTranslucentStatus(android.R.color.transparent);
	}
}
