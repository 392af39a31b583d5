/*
 * Shows a non-cancelable reminder dialog chosen by the "bs" extra: exactly "jq" gives the first
 * text, and any other non-null value gives the second. The dialog's button leaves through
 * backAnimActivity.
 */
package com.eldera.android.woman.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.eldera.android.woman.help.BaseActivity;

public class AlarmActivity extends BaseActivity{
	@Override
	public void initLayout() {
	}
	@Override
	public void initListener() {
	}
	@Override
	public void onClick(View arg0) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// No content view is set. With no extra, no dialog is shown and the activity stays open.
		String bs = getIntent().getStringExtra("bs");
		if(bs != null){
			if(bs.equals("jq")){
				new AlertDialog.Builder(this).setCancelable(false).setTitle("经期提醒").setMessage("大姨妈快来了哦!").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backAnimActivity() ;
					}
				}).create().show();
			}else{
				new AlertDialog.Builder(this).setCancelable(false).setTitle("排卵期提醒").setMessage("今天是排卵期哦！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						backAnimActivity() ;
					}
				}).create().show();
			}
		}
	}
}
