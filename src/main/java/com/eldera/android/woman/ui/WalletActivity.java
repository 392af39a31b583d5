/*
 * Shows the stored user's bonus balance with its integer part enlarged and colored, and opens the
 * pay-password, PhoneCZ and MoneyRecords screens from its rows. The user is read again on every
 * resume so the balance shown reflects changes made while those screens were open.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.model.User;

public class WalletActivity extends BaseActivity {
	
	private TextView money;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		
		user = new UserDAO(getApplicationContext()).findByAll();
		init();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Rereading here picks up balance changes made while another screen was on top;
		// setMoneyText relies on the money view that init set up in onCreate.
		user = new UserDAO(getApplicationContext()).findByAll();
		setMoneyText();
	}

	@Override
	public void initLayout() {
		money = (TextView) findViewById(R.id.money);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.setting_password_layout).setOnClickListener(this);
		findViewById(R.id.cz_layout).setOnClickListener(this);
		findViewById(R.id.sz_layout).setOnClickListener(this);
	}
	
	private void setMoneyText(){
		// For "12.50", num is 2, so both spans cover "12" and ".50" keeps the view's default
		// style; for "8", num becomes 1 and the whole string is styled. A null bonus throws here.
		int num = user.getBonus().indexOf(".");
		// Without a decimal point the whole amount is the integer part
		if (num < 0)
			num = user.getBonus().length();
		SpannableString msp = new SpannableString(user.getBonus());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.lan));
		// The size is 60 pixels, because the one-argument constructor does not scale by screen
		// density.
		AbsoluteSizeSpan  sizeSpan = new AbsoluteSizeSpan(60);
		msp.setSpan(colorSpan, 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(sizeSpan, 0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		money.setText(msp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.setting_password_layout:
			startAnimActivity(PayPasswordSettingActivity.class);
			break;
		case R.id.cz_layout:
			startAnimActivity(PhoneCZActivity.class);
			break;
		case R.id.sz_layout:
			startAnimActivity(MoneyRecordsActivity.class);
			break;
		default:
			break;
		}
	}

}
