/*
 * Stand-in for the umeng social SDK's WeChat handler (UMWXHandler): WeChat sharing, to friends or,
 * with setToCircle(true), to Moments, set up with the app's WeChat id and secret. No WeChat app
 * is reached here; see com.umeng.socialize.sso.UMSsoHandler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
