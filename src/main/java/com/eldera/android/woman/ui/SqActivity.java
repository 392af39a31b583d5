/*
 * Collects an application reason, an email address and a numeric QQ number for the tag and user
 * passed in as intent extras, then sends them as one signed request to "tag/apply". A successful
 * response closes the screen; a server error shows its message, and a network error only closes
 * the loading dialog.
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
import com.eldera.android.woman.R;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 申请
 */
public class SqActivity extends BaseActivity {
	
	private EditText sq_edit,emailEdit,qqEdit;
	private String content="",tag_id="",uid="",email="",qq="";
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sq);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// Both extras are read once and are included unchanged in the signature and the URL.
		tag_id=getIntent().getStringExtra("tag_id");
		uid=getIntent().getStringExtra("uid");
		init();
		
	}

	@Override
	public void initLayout() {
		sq_edit=(EditText) findViewById(R.id.sq_edit);
		emailEdit=(EditText) findViewById(R.id.email_edit);
		qqEdit=(EditText) findViewById(R.id.qq_edit);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
        case R.id.ok_btn:
        	content=sq_edit.getText().toString();
        	email=emailEdit.getText().toString();
        	qq=qqEdit.getText().toString();
        	// The checks run in order: empty reason, then invalid email, then non-numeric QQ, and
        	// only the first failure is reported.
        	if(!content.equals("")){
        		if(GbbHelpClass.isEmail(email)){
        			if(GbbHelpClass.isNumeric(qq)){
        				// The loading dialog is shown before the request; every listener path that
        				// reaches it dismisses it.
        				showLoadingDialog(this);
            			httpRequest();
        			}else{
        				ShowToast("输入的qq有误!");
        			}
        		}else{
        			ShowToast("输入的邮箱有误!");
        		}
        	}else{
        		ShowToast("请输入申请理由!");
        	}
			break;
			
		default:
			break;
		}

	}
	
	private void httpRequest() {
		if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
			String url;
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signature covers the raw, unencoded values in key order, followed by the fixed
			// suffix, so the server must decode the URL before it verifies the signature.
			String sign="tag/apply"+"content="+content+"&email="+email+"&qq="+qq+"&tag_id="+tag_id+"&time="+time+"&uid="+uid+"YOUR_SIGN_SECRET";
			// Only content is URL-encoded here; the other values are inserted into the URL as
			// typed.
			url=AnalysisJsonUtil.httpUrl+"/tag/apply?content="+URLEncoder.encode(content)+"&email="+email+"&qq="+qq+"&tag_id="+tag_id+"&time="+time+"&uid="+uid+"&sign="+MD5.getMD5(sign);
			stringRequest = new StringRequest(url, applyListener, errorListener);
	        mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	Response.Listener<String> applyListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				if(dlg!=null){
					dlg.dismiss();
				}
				JSONObject jsonObject = new JSONObject(response);  
	            String result = jsonObject.getString("error");
	            // An "error" value of "0" means the application was accepted, and the screen
	            // closes; otherwise, the server's errorMessage is appended to the failure toast.
	            if(result.equals("0")){
	            	backAnimActivity();
	            }else{
	            	String errorMessage=jsonObject.getString("errorMessage");
	            	ShowToast("申请失败"+errorMessage);
	            }
			} catch (Exception e) {
				// A response that cannot be parsed is only logged; the dialog has already been
				// dismissed above.
				e.printStackTrace();
			}
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// On a network failure the dialog is closed without any toast, and the form stays open
			// for another attempt.
			if(dlg!=null){
				dlg.dismiss();
			}
		}
	};
}
