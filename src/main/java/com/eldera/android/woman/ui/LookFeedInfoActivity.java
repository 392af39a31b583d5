/*
 * Shows one feed item fetched from the server: its title, author, a read count and HTML body in a
 * WebView, plus share buttons. onCreate reads the feed id, uid and tag name from the Intent and
 * starts a signed Volley GET; the response listener parses the result into the feed field and
 * calls setValue to fill the views. A loading layout and a failure layout swap visibility as the
 * request runs, fails or is retried by tapping the failure layout. Click handlers and the
 * JavaScript bridge only act once the feed field is set. Sharing either posts a plain share with a
 * share-count request or, for feeds carrying a bonus, a reward share that broadcasts the updated
 * feed.
 */
package com.eldera.android.woman.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.R;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.ShareOkInterface;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.httpReturnListener.MyShareAddNum;
import com.eldera.android.woman.httpReturnListener.MyShareAddNumError;
import com.eldera.android.woman.model.Feed;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LookFeedInfoActivity extends BaseActivity {
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Null until the first successful response; every click handler that reads it checks for null
	 * first.
	 */
	private Feed feed;
	
	private ImageView share_btn;
	
	private TextView share_money_btn;
	
	protected ImageLoader imageLoader = null;
    private DisplayImageOptions options2 = null;
	
	private TextView title;
	
	private TextView nickname;
	
	private TextView show_times;
	
	private WebView webView;
	
	private ImageView loadingImage;
	
	private LinearLayout loadingFailLay;
	
	private LinearLayout loadingLay;
	
	/**
	 * Screen width in pixels from GbbHelpClass, read in onCreate.
	 */
	private int w = 0;
	private String feed_id = "";
	private String uid = "";
	private String tag_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_feed_info);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		options2 = Options.getListOptions2();
		w = GbbHelpClass.getWidth(getApplicationContext());
		// feed_id and uid must be read before httpRequest runs, because both go into the request
		// URL and its signature.
		feed_id = getIntent().getStringExtra("feed_id");
		uid = getIntent().getStringExtra("uid");
		tag_name = getIntent().getStringExtra("tag_name");
		init();
		httpRequest();
	}

	@Override
	public void initLayout() {
		title = (TextView)findViewById(R.id.title);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w/10,w/10);
		p.setMargins(20,20,20,20);
		nickname = (TextView)findViewById(R.id.nickname);
		show_times = (TextView)findViewById(R.id.show_times);
		webView = (WebView)findViewById(R.id.webview);
        // JavaScript must be on for the page to call the bridge registered below. The user agent
        // gets a suffix appended, and cached content is used before going to the network.
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + "baobao");
        settings.setDefaultTextEncodingName("GBK");
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts reach JsToJava under the name "buttonListner"; the name must match what the
        // loaded HTML calls.
        webView.addJavascriptInterface(new JsToJava(), "buttonListner");
        loadingImage = (ImageView)this.findViewById(R.id.loading_image);
        // Starts the animation on the loading image at once, so it spins until the response or
        // error listener hides the loading layout.
        Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		} 
		loadingLay = (LinearLayout)this.findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout)this.findViewById(R.id.loading_fail_layout);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		share_btn = (ImageView)findViewById(R.id.share_btn);
		share_money_btn = (TextView)this.findViewById(R.id.share_money_btn);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.look_feed_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		nickname.setOnClickListener(this);
		loadingFailLay.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_money_btn.setOnClickListener(this);
	}
	
	public class JsToJava {
        @JavascriptInterface
        @SuppressLint("NewApi")
        public void showImage(String str) {
        		Intent in = new Intent(getApplicationContext(),ListPhotoActivity.class);
        		in.putExtra("path", feed.getImages());
        		in.putExtra("ID", str);
        		startActivity(in);
        		ActivityAnimator animator = new ActivityAnimator();
	    		try {
	    		    Method method = animator.getClass().getMethod("stackAnimation", Activity.class);
	    		    method.invoke(animator, LookFeedInfoActivity.this);
	    		} catch (Exception e) {
	    		    e.printStackTrace();
	    		}
        }
    }
	
	public void loadUrl(StringBuilder html,WebView webView) {
        // The HTML is loaded as data with a null base URL and UTF-8 encoding, then reload is
        // called on the WebView.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        webView.reload();
		
	}
	
	private void setValue() {
		title.setText(feed.getTitle());
		nickname.setText("作者:" + feed.getNickname());
		int max= 5000;
		int min=2000;
		Random random = new Random();

		// The read count is random and not taken from the feed. nextInt(5000) gives 0 to 4999, %
		// 3001 keeps it below 3001, and +2000 shifts it, so the range is 2000 to 5000. For
		// example, 4500 % 3001 = 1499, and 1499 + 2000 = 3499.
		int s = random.nextInt(max)%(max-min+1) + min;
		show_times.setText("阅读数:"+s);
		StringBuilder html = new StringBuilder();
		// Each img tag gets a 100% width style so images scale to the WebView width.
		html.append(feed.getContent().replace("<img", "<img style=\"width:100%\""));
		loadUrl(html, webView);
		// A bonus of exactly "0.00" shows the plain share button. Any other string shows the money
		// share button, with the shared-state background when the feed was already shared.
		if(feed.getBonus().equals("0.00")){
			share_btn.setVisibility(View.VISIBLE);
			share_money_btn.setVisibility(View.GONE);
		}else {
			if(feed.getShared().equals("true")){
				share_money_btn.setBackgroundResource(R.drawable.share_ok_btn);
			}
			share_btn.setVisibility(View.GONE);
			share_money_btn.setVisibility(View.VISIBLE);
		}
		
	}
	
	Response.Listener<String> feedResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            System.out.println(response);
            mQueue.cancelAll(stringRequest);
            // dlg is inherited from BaseActivity; it is dismissed here only when it is set.
            if(dlg!=null)dlg.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String error = jsonObject.getString("error");
                // An "error" value of "0" means success. Any other value shows the failure layout,
                // which the user can tap to retry. If the JSON cannot be parsed, the exception is
                // only printed and the loading layout stays visible.
                if(error.equals("0")){
                	loadingLay.setVisibility(View.GONE);
        			loadingFailLay.setVisibility(View.GONE);
                	feed = AnalysisJsonUtil.analysisCommentFeed(response);
                	setValue();
                }else{
                	loadingLay.setVisibility(View.GONE);
        			loadingFailLay.setVisibility(View.VISIBLE);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener feedErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	Log.e("TAG", error.getMessage(), error);
        	try {
        		// If getMessage() returns null, isEmpty throws and the catch block shows the same
        		// toast and failure layout. An empty message changes nothing, so the loading
        		// layout stays visible.
        		if(!error.getMessage().isEmpty()){
        			if(dlg!=null)dlg.dismiss();
        			ShowToast("网络不给力!");
        			loadingLay.setVisibility(View.GONE);
        			loadingFailLay.setVisibility(View.VISIBLE);
        		}
        	} catch (Exception e) {
        		if(dlg!=null)dlg.dismiss();
        		ShowToast("网络不给力!");
        		loadingLay.setVisibility(View.GONE);
    			loadingFailLay.setVisibility(View.VISIBLE);
        	}
        }
    };
    
    private void httpRequest() {
		// With no network the request is never queued; the failure layout appears at once.
		if(NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK){
			if(dlg!=null)dlg.dismiss();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}else{
			 String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			 // The signed string is the path, then the query parameters in alphabetical order
			 // (feed_id, order, show, time, uid) with no separator before feed_id, then a suffix.
			 // Its MD5 goes in the sign parameter. The URL carries the same values in a different
			 // order, so any parameter change must be made in both strings.
			 String str = "feed/comments" + "feed_id=" + feed_id + "&order=" + "created_at" + "&show=1" + "&time=" + times + "&uid=" + uid + "YOUR_SIGN_SECRET";
			 String url = AnalysisJsonUtil.httpUrl + "/feed/comments?uid=" + uid + "&sign=" + MD5.getMD5(str) + "&time=" + times + "&show=1" + "&feed_id=" + feed_id + "&order=" + "created_at";
			 stringRequest = new StringRequest(url,feedResponseListener,feedErrorListener);
			 // 8000 ms timeout, one retry, backoff multiplier 1.0, so the retry also gets 8000 ms.
			 stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 
	                 1, 
	                 1.0f));
			 mQueue.add(stringRequest);
		}
	}
    
	@Override
	public void onClick(View v) {
		ActivityAnimator animator = new ActivityAnimator();
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			// Retry tap: shows the loading layout first. When the network is still missing, it
			// switches back to the failure layout after one second so the tap still gives visible
			// feedback.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if(NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK){
				new Handler().postDelayed(new Runnable(){
	            public void run() {
	            	loadingLay.setVisibility(View.GONE);
	    			loadingFailLay.setVisibility(View.VISIBLE);
	            }
				}, 1000);
			}else{
				httpRequest();
			}
			break;
		case R.id.nickname:
			if(this.feed!=null){
				Intent intent = new Intent(getApplicationContext(),UserInfoActivity.class);
				intent.putExtra("user_id", feed.getUser_id());
				startActivity(intent);
				try {
				    Method method = animator.getClass().getMethod("stackAnimation", Activity.class);
				    method.invoke(animator, LookFeedInfoActivity.this);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
			break;
		case R.id.share_btn:
			if(this.feed!=null){
				// The plain share uses the content with HTML tags removed. With an empty title,
				// the share title is the first 25 characters plus "..." when the text is longer
				// than 25; a 40-character text gives its first 25 characters and "...".
				// ShareUtil.mTitle is appended in every case.
				String content = GbbHelpClass.delHTMLTag(feed.getContent());
				String t = "";
				if(feed.getTitle().equals("")){
					if(content.length()>25){
						t = content.substring(0,25) + "..." + ShareUtil.mTitle;
					}else{
						t = content + ShareUtil.mTitle;
					}
				}else{
					t = feed.getTitle() + ShareUtil.mTitle;
				}
				String url = ShareUtil.httUrl + feed.getId();
				UMImage mUMImgBitmap = null;
				// Images are a comma-separated string, and only the first entry becomes the share
				// image. An empty string falls back to the launcher icon.
				if(!feed.getImages().equals("")){
					String images[] = feed.getImages().split(",");
					mUMImgBitmap = new UMImage(getApplicationContext(),images[0]);
				}else{
					mUMImgBitmap = new UMImage(getApplicationContext(),R.drawable.ic_launcher);
				}
				ShareUtil.addShare(this, t, content, url, mUMImgBitmap);
				//分享接口
				try{
					String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
					String str = "feed/share" + "feed_id=" + feed.getId() +"&time=" + times + "&uid=" + uid + "YOUR_SIGN_SECRET";
					String mUrl = AnalysisJsonUtil.httpUrl + "/feed/share?uid=" + uid + "&sign=" + MD5.getMD5(str) + "&time=" + times + "&feed_id=" + feed.getId();
					RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
					StringRequest stringRequest = new StringRequest(mUrl,new MyShareAddNum(),new MyShareAddNumError());
					mQueue.add(stringRequest);
					}catch(Exception e){
						
					}
			}
			break;
		case R.id.share_money_btn:
			if(this.feed!=null){
				// The money share button builds its content in setShareContent, which differs from
				// the plain share path by prefixing a tag.
				setShareContent();
			}
			break;
		case R.id.look_feed_btn:
			if(this.feed!=null){
				// Opens the full feed page with "isClickCommentBtn" passed as the string "false",
				// not a boolean.
				Intent feedInfo = new Intent(getApplicationContext(),NewFeedInfoActivity.class);
					feedInfo.putExtra("feed_id", feed.getId());
					feedInfo.putExtra("isClickCommentBtn", "false");
					startActivity(feedInfo);
					try {
					    Method method = animator.getClass().getMethod("stackAnimation", Activity.class);
					    method.invoke(animator, LookFeedInfoActivity.this);
					} catch (Exception e) {
					    e.printStackTrace();
					}
			}
			break;
		case R.id.avatar:
			if(this.feed!=null){
				Intent intent = new Intent(getApplicationContext(),UserInfoActivity.class);
				intent.putExtra("user_id", feed.getUser_id());
				startActivity(intent);
				try {
				    Method method = animator.getClass().getMethod("stackAnimation", Activity.class);
				    method.invoke(animator, LookFeedInfoActivity.this);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
			break;
		}

	}
	
	private void setShareContent(){
		// When the feed has tags and the stripped content does not already contain the first tag's
		// name, that name is prefixed as "#name#", so the tag is in the text before the
		// 25-character title cut.
		String content = GbbHelpClass.delHTMLTag(feed.getContent());
		if(feed.getTags().size()>0){
			if(content.indexOf(feed.getTags().get(0).getName())==-1){
				content = "#" + feed.getTags().get(0).getName() + "#" + content;
			}
		}
		String t = "";
		if(feed.getTitle().equals("")){
			if(content.length()>25){
				t = content.substring(0,25) + "..." + ShareUtil.mTitle;
			}else{
				t = content + ShareUtil.mTitle;
			}
		}else{
			t = feed.getTitle() + ShareUtil.mTitle;
		}
		String url = ShareUtil.httUrl + feed.getId();
		UMImage mUMImgBitmap = null;
		if(!feed.getImages().equals("")){
			String images[] = feed.getImages().split(",");
			mUMImgBitmap = new UMImage(getApplicationContext(),images[0]);
		}else{
			mUMImgBitmap = new UMImage(getApplicationContext(),R.drawable.ic_launcher);
		}
		
		// A feed with a zero bonus, or one already shared, gets the ordinary share. Only an
		// unshared feed with a bonus goes through addWeiXinShare2 with a completion callback.
		if(feed.getBonus().equals("0.00") || (!feed.getBonus().equals("0.00") && feed.getShared().equals("true"))){
			ShareUtil.addShare(this, t, content, url, mUMImgBitmap);
		}else{
			ShareUtil.addWeiXinShare2(this, t, content, url, mUMImgBitmap,feed,uid,feed.getBonus(),new ShareOkInterface() {
				
				@Override
				public void complete() {
					// On completion the bonus amount is shown, the button switches to the shared
					// background, and a "share_money_refresh" broadcast carries the feed under
					// "SHAREMONEYFEED" so listeners elsewhere can refresh.
					Toast.makeText(getApplicationContext(), "获得" + feed.getBonus() + "元", Toast.LENGTH_LONG).show();
					share_money_btn.setBackgroundResource(R.drawable.share_ok_btn);
					// 分享奖励组件间的通信
				 	Intent in = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("SHAREMONEYFEED", feed);
					in.putExtras(mBundle);
					in.setAction("share_money_refresh");
					sendBroadcast(in);		
				}
			});
		}
	}
}
