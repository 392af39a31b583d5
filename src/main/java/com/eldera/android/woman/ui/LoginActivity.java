/*
 * Signs the user in with an account and password. A tap on the login button checks that both
 * fields are filled, then loginHttpRequest builds a signed GET URL and adds it to the Volley queue
 * created in onCreate. The success listener parses the JSON reply and stores the returned user
 * through UserDAO, then opens MainActivity and finishes this screen. Server errors, unparsable
 * replies and network failures each dismiss the loading dialog and show a toast instead.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.User;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private EditText edit_account, edit_password;

	// volley
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_login);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		init();
	}

	@Override
	public void initLayout() {
		edit_account = (EditText) findViewById(R.id.start_login_account);
		edit_password = (EditText) findViewById(R.id.start_login_password);
	}

	@Override
	public void initListener() {
		findViewById(R.id.start_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_login_btn:
			// The account is trimmed but the password is taken as typed, so spaces at either end
			// of a password are sent to the server.
			String account = edit_account.getText().toString().trim();
			String password = edit_password.getText().toString();
			// Because the account is trimmed first, an account of only spaces counts as empty and
			// no request is made.
			if (account.equals("") || password.equals("")) {
				ShowToast("请输入账号和密码!");
			} else {
				loginHttpRequest(account, password);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录请求
	 */
	private void loginHttpRequest(String account, String password) {
		// Without a network only a toast is shown, and no loading dialog is opened, so there is
		// nothing to dismiss later.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			showLoadingDialog(LoginActivity.this);
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// 参数按名称排序；签名为路径加参数再加固定后缀
			String[] datas = {"account=" + account, "password=" + password, "time=" + time};
			// The order of datas is the order GbbHelpClass uses for both the signed string and the
			// URL, so any new parameter must be inserted where the existing comment's name
			// ordering puts it.
			String sign = GbbHelpClass.getSign("account/login", datas) + "SIGN_SECRET_PLACEHOLDER";
			// Only the MD5 of the signed string is sent, as the sign parameter; the fixed suffix
			// appended above never appears in the URL.
			String path = GbbHelpClass.getUrl("account/login", datas) + "&sign=" + MD5.getMD5(sign);
			stringRequest = new StringRequest(path, login_l, el);
			mQueue.add(stringRequest);
		} else {
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> login_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				// An error value of "0" means success; if the key is missing, getString throws and
				// the catch shows the generic failure toast.
				if (jsonObject.getString("error").equals("0")) {
					User user = AnalysisJsonUtil.analysisLogin(response);
					// Login only succeeds when parsing yields a user and the DAO reports that it
					// saved it, because MainActivity reads this stored user on start and returns
					// here if there is none.
					if (user != null && new UserDAO(getApplicationContext()).addModel(user)) {
						startAnimActivity(MainActivity.class);
						// Finishing removes the login screen from the back stack, so pressing back
						// on the main screen does not come back here.
						finish();
					} else {
						ShowToast("登录失败!");
					}
				} else {
					// optString returns an empty string when the reply has no errorMessage, so the
					// toast may be blank.
					ShowToast(jsonObject.optString("errorMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowToast("登录失败!");
			}
		}
	};

	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("网络不给力!");
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
