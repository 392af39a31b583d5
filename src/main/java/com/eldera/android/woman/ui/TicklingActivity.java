/*
 * Sends user feedback. The submit button checks that the content and email fields are filled and
 * that the email passes GbbHelpClass.verifyEmail, and only then does httpRequest send a signed
 * feedback/create request. A reply whose "error" field is "0" shows a success toast and leaves the
 * screen, and any other value shows a failure toast. Volley errors only dismiss the base class's
 * dialog if one is set.
 */
package com.eldera.android.woman.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TicklingActivity extends BaseActivity {
	
	private EditText edit_content , edit_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickling);
		ExitApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	public void initLayout() {
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_email = (EditText) findViewById(R.id.edit_email);
	}

	@Override
	public void initListener() {
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}
	
	private void httpRequest(String strContent,String strEmail){
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			 String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			 // The sign covers the raw content and email in alphabetical parameter order plus a
			 // constant suffix, while the URL passes them through Uri.encode, so the hash is taken
			 // over the unencoded text.
			 String sign = "feedback/create"
					 		+"content="+strContent
					 		+"&email="+strEmail
							+"&time="+time
							+ "SIGN_SECRET_PLACEHOLDER";
			 String path = AnalysisJsonUtil.httpUrl
					 		+"/feedback/create?content="+Uri.encode(strContent)+"&email="+Uri.encode(strEmail)
					 		+"&time="+time
							+"&sign="+MD5.getMD5(sign);
			 // A new Volley queue is created for each submission.
			 RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
			 StringRequest stringRequest = new StringRequest(path,responseListener, errorListener);
			 mQueue.add(stringRequest);
		} else {
			if(dlg != null)
	       		 dlg.dismiss();
			ShowToast("请检查网络!");
		}
	}
	
	Response.Listener<String> responseListener = new Response.Listener<String>() {
        public void onResponse(String response) {
        	ShowLog(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				// getString throws JSONException when the field is absent or the body is not JSON;
				// that is only printed, and no toast is shown.
				String error = jsonObject.getString("error");
				if(error.equals("0")){
					ShowToast("反馈成功!");
					backAnimActivity();
				} else {
					ShowToast("反馈失败!");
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
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch. No toast is shown for any error.
				if (!error.getMessage().isEmpty()) {
					if(dlg != null)
		        		 dlg.dismiss();
				}
			} catch (Exception e) {
				if(dlg != null)
	       		 dlg.dismiss();
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
			
		case R.id.submit_btn:
			String strContent = edit_content.getText().toString();
			String strEmail = edit_email.getText().toString();
			// Both fields must be non-empty; whitespace alone passes this check, so for the email
			// the format check decides.
			if(!strContent.equals("") && !strEmail.equals("")){
				if (GbbHelpClass.verifyEmail(strEmail)) {
					httpRequest(strContent,strEmail);
				} else {
					ShowToast("输入邮箱格式不正确!");
				}
			} else {
				ShowToast("请输入反馈内容和邮箱!");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired for each period the screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
