/*
 * One-method callback that ShareUtil.addWeiXinShare2 calls after it has updated the stored
 * balance.
 */
package com.eldera.android.woman.help;

/**
 * Told when a share for a feed's bonus has gone through and the server has credited the bonus.
 */
public interface ShareOkInterface {
	void complete();
}
