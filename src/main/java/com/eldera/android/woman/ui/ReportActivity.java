/*
 * Lets the user report a feed item by choosing one of four reasons, then sends the report as a
 * signed GET request through Volley. Tapping a row highlights its icon and stores that reason's
 * text in content; ok_btn refuses to send until a reason has been chosen. reportHttpRequest builds
 * a signature string from the path and sorted parameters, MD5-hashes it and queues the request.
 * report_l and errorListener close the loading dialog and show the outcome. Umeng analytics is
 * told about resume and pause.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity{
	
	private ImageView imageView1,imageView2,imageView3,imageView4;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * content stays empty until a reason row is tapped, which is what ok_btn checks.
	 */
	private String content = "",feed_id = "",uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// Adds this screen to the ExitApplication list of activities.
		ExitApplication.getInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		feed_id = getIntent().getStringExtra("feed_id");
		uid = getIntent().getStringExtra("uid");
		init();
		
	}

	@Override
	public void initLayout() {
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView3 = (ImageView) findViewById(R.id.image3);
		imageView4 = (ImageView) findViewById(R.id.image4);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		findViewById(R.id.layout4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			if(!content.equals("")){
				showLoadingDialog(this);
				reportHttpRequest();
			}else{
				ShowToast("请选择一个理由!");
			}
			break;
		case R.id.layout1:
			// Each reason case sets its own icon to report_image2 and the other three to
			// report_image, so exactly one row looks selected; content takes the reason text sent
			// to the server.
			imageView1.setImageResource(R.drawable.report_image2);
			imageView2.setImageResource(R.drawable.report_image);
			imageView3.setImageResource(R.drawable.report_image);
			imageView4.setImageResource(R.drawable.report_image);
			content = "不当图片";
			break;
		case R.id.layout2:
			imageView1.setImageResource(R.drawable.report_image);
			imageView2.setImageResource(R.drawable.report_image2);
			imageView3.setImageResource(R.drawable.report_image);
			imageView4.setImageResource(R.drawable.report_image);
			content = "版权问题";
			break;
		case R.id.layout3:
			imageView1.setImageResource(R.drawable.report_image);
			imageView2.setImageResource(R.drawable.report_image);
			imageView3.setImageResource(R.drawable.report_image2);
			imageView4.setImageResource(R.drawable.report_image);
			content = "不当言论";
			break;
		case R.id.layout4:
			imageView1.setImageResource(R.drawable.report_image);
			imageView2.setImageResource(R.drawable.report_image);
			imageView3.setImageResource(R.drawable.report_image);
			imageView4.setImageResource(R.drawable.report_image2);
			content = "其他";
			break;
		}
		
	}
	
	Response.Listener<String> report_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			// Cancels the request this response came from before handling it.
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				// An "error" of "0" means the report was accepted and the screen closes; any other
				// value keeps it open. A parse failure is only printed, with the dialog already
				// dismissed above.
				if(jsonObject.getString("error").equals("0")){
					ShowToast("举报成功!");
					backAnimActivity();
				}else{
					ShowToast("举报失败!");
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
				// The dialog is dismissed with a toast only when the error message is non-empty.
				// If reading the message throws, the catch still dismisses the dialog, but no
				// toast is shown.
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
	
	private void reportHttpRequest(){
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String timestamp = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// signature secret appended to the sorted parameters
			String sign = "feed/reportcontent=" + content + "&feed_id=" + feed_id + "&time=" + timestamp + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			// The signature covers the path "feed/report" plus content, feed_id, time and uid in
			// alphabetical order, using the raw content. The URL itself sends content URL-encoded
			// with the MD5 of that string as sign.
			String path = AnalysisJsonUtil.httpUrl+ "/feed/report?sign="
					+ MD5.getMD5(sign) + "&time=" + timestamp
					+ "&uid=" + uid
					+ "&feed_id=" + feed_id
					+ "&content=" + URLEncoder.encode(content);

			// This StringRequest constructor issues a GET and delivers its results to report_l or
			// errorListener.
			stringRequest = new StringRequest(path,
					report_l, errorListener);
			mQueue.add(stringRequest);
		}else{
			// With no network nothing is queued; the dialog is closed and a toast asks the user to
			// check the connection.
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed and closes the screen with the exit animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backAnimActivity();
			flag = true;
		}
		return flag;
	}
	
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
