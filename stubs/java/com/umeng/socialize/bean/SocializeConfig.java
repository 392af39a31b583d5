/*
 * Stand-in for the umeng social SDK's configuration (SocializeConfig), where a screen's
 * onActivityResult looks up the single-sign-on handler for its request code. No platform sign-in
 * page runs here, so no handler waits for a result: the look-up finds none (null).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
