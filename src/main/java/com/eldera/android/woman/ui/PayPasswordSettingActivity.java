/*
 * Lets the user set a payment password or change an existing one. onCreate loads the stored user
 * before init, because initLayout reads its has_payment_password flag to decide whether the
 * old-password row is shown. On confirm, onClick checks the length, the empty fields and that the
 * two new entries match, then shows a loading dialog and calls httpRequest, which posts the change
 * through Volley. The response and error listeners dismiss the dialog and report the outcome;
 * after a first-time set succeeds, the flag is switched to "true" and saved.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码设置
 * 
 */
public class PayPasswordSettingActivity extends BaseActivity {

	// 老密码输入框
	private EditText old_password;
	// 新密码输入框
	private EditText password;
	// 新密码确认框
	private EditText ok_password;
	private LinearLayout old_password_layout;
	private User user;
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_setting_password);
		// A single queue serves all requests made by this activity.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// 获取用户对象
		UserDAO userdao = new UserDAO(getApplicationContext());
		// The user must be loaded before init, because initLayout and onClick read its
		// has_payment_password field.
		user = userdao.findByAll();
		init();
	}

	@Override
	public void initLayout() {
		this.old_password = (EditText) this.findViewById(R.id.old_password);
		this.password = (EditText) this.findViewById(R.id.password);
		this.ok_password = (EditText) this.findViewById(R.id.ok_password);
		this.old_password_layout = (LinearLayout) this
				.findViewById(R.id.old_password_layout);
		// 支付密码如果已经设置则显示旧密码栏 否则隐藏
		if (user.getHas_payment_password().equals("true")) {
			old_password_layout.setVisibility(View.VISIBLE);
		} else {
			old_password_layout.setVisibility(View.GONE);
		}

	}

	@Override
	public void initListener() {
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		this.findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			String old_password_string = old_password.getText().toString();
			String password_string = password.getText().toString();
			String ok_password_string = ok_password.getText().toString();

			// Lengths from 6 to 12 inclusive pass. Because this check comes first, an empty new
			// password gets the length message rather than an empty-field prompt.
			if (password_string.length() < 6 || password_string.length() > 12) {
				ShowToast("密码长度应大于6位小于12位!");
				return;
			}

			if (user.getHas_payment_password().equals("true")) {
				// Only the first empty field is reported, checked in the order old, new, confirm.
				if (old_password_string.equals("") == true
						|| password_string.equals("") == true
						|| ok_password_string.equals("") == true) {
					if (old_password_string.equals("")) {
						ShowToast("请输入旧密码!");
					} else if (password_string.equals("")) {
						ShowToast("请输入新密码!");
					} else if (ok_password_string.equals("")) {
						ShowToast("请确认新密码!");
					}
				} else {
					if (password_string.equals(ok_password_string)) {
						// Each path in httpRequest and its listeners dismisses this dialog.
						showLoadingDialog(this);
						httpRequest(old_password_string, password_string);
					} else {
						ShowToast("两次输入的密码不一样!");
					}
				}
			} else {
				if (password_string.equals("") == true
						|| ok_password_string.equals("") == true) {
					if (password_string.equals("")) {
						ShowToast("请输入密码!");
					} else if (ok_password_string.equals("")) {
						ShowToast("请确认密码!");
					}
				} else {
					if (password_string.equals(ok_password_string)) {
						showLoadingDialog(this);
						// When no password exists yet, the old-password row is hidden, so whatever
						// that field holds, normally empty text, is still sent as the old
						// password.
						httpRequest(old_password_string, password_string);
					} else {
						ShowToast("两次输入的密码不一样!");
					}
				}
			}

			break;
		default:
			break;
		}
	}

	private void httpRequest(final String old_password, final String password) {
		// Without a network no request is made; the dialog is closed and a toast asks the user to
		// check the connection.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// The same time value goes into both the signature and the URL, so the two match.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());

			String path;
			String[] datas = { "time=" + time,
					"old_payment_password=" + old_password,
					"payment_password=" + password, "uid=" + user.getId() };
			// The signature is built over time, both passwords and uid, plus a fixed suffix, and
			// its MD5 is added to the URL. It covers the passwords even though the URL itself
			// carries only time and uid.
			String sign = GbbHelpClass.getSign(
					"account/change-payment-password", datas)
					+ "YOUR_APP_NETWORK_KEY";
			// the payment passwords go in the POST body, never in the URL
			path = GbbHelpClass.getUrl("account/change-payment-password",
					new String[] { "time=" + time, "uid=" + user.getId() }) + "&sign=" + MD5.getMD5(sign);
			// The anonymous subclass overrides getParams, which Volley uses to build the form body
			// of this POST.
			stringRequest = new StringRequest(Request.Method.POST, path, responseListener,
					errorListener) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("old_payment_password", old_password);
					params.put("payment_password", password);
					return params;
				}
			};
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			JSONObject jsonObject;
			String error;
			try {
				jsonObject = new JSONObject(response);
				error = jsonObject.getString("error");
				// An error value of "0" means success; any other value shows the server's
				// errorMessage. Missing keys throw a JSONException, which is only printed, so the
				// screen stays open without a toast.
				if (error.equals("0")) {
					if (user.getHas_payment_password().equals("true")) {
						ShowToast("支付密码修改成功!");
					} else {
						ShowToast("支付密码设置成功!");
						// The flag is changed only on the first set, so the next visit shows the
						// old-password row.
						user.setHas_payment_password("true");
						new UserDAO(getApplicationContext()).updateUser(user);
					}
					backAnimActivity();
				} else {
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast(errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// When the error has no message, isEmpty throws; the catch still closes the dialog
				// but shows no toast.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		}
	};
}
