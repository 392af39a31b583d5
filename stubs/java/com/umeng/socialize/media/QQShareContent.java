/*
 * Stand-in for the umeng social SDK's QQ share content (QQShareContent); see BaseShareContent.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
