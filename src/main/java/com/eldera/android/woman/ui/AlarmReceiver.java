/*
 * Answers every broadcast it receives by starting AlarmActivity with the extra bs set to "jq".
 */
package com.eldera.android.woman.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 经期提醒闹钟到时，打开提醒页
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent in = new Intent(context, AlarmActivity.class);
		in.putExtra("bs", "jq");
		// A receiver's Context is not an Activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK
		// here or it throws.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
}
