/*
 * Turns the stored last-period date, period length and cycle interval into the current or next
 * period and its ovulation day, shows them, and reschedules the reminder alarms that are switched
 * on. onResume calls showCycle every time the page returns, so edits made on AqqActivity2 are
 * picked up. showCycle depends on nextCycle, and setAlarm is only reached after nextCycle has
 * accepted the stored numbers.
 */
package com.eldera.android.woman.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.Storage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 经期日历：显示上次经期、本次/下次经期和排卵日，并为打开的提醒设定闹钟
 */
public class CalendarView extends BaseActivity {

	private TextView last_text, period_text, ovulation_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_view);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCycle();
	}

	@Override
	public void initLayout() {
		last_text = (TextView) findViewById(R.id.calendar_last_text);
		period_text = (TextView) findViewById(R.id.calendar_period_text);
		ovulation_text = (TextView) findViewById(R.id.calendar_ovulation_text);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.calendar_edit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.calendar_edit_btn:
			startAnimActivity(AqqActivity2.class);
			break;
		}
	}

	private void showCycle() {
		Calendar[] cycle = nextCycle(this, Calendar.getInstance());
		// Null means the stored date or numbers are missing or invalid, and the period and
		// ovulation labels then keep their layout text.
		if (cycle == null) {
			last_text.setText("还没有设置经期");
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		last_text.setText("上次经期: " + Storage.getString(this, "jqdate"));
		period_text.setText("经期: " + f.format(cycle[0].getTime()) + " 至 " + f.format(cycle[1].getTime()));
		ovulation_text.setText("排卵日: " + f.format(cycle[2].getTime()));

		// 打开的提醒每次都按当前设置重设闹钟(关了再开也会重新设定)
		if ("true".equals(Storage.getString(this, "isJqTx"))) {
			// cycle[0] is a period start at midnight, so the alarm lands at 9:00 on that day.
			setAlarm(this, AlarmReceiver.class, cycle[0]);
			Storage.saveString(getApplicationContext(), "isSetJqTx", "true");
		}
		if ("true".equals(Storage.getString(this, "isPlTx"))) {
			setAlarm(this, AlarmReceiver2.class, cycle[2]);
			Storage.saveString(getApplicationContext(), "isSetPlTx", "true");
		}
	}

	/**
	 * 从存储的上次经期(jqdate)、持续天数(jqNumDay)、间隔天数(jqNum)算出今天起的经期开始、结束和之前的排卵日
	 * (下次经期前14天)；没有设置或数值不对时返回null
	 */
	public static Calendar[] nextCycle(Context context, Calendar today) {
		try {
			Calendar start = Calendar.getInstance();
			// The pattern yyyy-M-d also accepts zero-padded months and days, and an unparsable
			// value ends in the ParseException branch.
			start.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(Storage.getString(context, "jqdate")));
			int days = Integer.parseInt(Storage.getString(context, "jqNumDay").trim());
			int interval = Integer.parseInt(Storage.getString(context, "jqNum").trim());
			if (days <= 0 || interval <= 0) {
				return null;
			}
			// Clamped to midnight so that a period ending today still counts as current: end is
			// also at midnight, and equal times are not before each other.
			Calendar day = (Calendar) today.clone();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, days - 1);
			// Steps whole intervals until the period's last day is today or later. With the start
			// on day 0, 5 days and a 28-day interval, end is day 4, and if today is day 40 start
			// and end move to 28/32 and then to 56/60.
			while (end.before(day)) {
				start.add(Calendar.DAY_OF_MONTH, interval);
				end.add(Calendar.DAY_OF_MONTH, interval);
			}
			Calendar ovulation = (Calendar) start.clone();
			ovulation.add(Calendar.DAY_OF_MONTH, -14);
			// Ovulation is 14 days before start, so day 42 in the example above. If that day has
			// already passed, for instance when today is day 50, it moves one interval on to day
			// 70, which is the ovulation before the following period.
			if (ovulation.before(day)) {
				ovulation.add(Calendar.DAY_OF_MONTH, interval);
			}
			return new Calendar[] { start, end, ovulation };
		} catch (ParseException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 在那天9点触发提醒(已过时设在下个周期的同一天)，请求码0与关闭提醒时取消的一致，同一提醒只保留最新的闹钟
	 */
	private static void setAlarm(Context context, Class<?> receiver, Calendar date) {
		Calendar at = (Calendar) date.clone();
		at.set(Calendar.HOUR_OF_DAY, 9);
		// Only the hour is changed, and the minutes and seconds come from date, which nextCycle
		// leaves at zero. If 9:00 has passed, one interval is added, and jqNum parses here because
		// nextCycle already accepted it.
		if (at.before(Calendar.getInstance())) {
			at.add(Calendar.DAY_OF_MONTH, Integer.parseInt(Storage.getString(context, "jqNum").trim()));
		}
		// Request code 0 and an intent naming only the receiver give the same PendingIntent on
		// every call, so AlarmManager replaces the earlier alarm for that receiver. The two
		// receiver classes keep separate alarms.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pi);
	}
}
