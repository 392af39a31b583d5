/*
 * Stand-in for the umeng social SDK's WeChat callback page (WXCallbackActivity), the base of the
 * app's wxapi.WXEntryActivity. WeChat opens that page to hand a share or sign-in result back; no
 * WeChat app exists here, so the page has nothing to hand on and closes at once, as the real one
 * does after passing the result on.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
