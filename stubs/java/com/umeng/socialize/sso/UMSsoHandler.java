/*
 * Stand-in for the umeng social SDK's single-sign-on handler (UMSsoHandler), the base of the
 * platform handlers (WeChat, QQ). addToSocialSDK registers a handler with the SDK under its
 * request code, where a screen's onActivityResult finds it (SocializeConfig.getSsoHandler). No
 * platform sign-in happens here, so the result handed to authorizeCallBack is accepted and
 * nothing follows from it.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	/** The request code this platform's sign-in page answers with. */
	protected abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.register(getRequestCode(), this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
