/*
 * Stand-in for the umeng social SDK's listener types (SocializeListeners): the share listener the
 * app hands to a share call, told when the share starts and when it completes with a status code
 * (200 is success).
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
