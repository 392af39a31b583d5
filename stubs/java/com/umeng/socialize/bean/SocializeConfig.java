/*
 * Stand-in for the umeng social SDK's configuration (SocializeConfig): it holds the
 * single-sign-on handlers registered with the SDK (UMSsoHandler.addToSocialSDK), by request code,
 * so a screen's onActivityResult finds the handler for its code (null when none has that code).
 * The registry is the SDK's, shared by every share service.
 */
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	/** Called by UMSsoHandler.addToSocialSDK; a later handler replaces one with the same code. */
	public static synchronized void register(int requestCode, UMSsoHandler handler) {
		ssoHandlers.put(Integer.valueOf(requestCode), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (SocializeConfig.class) {
			return ssoHandlers.get(Integer.valueOf(requestCode));
		}
	}
}
