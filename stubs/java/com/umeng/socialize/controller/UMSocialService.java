/*
 * Stand-in for the umeng social SDK's share service (UMSocialService). The sharing platforms
 * (WeChat, QQ, ...) cannot be reached here and are not rebuilt: the service keeps the share text
 * it is given (the image and per-platform content go nowhere), and a direct share runs the caller's
 * listener through onStart and then, on the main thread's next turn, onComplete with the success
 * status 200, so the app's own after-share code runs as after a share the user completed.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	/** Status a completed share reports. */
	private static final int STATUS_SUCCESS = 200;

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseShareContent content) {
	}

	/**
	 * The share board, where the user picks a platform. It is not rebuilt: the call is taken, and
	 * with no listener given there is nothing to tell the app afterwards.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void directShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, STATUS_SUCCESS, new SocializeEntity());
			}
		});
	}
}
