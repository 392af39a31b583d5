/*
 * Receives the result of an invitation share. Status 200 shows a success toast, credits invite
 * points through AddPointUtil and calls complete; any other status shows a failure toast and calls
 * fail. Both calls pass the status code as text, for example "200".
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 邀请分享的回调: 分享成功(状态码 200)时加邀请积分, 再通过 AdapterHttpRequestReturnInterface 通知页面
 */
public class MySnsPostListener_yq implements SocializeListeners.SnsPostListener {

	private Activity activity;

	private AdapterHttpRequestReturnInterface aInterface;

	public MySnsPostListener_yq(Activity activity, AdapterHttpRequestReturnInterface aInterface) {
		this.activity = activity;
		this.aInterface = aInterface;
	}

	/**
	 * Nothing needs to happen when the share starts.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		if (stCode == 200) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			// Points are asked for before the page is told, so the page reacts after the credit
			// request has been made.
			AddPointUtil.addPoint(activity, "yq", "3");
			aInterface.complete(stCode + "");
		} else {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			aInterface.fail(stCode + "");
		}
	}
}
