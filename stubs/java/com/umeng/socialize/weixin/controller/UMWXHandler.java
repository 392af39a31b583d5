/*
 * Stand-in for the umeng social SDK's WeChat handler (UMWXHandler): WeChat sharing, to friends or,
 * with setToCircle(true), to Moments, set up with the app's WeChat id and secret. No WeChat app
 * is reached here; see com.umeng.socialize.sso.UMSsoHandler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	/** Request codes of the stand-in's WeChat friends and Moments handlers. */
	private static final int REQUEST_CODE_FRIENDS = 0x5200;
	private static final int REQUEST_CODE_CIRCLE = 0x5201;

	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	protected int getRequestCode() {
		return toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE_FRIENDS;
	}
}
