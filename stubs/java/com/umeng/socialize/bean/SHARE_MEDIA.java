/*
 * Stand-in for the umeng social SDK's share targets (SHARE_MEDIA): the platforms the app shares
 * to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three platforms are listed here; the SDK's SHARE_MEDIA also has others, such as SINA
	 * and QZONE.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ
}
