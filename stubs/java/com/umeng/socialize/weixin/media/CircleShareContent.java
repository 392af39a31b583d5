/*
 * Stand-in for the umeng social SDK's WeChat Moments share content (CircleShareContent); see
 * com.umeng.socialize.media.BaseShareContent.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
