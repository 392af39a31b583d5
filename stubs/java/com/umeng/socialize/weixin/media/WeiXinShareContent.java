/*
 * Stand-in for the umeng social SDK's WeChat (friends) share content (WeiXinShareContent); see
 * com.umeng.socialize.media.BaseShareContent.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
