/*
 * When this receiver's alarm fires, it opens AlarmActivity tagged with extra bs = "pl".
 */
package com.eldera.android.woman.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 排卵期提醒闹钟到时，打开提醒页
 */
public class AlarmReceiver2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent in = new Intent(context, AlarmActivity.class);
		in.putExtra("bs", "pl");
		// Needed because a receiver's Context is not an Activity, and starting an activity from it
		// without a new task throws.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
}
