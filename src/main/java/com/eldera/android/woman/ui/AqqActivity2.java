/*
 * Edits stored cycle settings: a start date picked from a dialog, two day counts typed in, and two
 * reminder switches. initLayout fills the views from Storage and turns a switch on where its saved
 * flag is "true". Saving needs all three values; it stores them, resets the isSetJqTx and
 * isSetPlTx flags to "false", and goes back. Switch changes are saved at once: switching off also
 * cancels any alarm for AlarmReceiver or AlarmReceiver2, while switching on only records the flag.
 */
package com.eldera.android.woman.ui;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.view.SwitchButton;

import java.util.Calendar;

public class AqqActivity2 extends BaseActivity implements SwitchButton.OnSwitchChangedListener {
	/**
	 * Seeds the date picker and keeps the last picked date, even one the check rejects, so
	 * reopening the picker starts there.
	 */
	private Calendar calendar = null;
	private TextView jq_date;
	private EditText jq_day_num;
	private EditText jq_num;	
	private SwitchButton switchButton1;
	private SwitchButton switchButton2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aqq);
		calendar = Calendar.getInstance();
		init();
	}

	@Override
	public void initLayout() {
		String jqdateString = Storage.getString(this, "jqdate");
		String jqNumDayString = Storage.getString(this, "jqNumDay");
		String jqNumString = Storage.getString(this, "jqNum");
		
		jq_date = (TextView) findViewById(R.id.jq_date);
		jq_date.setText(jqdateString);
		jq_date.setOnClickListener(this);
		jq_day_num = (EditText) findViewById(R.id.jq_day_num);
		jq_day_num.setText(jqNumDayString);
		jq_num = (EditText) findViewById(R.id.jq_num);
		jq_num.setText(jqNumString);
		switchButton1 = (SwitchButton) findViewById(R.id.wiperSwitch1);
		switchButton2 = (SwitchButton) findViewById(R.id.wiperSwitch2);
		
		String isJqTx = Storage.getString(getApplicationContext(), "isJqTx");
		String isPlTx = Storage.getString(getApplicationContext(), "isPlTx");
		// Only the exact string "true" turns a switch on; any other stored value leaves it in its
		// default state.
		if(isJqTx.equals("true")){
			switchButton1.setStatus(true);
		}
		if(isPlTx.equals("true")){
			switchButton2.setStatus(true);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		switchButton1.setOnSwitchChangedListener(this);
		switchButton2.setOnSwitchChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			String jqdateString = jq_date.getText().toString();
			String jqNumDayString = jq_day_num.getText().toString();
			String jqNumString = jq_num.getText().toString();
			// All three fields must be non-empty. Otherwise the first empty one, in the order
			// checked below, picks the toast and nothing is saved.
			if(!jqdateString.equals("") && !jqNumDayString.equals("") && !jqNumString.equals("")){
				Storage.saveString(getApplicationContext(), "jqdate", jqdateString);
				Storage.saveString(getApplicationContext(), "jqNumDay", jqNumDayString);
				Storage.saveString(getApplicationContext(), "jqNum", jqNumString);
				// Every successful save also sets both flags back to "false", whatever they held
				// before.
				Storage.saveString(getApplicationContext(), "isSetJqTx", "false");
				Storage.saveString(getApplicationContext(), "isSetPlTx", "false");
				// Leaves by going back to the previous screen rather than opening a new one.
				backAnimActivity();
			}else{
				if(jqdateString.equals("")){
					ShowToast("请选择上次经期时间!");
				}else if(jqNumDayString.equals("")){
					ShowToast("请输入每次月经持续时间!");
				}else if(jqNumString.equals("")){
					ShowToast("请输入两次月经间隔天数!");
				}
				return;
			}
			break;
		case R.id.jq_date:
			DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					calendar.set(year, monthOfYear, dayOfMonth);
					// DatePicker months are 0-based, hence the +1, and parts are not zero-padded:
					// year Y, month index 2, day 5 becomes "Y-3-5".
					String jqdateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					// The date is accepted only when compare_date returns -1 against getTime2();
					// any other result keeps the previous text and shows a toast.
					if(GbbHelpClass.compare_date(jqdateString, GbbHelpClass.getTime2()) == -1){
						jq_date.setText(jqdateString);
					}else{
						ShowToast("请选择正确的月经日期!");
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dpd.show();
			break;
		}
	}

	@Override
	public void onSwitchChanged(SwitchButton sb, int status) {
		// Status 0 means off and 1 means on; other values do nothing.
		switch (status) {
		case 0:
			if(sb == switchButton1){
				ShowToast("经期提醒关闭");
				Storage.saveString(getApplicationContext(), "isJqTx", "false");
				Intent intent1 = new Intent(this, AlarmReceiver.class);
				// AlarmManager.cancel removes alarms whose PendingIntent matches this one, meaning
				// the same receiver class and request code 0. Extras are not compared, so an alarm
				// set with an equivalent intent is cancelled.
				PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, intent1, 0);
				AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
				am1.cancel(pi1);
			}else if(sb == switchButton2){
				ShowToast("排卵期提醒关闭");
				Storage.saveString(getApplicationContext(), "isPlTx", "false");
				Intent intent2 = new Intent(this, AlarmReceiver2.class);
				PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, intent2, 0);
				AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
				am2.cancel(pi2);
			}
			break;
		case 1:
			// Turning a switch on only saves the flag; no alarm is scheduled here.
			if(sb == switchButton1){
				ShowToast("经期提醒打开");
				Storage.saveString(getApplicationContext(), "isJqTx", "true");
			}else if(sb == switchButton2){
				ShowToast("排卵期提醒打开");
				Storage.saveString(getApplicationContext(), "isPlTx", "true");
			}
			break;
		}
	}
}
