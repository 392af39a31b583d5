/*
 * Drives the cycle screens through Robolectric against values kept in Storage. AqqActivity takes a
 * first date, a length and an interval, and AqqActivity2 edits them. CalendarView reads them back
 * and schedules the reminder alarms, and AlarmActivity shows the reminder a fired alarm leads to.
 * Each test either fills the form through real clicks or seeds the three keys with storeCycle,
 * then builds the screen that reads them. Expected dates come from today with the screens' own
 * offsets: a cycle stored ten days back with interval 28 expects the next start 18 days ahead.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.ui.AlarmActivity;
import com.eldera.android.woman.ui.AlarmReceiver;
import com.eldera.android.woman.ui.AqqActivity;
import com.eldera.android.woman.ui.AqqActivity2;
import com.eldera.android.woman.ui.CalendarView;
import com.eldera.android.woman.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Jobs G1–G4: period set-up, edit, reminders and the calendar. */
public class PeriodJobsTest extends ServerTestBase {

	/** Today plus days, as the date picker's handler writes it ("yyyy-M-d"). */
	private static String day(int days) {
		// Month and day carry no leading zeros here, while the calendar's texts are checked with
		// fmt and "yyyy-MM-dd".
		return fmt("yyyy-M-d", days);
	}

	/**
	 * Moves today by days, where negative values go back; DAY_OF_MONTH arithmetic rolls the month
	 * and year over as needed.
	 */
	private static String fmt(String pattern, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/**
	 * Seeds the three keys the cycle screens read, all as strings, so a test can start at
	 * CalendarView or AqqActivity2 without filling the form.
	 */
	private void storeCycle(String date, String days, String interval) {
		Storage.saveString(app, "jqdate", date);
		Storage.saveString(app, "jqNumDay", days);
		Storage.saveString(app, "jqNum", interval);
	}

	/** Opens the date picker from the date field and picks today plus days. */
	private void pickDate(android.app.Activity screen, int days) {
		screen.findViewById(R.id.jq_date).performClick();
		// The click on the date field must have opened a DatePickerDialog, since the latest dialog
		// is cast to one.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months are zero-based, as updateDate expects, so the month is passed on
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button runs the screen's date handler, and idle() lets work posted to the
		// main looper finish before the test asserts.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void setUpRefusesFutureDateThenStoresCycleAndOpensCalendar() {
		AqqActivity aqq = Robolectric.buildActivity(AqqActivity.class).setup().get();
		TextView date = aqq.findViewById(R.id.jq_date);

		// A date one day ahead is refused with a toast and leaves the field empty, so the later
		// check sees only the second pick.
		pickDate(aqq, 1);
		assertEquals("请选择正确的月经日期!", ShadowToast.getTextOfLatestToast());
		assertEquals("", date.getText().toString());

		pickDate(aqq, -10);
		assertEquals(day(-10), date.getText().toString());
		((EditText) aqq.findViewById(R.id.jq_day_num)).setText("5");
		((EditText) aqq.findViewById(R.id.jq_num)).setText("28");
		// The click stores what the form holds, starts the calendar and finishes this screen.
		aqq.findViewById(R.id.ok_btn).performClick();

		assertEquals(day(-10), Storage.getString(app, "jqdate"));
		assertEquals("5", Storage.getString(app, "jqNumDay"));
		assertEquals("28", Storage.getString(app, "jqNum"));
		assertEquals(CalendarView.class.getName(), shadowOf(aqq).getNextStartedActivity().getComponent().getClassName());
		assertTrue(aqq.isFinishing());
	}

	@Test
	public void editStoresNewCycleAndResetsSetAlarms() {
		// Both flags start as "true" so the test can see the edit reset them to "false".
		storeCycle(day(-10), "5", "28");
		Storage.saveString(app, "isSetJqTx", "true");
		Storage.saveString(app, "isSetPlTx", "true");
		AqqActivity2 edit = Robolectric.buildActivity(AqqActivity2.class).setup().get();
		EditText interval = edit.findViewById(R.id.jq_num);
		// The form is filled from the stored values when it opens.
		assertEquals("28", interval.getText().toString());

		interval.setText("30");
		edit.findViewById(R.id.ok_btn).performClick();

		assertEquals("30", Storage.getString(app, "jqNum"));
		assertEquals(day(-10), Storage.getString(app, "jqdate"));
		assertEquals("false", Storage.getString(app, "isSetJqTx"));
		assertEquals("false", Storage.getString(app, "isSetPlTx"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void reminderOnSetsAlarmThatOpensReminderAndOffCancelsIt() {
		storeCycle(day(-10), "5", "28");
		AqqActivity aqq = Robolectric.buildActivity(AqqActivity.class).setup().get();
		// The switch stores "true" under isJqTx but sets no alarm itself; the calendar sets the
		// alarm when it opens.
		aqq.findViewById(R.id.wiperSwitch1).performClick();
		assertEquals("经期提醒打开", ShadowToast.getTextOfLatestToast());
		assertEquals("true", Storage.getString(app, "isJqTx"));

		Robolectric.buildActivity(CalendarView.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// next period starts 18 days from now (10 days ago + 28), reminded at 9 o'clock
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 18);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
		// The alarm's PendingIntent targets AlarmReceiver, and firing it leads on to
		// AlarmActivity.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		alarms.fireAlarm(alarm);
		idle();
		// The reminder is started from the application context, so its intent is read from the
		// app's shadow rather than an activity's.
		Intent reminder = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), reminder.getComponent().getClassName());
		// Built with that intent so AlarmActivity gets the extras that choose the reminder's
		// title.
		Robolectric.buildActivity(AlarmActivity.class, reminder).setup();
		assertEquals("经期提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		aqq.findViewById(R.id.wiperSwitch1).performClick();
		assertEquals("经期提醒关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("false", Storage.getString(app, "isJqTx"));
		// Switching off cancels the alarm at once, without the calendar.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// switched on again, the calendar sets it again
		aqq.findViewById(R.id.wiperSwitch1).performClick();
		Robolectric.buildActivity(CalendarView.class).setup();
		assertEquals(at.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// a period under way (began 2 days ago): reminded on the next cycle's first day, 30 days on
		storeCycle(day(-2), "5", "30");
		Robolectric.buildActivity(CalendarView.class).setup();
		// Moves the expected day from 18 to 28 days ahead: 2 days ago plus 30 is 28 days from now,
		// still at 9 o'clock.
		at.add(Calendar.DAY_OF_MONTH, 28 - 18);
		// Still a single alarm: the new time replaces the earlier one rather than adding a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(at.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void ovulationAlarmOpensOvulationReminder() {
		storeCycle(day(-10), "5", "28");
		// isPlTx turns on the other reminder kind, and the dialog title shows that the alarm fired
		// leads to it.
		Storage.saveString(app, "isPlTx", "true");
		Robolectric.buildActivity(CalendarView.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Intent reminder = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(AlarmActivity.class, reminder).setup();
		assertEquals("排卵期提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void calendarShowsStoredCycleAndLeadsToEdit() {
		storeCycle(day(-10), "5", "28");
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class).setup().get();

		// The period runs 5 days from 18 days ahead, so it ends 22 days ahead (18 + 5 - 1); the
		// ovulation day is 4 days ahead, 14 days before that start.
		assertEquals("上次经期: " + day(-10), ((TextView) calendar.findViewById(R.id.calendar_last_text)).getText().toString());
		assertEquals("经期: " + fmt("yyyy-MM-dd", 18) + " 至 " + fmt("yyyy-MM-dd", 22),
				((TextView) calendar.findViewById(R.id.calendar_period_text)).getText().toString());
		assertEquals("排卵日: " + fmt("yyyy-MM-dd", 4),
				((TextView) calendar.findViewById(R.id.calendar_ovulation_text)).getText().toString());

		calendar.findViewById(R.id.calendar_edit_btn).performClick();
		assertEquals(AqqActivity2.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
	}
}
