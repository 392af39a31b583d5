/*
 * Stand-in for the umeng social SDK's QQ handler (UMQQSsoHandler): QQ sharing and sign-in, set up
 * with the app's QQ id and key and the link a QQ share opens. No QQ app is reached here; see
 * UMSsoHandler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
