/*
 * Lets the user spend their stored bonus balance on a phone top-up of one of three fixed amounts
 * (10, 20 or 30), charged to a phone number they enter and authorised by a payment password.
 * onCreate loads the single stored user and parses the bonus once. Tapping an amount tile records
 * it in check_money and repaints the tiles. The charge button validates the inputs and opens a
 * confirm dialog, whose yes button posts a signed Volley request. A reply whose error is "0"
 * deducts the amount from the stored bonus through UserDAO and closes the screen; any other reply
 * shows the server's errorMessage.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.R;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.MyDialog3;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.SIMCardInfo;
import com.eldera.android.woman.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Every click in the screen and in the confirm dialog is routed to the one onClick below.
 */
public class PhoneCZActivity extends BaseActivity {

	/**
	 * Tick marks over the three amount tiles; at most one is made visible, by setMoneyLayout.
	 */
	private ImageView check_image1;
	private ImageView check_image2;
	private ImageView check_image3;
	/**
	 * The 10, 20 and 30 amount tiles; their backgrounds and text colours show which amounts the
	 * bonus can cover.
	 */
	private TextView cz_money1;
	private TextView cz_money2;
	private TextView cz_money3;

	private TextView money;
	/**
	 * Shows the chosen amount; it is set even when the bonus is below that amount.
	 */
	private TextView cz_money;
	/**
	 * Shows the carrier name for an 11-digit number; it is filled by the phone watcher and by
	 * setValue.
	 */
	private TextView sim_text;
	private EditText phone;
	private EditText password;

	/**
	 * Empty until an amount tile is tapped; the cz_btn check refuses to continue while it is
	 * empty. Its values "10.00", "20.00" and "30.00" are both sent as value and parsed for the
	 * deduction.
	 */
	private String check_money = "";
	/**
	 * Phone and password are captured when cz_btn is pressed, and yes_btn sends these captured
	 * copies rather than re-reading the fields.
	 */
	private String phone_string = "";
	private String password_string = "";
	private User user;
	private UserDAO dao;
	/**
	 * Parsed once from the stored user; every tile threshold and the success deduction use this
	 * copy.
	 */
	private float bonus;

	/**
	 * Kept so that the response handler can cancel this same request in the queue.
	 */
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	/**
	 * Null until showDialog runs; both listeners and cancel_btn call dismiss on it.
	 */
	private MyDialog3 dialog = null;

	/**
	 * Handles the charge reply: it closes the loading dialog and the confirm dialog first, then
	 * reads the JSON error code.
	 */
	Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			System.out.println(response);
			// mQueue and stringRequest are both set before any request exists, so they are
			// available here.
			mQueue.cancelAll(stringRequest);
			if (dlg != null)
				dlg.dismiss();
			dialog.dismiss();
			try {
				JSONObject node = new JSONObject(response);
				String error = node.getString("error");
				if (error.equals("0")) {

					// For example, bonus 25.5 and check_money "20.00" give 5.5, which is stored as
					// the string "5.5".
					float balances = bonus - Float.parseFloat(check_money);

					user.setBonus(balances + "");
					dao.updateUser(user);

					ShowToast("充值提交成功!处理中...");
					backAnimActivity();

				} else {
					// A reply that is not JSON, or that lacks error or errorMessage, throws
					// JSONException; it is only printed, so the user sees no toast.
					String errorMessage = node.getString("errorMessage");
					ShowToast(errorMessage);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On a network or server failure the confirm dialog is always dismissed. The toast appears
	 * only when the error carries a non-empty message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			dialog.dismiss();
			try {

				// If getMessage() is null this call throws, and the catch below then only closes
				// the loading dialog.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null)
						dlg.dismiss();
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null)
					dlg.dismiss();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_cz);

		// The queue is built from the application context so that it is not tied to this activity
		// instance.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new UserDAO(getApplicationContext());
		user = dao.findByAll();
		// The stored bonus must be a string that Float.parseFloat accepts.
		bonus = Float.parseFloat(user.getBonus());

		// user and bonus are set before this call because setValue, reached from initLayout, reads
		// both.
		init();

	}

	@Override
	public void initLayout() {
		phone = (EditText) findViewById(R.id.phone);
		// The watcher refers to sim_text, which is only looked up further down; it first fires on
		// setValue's setText, after that lookup.
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String p = phone.getText().toString();

				// Only a full 11-digit number is passed to SIMCardInfo.getOperater; any other
				// length clears the label.
				if (p.length() == 11) {
					sim_text.setText(SIMCardInfo.getOperater(p));
				} else
					sim_text.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		sim_text = (TextView) findViewById(R.id.sim_text);
		money = (TextView) findViewById(R.id.money);
		cz_money = (TextView) findViewById(R.id.cz_money);
		password = (EditText) findViewById(R.id.password);
		cz_money1 = (TextView) findViewById(R.id.cz_money1);
		cz_money2 = (TextView) findViewById(R.id.cz_money2);
		cz_money3 = (TextView) findViewById(R.id.cz_money3);
		check_image1 = (ImageView) findViewById(R.id.check_image1);
		check_image2 = (ImageView) findViewById(R.id.check_image2);
		check_image3 = (ImageView) findViewById(R.id.check_image3);
		// Must come after every findViewById above, since it writes to sim_text, money and the
		// tiles.
		setValue();
	}

	@Override
	public void initListener() {
		// The yes and cancel buttons are wired in showDialog, because they live in the dialog's
		// own view.
		cz_money1.setOnClickListener(this);
		cz_money2.setOnClickListener(this);
		cz_money3.setOnClickListener(this);
		findViewById(R.id.cz_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	/**
	 * Fills the phone and balance and paints each tile by what the bonus covers: bg2 with lan2
	 * text when affordable, bg1 with bai text when not. For example, bonus 25 enables the 10 and
	 * 20 tiles and leaves the 30 tile off.
	 */
	private void setValue() {
		phone.setText(user.getPhone());

		// An empty stored phone leaves the carrier label blank instead of looking up an empty
		// number.
		if (!user.getPhone().equals(""))
			sim_text.setText(SIMCardInfo.getOperater(user.getPhone()));

		money.setText("￥" + user.getBonus() + "");

		// The bands are half-open, so exactly 20 falls in the second band and enables two tiles.
		if (bonus >= 10 && bonus < 20) {
			cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
			cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
			cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);

			cz_money1.setTextColor(getResources().getColor(R.color.lan2));
			cz_money2.setTextColor(getResources().getColor(R.color.bai));
			cz_money3.setTextColor(getResources().getColor(R.color.bai));
		} else if (bonus >= 20 && bonus < 30) {
			cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
			cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
			cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);

			cz_money1.setTextColor(getResources().getColor(R.color.lan2));
			cz_money2.setTextColor(getResources().getColor(R.color.lan2));
			cz_money3.setTextColor(getResources().getColor(R.color.bai));
		} else if (bonus >= 30) {
			cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
			cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
			cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg2);

			cz_money1.setTextColor(getResources().getColor(R.color.lan2));
			cz_money2.setTextColor(getResources().getColor(R.color.lan2));
			cz_money3.setTextColor(getResources().getColor(R.color.lan2));
		}else
		{
			// Below 10 no tile is affordable, and all three keep the off look.
			cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg1);
			cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
			cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
			
			cz_money1.setTextColor(getResources().getColor(R.color.bai));
			cz_money2.setTextColor(getResources().getColor(R.color.bai));
			cz_money3.setTextColor(getResources().getColor(R.color.bai));
		}
	}

	@Override
	public void onClick(View v) {
		// The tile cases always set check_money and the amount label, but only repaint when the
		// bonus covers that amount.
		switch (v.getId()) {
		case R.id.cz_money1:
			check_money = "10.00";
			cz_money.setText("￥10.00");
			// With bonus 8, tapping the 10 tile still sets check_money to "10.00" while the tiles
			// keep their off look.
			if (bonus >= 10)
				setMoneyLayout(1);

			break;
		case R.id.cz_money2:
			check_money = "20.00";
			cz_money.setText("￥20.00");
			if (bonus >= 20)
				setMoneyLayout(2);
			break;
		case R.id.cz_money3:
			check_money = "30.00";
			cz_money.setText("￥30.00");
			if (bonus >= 30)
				setMoneyLayout(3);
			break;
		// From the confirm dialog: this shows the loading dialog and sends the values captured
		// when cz_btn was pressed.
		case R.id.yes_btn:
			showLoadingDialog(this);
			httpRequest(phone_string, password_string, check_money);
			break;
		// This dismisses only; the captured inputs and the chosen amount are kept for another try.
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		case R.id.cz_btn:
			phone_string = phone.getText().toString();
			password_string = password.getText().toString();

			// The checks run in a fixed order (phone, then password, then amount), and only the
			// first empty field gets a toast.
			if (phone_string.equals("") || password_string.equals("")
					|| check_money.equals("")) {
				if (phone_string.equals(""))
					ShowToast("手机号码不能为空!");
				else if (password_string.equals(""))
					ShowToast("请输入支付密码!");
				else if (check_money.equals(""))
					ShowToast("请选择充值金额!");
				// The break skips showDialog, so no confirm dialog opens while any input is empty.
				break;
			}

			// Opens a new confirm dialog and stores it in the dialog field, replacing any earlier
			// one.
			showDialog(phone_string, check_money);
			break;
		case R.id.back_btn:
			backAnimActivity();
			break;
		}
	}

	/**
	 * Repaints the tiles with the chosen amount i (1 to 3) marked: its tile gets bg3 with bai text
	 * and its tick is shown. The other tiles keep the affordable or off look from the same bonus
	 * bands as setValue.
	 */
	private void setMoneyLayout(int i) {
		switch (i) {
		case 1:
			if (bonus >= 10 && bonus < 20) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.VISIBLE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 20 && bonus < 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.VISIBLE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.lan2));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				check_image1.setVisibility(View.VISIBLE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.lan2));
				cz_money3.setTextColor(getResources().getColor(R.color.lan2));
			}else
			{
				// With bonus below 10 only the chosen tile changes, while the other two stay off.
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.VISIBLE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			}
			break;
		case 2:
			if (bonus >= 10 && bonus < 20) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.VISIBLE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 20 && bonus < 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.VISIBLE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.VISIBLE);
				check_image3.setVisibility(View.GONE);

				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.lan2));
			}else
			{

				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.VISIBLE);
				check_image3.setVisibility(View.GONE);
				
				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			}
			break;
		case 3:
			if (bonus >= 10 && bonus < 20) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.VISIBLE);
				
				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 20 && bonus < 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.VISIBLE);
				
				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.lan2));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			} else if (bonus >= 30) {
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg2);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.VISIBLE);

				cz_money1.setTextColor(getResources().getColor(R.color.lan2));
				cz_money2.setTextColor(getResources().getColor(R.color.lan2));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			}else
			{
				cz_money1.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money2.setBackgroundResource(R.drawable.phone_cz_money_bg1);
				cz_money3.setBackgroundResource(R.drawable.phone_cz_money_bg3);
				check_image1.setVisibility(View.GONE);
				check_image2.setVisibility(View.GONE);
				check_image3.setVisibility(View.VISIBLE);
				
				cz_money1.setTextColor(getResources().getColor(R.color.bai));
				cz_money2.setTextColor(getResources().getColor(R.color.bai));
				cz_money3.setTextColor(getResources().getColor(R.color.bai));
			}
			break;

		}
	}

	/**
	 * Sends the charge only when NetUtil reports a network; otherwise it closes the loading dialog
	 * and shows a toast.
	 */
	private void httpRequest(String phone, final String payment_password, String value) {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {

			// The same time string goes into both the signed list and the URL.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signed list holds payment_password, but the URL list below omits it; changing
			// the order or contents of this array changes the sign value.
			String[] data = { "time=" + time, "phone=" + phone,
					"payment_password=" + payment_password,
					"uid=" + user.getId(), "value=" + value };
			// the signature is the MD5 of the signed parameters plus the API key
			String sign = GbbHelpClass.getSign("charge-mobile/charge", data)
					+ "YOUR_API_SIGN_KEY";
			// the payment password goes in the POST body, never in the URL
			String url = GbbHelpClass.getUrl("charge-mobile/charge", new String[] { "time=" + time,
					"phone=" + phone, "uid=" + user.getId(), "value=" + value })
					+ "&sign=" + MD5.getMD5(sign);
			// The POST body is built from getParams, which is why the request is made as an
			// anonymous subclass.
			stringRequest = new StringRequest(Request.Method.POST, url, responseListener,
					errorListener) {
				@Override
				protected Map<String, String> getParams() {
					return Collections.singletonMap("payment_password", payment_password);
				}
			};
			// The reply arrives in responseListener or errorListener, which both dismiss dialog,
			// so showDialog has always run before this point.
			mQueue.add(stringRequest);

		} else {
			// Only the loading dialog is closed here; the confirm dialog stays open.
			if (dlg != null)
				dlg.dismiss();
			ShowToast("请检查网络!");
		}
	}

	/**
	 * Builds the confirm dialog showing the captured phone and amount; check_money "20.00" is
	 * shown as 20.00 followed by the yuan sign.
	 */
	private void showDialog(String phone_string, String check_money) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog_phone_cz, null);

		// A tap outside the dialog closes it, and the captured values are kept for the next
		// attempt.
		dialog = new MyDialog3(PhoneCZActivity.this, view, R.style.MyDialog,
				R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView phone = (TextView) view.findViewById(R.id.phone);
		phone.setText(phone_string);
		TextView value = (TextView) view.findViewById(R.id.value);
		value.setText(check_money + "元");

		// Both buttons report to this activity's onClick, where yes_btn starts the request and
		// cancel_btn dismisses the dialog.
		view.findViewById(R.id.yes_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

}
