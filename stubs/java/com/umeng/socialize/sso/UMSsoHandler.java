/*
 * Stand-in for the umeng social SDK's single-sign-on handler (UMSsoHandler), the base of the
 * platform handlers (WeChat, QQ). No platform sign-in happens here: adding a handler to the SDK
 * and handing it a sign-in result change nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
