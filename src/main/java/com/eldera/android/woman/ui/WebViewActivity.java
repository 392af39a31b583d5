/*
 * Shows a titled web page inside the app and sends the stored user's id both in the URL and in a
 * signed, Base64 "auth" header. The page's script can call back into Java to open tag feeds or to
 * start shares. The user, name, url and image fields are set in onCreate from the database and the
 * intent extras, and initLayout relies on them to build and load the page. A share request from
 * script stores its URL in shareActivityUrl and then opens one of two phone-number dialogs, whose
 * buttons lead through onClick either to a share or to the profile editor.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.MyDialog3;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.model.User;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	
	private String name;
	private String url;//当前页面的url
	private String image;
	
	private MyDialog3 dialog;
	private MyDialog3 dialog2;
	
	private User user;

	/**
	 * Set by shareActivity from page script and read by the yes and yes2 dialog buttons; it stays
	 * empty until the page asks to share.
	 */
	private String shareActivityUrl="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		UserDAO userDAO=new UserDAO(getApplicationContext());
		user=userDAO.findByAll();
		name=getIntent().getStringExtra("name");
		url=getIntent().getStringExtra("url");
		image=getIntent().getStringExtra("image");
		init();

	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void initLayout() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			// Links followed this way are loaded without the auth header that loadUrl(String)
			// adds.
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the loading dialog opened in initLayout once any page finishes, including
				// pages reached through followed links.
				if (dlg != null)
					dlg.dismiss();
			}
		});
		webView.setWebChromeClient(new xWebChromeClient());
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setDomStorageEnabled(true);
		// The marker is appended with no separator, e.g. "...Mobile Safari/537.36" becomes
		// "...Mobile Safari/537.36baobao".
		mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + "baobao");
		mWebSettings.setDefaultTextEncodingName("GBK");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page script reaches the JsToJava methods as buttonListner.openTagActivity(...),
		// buttonListner.shareActivity(...) and buttonListner.shareActivity2(...).
		webView.addJavascriptInterface(new JsToJava(), "buttonListner");
		showLoadingDialog(this);
		// Every "{uid}" placeholder in the intent URL is replaced with the user's id, e.g.
		// ".../act?uid={uid}" with id 42 becomes ".../act?uid=42".
		loadUrl(url.replace("{uid}",user.getId()));
	}
	
	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
	}
	
	/**
	 * Builds the header from the current time T and user id U: "time=T&uid=U" is hashed by
	 * MD5.getMD5 into S, and "uid=U&time=T&sign=S" is Base64-encoded as the "auth" value. It does
	 * nothing until the WebView has been set up.
	 */
	public void loadUrl(String url){
		if (webView != null) {
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
            String uid=user.getId();
            String s1="time="+time+"&uid="+uid;
            String sign=MD5.getMD5(s1);
            String auth="uid="+uid+"&time="+time+"&sign="+sign;            
            Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
            String strBase64 = new String(Base64.encode(auth.getBytes(), Base64.DEFAULT));
            additionalHttpHeaders.put("auth", strBase64);
			webView.loadUrl(url, additionalHttpHeaders);
			webView.reload();
		}
	}
	
	@Override
	public void onClick(View v) {
    	ActivityAnimator animator=new ActivityAnimator();
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		// This shares the url field as it came from the intent, so any {uid} placeholder is still
		// in it.
		case R.id.share_btn:
			UMImage umImage1=new UMImage(this,image);
			ShareUtil.addShare(this, name, name, url, umImage1);
			break;
			
		// yes and no belong to showDialog (no phone on record), and yes2 and no2 to showDialog2
		// (phone present); the yes buttons share shareActivityUrl, and the no buttons open the
		// profile editor so the phone can be set.
		case R.id.yes:
			dialog.dismiss();
			UMImage umImage=new UMImage(this,image);
			ShareUtil.addWeiXinShare(this, name, name, shareActivityUrl, umImage);
			break;
		case R.id.no:
			dialog.dismiss();
			Intent i = new Intent(getApplicationContext(),EditUserInfoActivity.class);
			i.putExtra("isinpage", "me");
			startActivity(i);
			try {
				// stackAnimation is looked up by reflection as a method taking an Activity; if
				// that fails, the exception is only printed and the editor is still open, just
				// without the transition.
				Method method=animator.getClass().getMethod("stackAnimation", new Class[]{Activity.class});
				method.invoke(animator, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.yes2:
			dialog2.dismiss();
			ShowToast(shareActivityUrl);
			UMImage umImage2=new UMImage(this,image);
			ShareUtil.addWeiXinShare(this, name, name, shareActivityUrl, umImage2);
			break;
		case R.id.no2:
			dialog2.dismiss();
			Intent i2 = new Intent(getApplicationContext(),EditUserInfoActivity.class);
			i2.putExtra("isinpage", "me");
			startActivity(i2);
			try {
				Method method=animator.getClass().getMethod("stackAnimation", new Class[]{Activity.class});
				method.invoke(animator, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	}

	public class xWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

	}

	public class JsToJava extends Object {

		@JavascriptInterface
		public void openTagActivity(String tagId) {
			Intent intent = new Intent(WebViewActivity.this,TagFeedListActivity.class);
			intent.putExtra("tag_id", tagId);
			startActivity(intent);
			ActivityAnimator animator=new ActivityAnimator();
			try {
				Method method=animator.getClass().getMethod("stackAnimation", new Class[]{Activity.class});
				method.invoke(animator, WebViewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void shareActivity(String url) {
			// Kept so that onClick's yes buttons can share it after the user answers the dialog.
			shareActivityUrl=url;
			// Read again here, so a phone number saved in the profile editor after onCreate
			// decides which dialog appears.
			user=new UserDAO(getApplicationContext()).findByAll();
			// 页面脚本在后台线程调用,对话框须在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty phone shows the prompt to add one (yes/no); any other value asks
					// the user to confirm it (yes2/no2).
					if(user.getPhone().equals("")){
						showDialog("请填写手机号，方便官方联系您领取奖品，不会泄露隐私。");
					}else{
						showDialog2("请确认手机号是否正确，方便官方联系您领取奖品，不会泄露隐私。");
					}
				}
			});
		}
		@JavascriptInterface
		public void shareActivity2(final String url){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMImage umImage1=new UMImage(WebViewActivity.this,image);
					ShareUtil.addWeiXinShare(WebViewActivity.this, name, name, url, umImage1);
				}
			});
		}
	}
	
    /**
     * Each call builds a new dialog and overwrites the dialog field that onClick later dismisses;
     * a tap outside closes it without any button callback.
     */
    private void showDialog(String contentString) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_no_phone, null);
        dialog = new MyDialog3(this, view,
                R.style.MyDialog, R.style.dialogWindowAnim2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(contentString);
        view.findViewById(R.id.yes).setOnClickListener(this);
        view.findViewById(R.id.no).setOnClickListener(this);
    }

    private void showDialog2(String contentString) {
    	View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_ok_phone, null);
        dialog2 = new MyDialog3(this, view,
                R.style.MyDialog, R.style.dialogWindowAnim2);
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(contentString);
        view.findViewById(R.id.yes2).setOnClickListener(this);
        view.findViewById(R.id.no2).setOnClickListener(this);
    }
    
	  /** 使用SSO授权必须添加如下代码 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share library's handler for this request code; when no handler
        // matches, the lookup gives null and the result is ignored.
        UMSsoHandler ssoHandler = DemoApplication.mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
