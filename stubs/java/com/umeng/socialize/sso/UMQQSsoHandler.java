/*
 * Stand-in for the umeng social SDK's QQ handler (UMQQSsoHandler): QQ sharing and sign-in, set up
 * with the app's QQ id and key and the link a QQ share opens. No QQ app is reached here; see
 * UMSsoHandler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	/** Request code of the stand-in's QQ sign-in. */
	private static final int REQUEST_CODE = 0x5100;

	private final String appId;
	private final String appKey;
	private String targetUrl;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	protected int getRequestCode() {
		return REQUEST_CODE;
	}
}
