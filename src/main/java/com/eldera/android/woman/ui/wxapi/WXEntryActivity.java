/*
 * Receives WeChat callbacks for the share library and adds nothing to WXCallbackActivity's own
 * handling.
 */
package com.eldera.android.woman.ui.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
