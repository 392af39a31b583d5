/*
 * Stand-in for the umeng social SDK's per-platform share content (BaseShareContent): the title,
 * text, picture and link a share shows on one platform. Nothing is sent to any platform, so the
 * stand-in keeps none of them.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage shareImage) {
	}
}
