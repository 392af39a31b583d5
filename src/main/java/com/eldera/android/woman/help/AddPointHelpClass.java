/*
 * Awards points to a user through a signed HTTP GET and shows the reward as an animated badge.
 * addPointHttpRequest stops with a toast when there is no network; otherwise it stores the point
 * count and queues a Volley request. When the response's error code is "0", responseListener
 * broadcasts the returned user and starts the enter animation on the static addPointLayout views
 * that several activities expose. EffectAnimationListener makes those views visible, waits two
 * seconds after the enter animation ends and starts the exit animation, and
 * EffectAnimationListener2 hides them again. For the "publish_photo" business type only the
 * broadcast happens, with no badge.
 */
package com.eldera.android.woman.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.LookFeedIndexActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.MyLikeListActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.SettingActivity;
import com.eldera.android.woman.ui.ShareMoneyListActivity;
import com.eldera.android.woman.ui.TagFeedListActivity;

import org.json.JSONObject;

/**
 * 加积分辅助类
 */
public class AddPointHelpClass {

	private Context context;
	
	/**
	 * Point count of the latest request, read back by the response callback to build the badge
	 * text; a later request on the same instance overwrites it.
	 */
	private String point = "";
	
	private String businessType = "";
	
	/**
	 * businessType decides whether the badge animations run: every listener skips them for
	 * "publish_photo".
	 */
	public AddPointHelpClass(Context context,String businessType) {
		this.context = context;
		this.businessType = businessType;
	}

	/**
	 * 连接服务器,获取json
	 */
	public void addPointHttpRequest(String point,String serial,String uid){

		int netType = NetUtil.getAPNType(context);
		if(netType == NetUtil.NO_NETWORK){
			Toast.makeText(context,"请检查网络!", Toast.LENGTH_LONG).show();
			return;
		}
		
		this.point = point;
		
		RequestQueue mQueue = Volley.newRequestQueue(context);
		String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
		// The string to hash is the path without its leading slash, followed directly by the
		// parameters in the order point, serial, time, uid, with no separator after the path, and
		// then a fixed suffix. Its MD5 becomes the sign parameter. The sign covers the raw serial
		// while the URL carries it encoded with Uri.encode, so any change to the order, separators
		// or encoding changes the sign.
		String u = "account/add-point"+"point="+point+"&serial="+serial+"&time="+time+"&uid="+uid+"YOUR_SIGN_SECRET";
		String sign = MD5.getMD5(u);
		String url = AnalysisJsonUtil.httpUrl+"/account/add-point"+"?point="+point+"&serial="+Uri.encode(serial)+"&time="+time+"&uid="+uid+"&sign="+sign;
	
		// A GET StringRequest; Volley delivers both callbacks on the main thread, which lets them
		// touch views directly.
		StringRequest stringRequest = new StringRequest(url, responseListener, errorListener);
		mQueue.add(stringRequest);
	}
	
	// 成功回调
	Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
        public void onResponse(String response) {
			
			try {
				JSONObject jo = new JSONObject(response);
				// getString throws when the error key is missing, and the empty catch swallows any
				// parse or view exception, so a bad response does nothing.
				String error = jo.getString("error");
				
				if(error.equals("0")){
					
					// The response is parsed as login data to get the updated User, which goes out
					// in a "userinfo" broadcast under the USERINFO key to any receiver registered
					// for that action.
					User u = AnalysisJsonUtil.analysisLogin(response);
					
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();  
	                mBundle.putSerializable("USERINFO", u);  
	                intent.putExtras(mBundle);  
	                intent.setAction("userinfo");
					context.sendBroadcast(intent);
					
					if(!businessType.equals("publish_photo")){
						// One Animation instance is shared by all badge views; its listener gets
						// the start and end events that drive the show and hide steps.
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.ball_enter_anim);
						animation.setAnimationListener(new EffectAnimationListener());
						// MainActivity's badge is used without a null check, while the other
						// activities' badges are updated only when their static field is set.
						MainActivity.addPointLayout.startAnimation(animation);
						MainActivity.addPointText.setText("获得"+point+"个积分");
						
						if(SettingActivity.addPointLayout!=null){
							SettingActivity.addPointText.setText("获得"+point+"个积分");
							SettingActivity.addPointLayout.startAnimation(animation);
						}
						
						if(MyLikeListActivity.addPointLayout!=null){
							MyLikeListActivity.addPointText.setText("获得"+point+"个积分");
							MyLikeListActivity.addPointLayout.startAnimation(animation);
						}
						
						if(NewFeedInfoActivity.addPointLayout!=null){
							NewFeedInfoActivity.addPointText.setText("获得"+point+"个积分");
							NewFeedInfoActivity.addPointLayout.startAnimation(animation);
						}
						
						if(TagFeedListActivity.addPointLayout!=null){
							TagFeedListActivity.addPointText.setText("获得"+point+"个积分");
							TagFeedListActivity.addPointLayout.startAnimation(animation);
						}
						
						if(ShareMoneyListActivity.addPointLayout!=null){
							ShareMoneyListActivity.addPointText.setText("获得"+point+"个积分");
							ShareMoneyListActivity.addPointLayout.startAnimation(animation);
						}
						
						if(LookFeedIndexActivity.addPointLayout!=null){
							LookFeedIndexActivity.addPointText.setText("获得"+point+"个积分");
							LookFeedIndexActivity.addPointLayout.startAnimation(animation);
						}
					}
				}
				
			} catch (Exception e) {}
        }
	};
	
	// 失败回调
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
        public void onErrorResponse(VolleyError error) {  
            // The toast appears only for a non-empty error message; any exception raised during
            // that check is ignored.
            Log.e("TAG", error.getMessage(), error);
            try {
            	if(!error.getMessage().isEmpty()){
            		Toast.makeText(context,"网络不给力!", Toast.LENGTH_LONG).show();
            	}
			} catch (Exception e) {}
        }
	};
	
	
	/**
	 * 动画监听
	 */
	class EffectAnimationListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			// Keeps the badge on screen for 2000 ms after the enter animation ends, then starts
			// the exit animation. The Handler binds to the calling thread's looper, which here is
			// the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!businessType.equals("publish_photo")){
						Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.ball_exit_anim);
						animation2.setAnimationListener(new EffectAnimationListener2());
						MainActivity.addPointLayout.startAnimation(animation2);
						
						if(SettingActivity.addPointLayout!=null){
							SettingActivity.addPointLayout.startAnimation(animation2);
						}
						
						if(MyLikeListActivity.addPointLayout!=null){
							MyLikeListActivity.addPointLayout.startAnimation(animation2);
						}
						
						if(NewFeedInfoActivity.addPointLayout!=null){
							NewFeedInfoActivity.addPointLayout.startAnimation(animation2);
						}
						
						if(TagFeedListActivity.addPointLayout!=null){
							TagFeedListActivity.addPointLayout.startAnimation(animation2);
						}
						
						if(ShareMoneyListActivity.addPointLayout!=null){
							ShareMoneyListActivity.addPointLayout.startAnimation(animation2);
						}
						
						if(LookFeedIndexActivity.addPointLayout!=null){
							LookFeedIndexActivity.addPointLayout.startAnimation(animation2);
						}
					}
				}
			}, 2000L);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {
			// The views are made visible as the enter animation starts, so it is seen from its
			// first frame.
			if(!businessType.equals("publish_photo")){
				MainActivity.addPointLayout.setVisibility(View.VISIBLE);
				
				if(SettingActivity.addPointLayout!=null){
					SettingActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
				
				if(MyLikeListActivity.addPointLayout!=null){
					MyLikeListActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
				
				if(NewFeedInfoActivity.addPointLayout!=null){
					NewFeedInfoActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
				
				if(TagFeedListActivity.addPointLayout!=null){
					TagFeedListActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
				
				if(ShareMoneyListActivity.addPointLayout!=null){
					ShareMoneyListActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
				
				if(LookFeedIndexActivity.addPointLayout!=null){
					LookFeedIndexActivity.addPointLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * 动画监听
	 */
	class EffectAnimationListener2 implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation animation) {
			// GONE takes each badge out of the layout after the exit animation, until the next
			// enter animation makes it visible again.
			if(!businessType.equals("publish_photo")){
				MainActivity.addPointLayout.setVisibility(View.GONE);
				
				if(SettingActivity.addPointLayout!=null){
					SettingActivity.addPointLayout.setVisibility(View.GONE);
				}
				
				if(MyLikeListActivity.addPointLayout!=null){
					MyLikeListActivity.addPointLayout.setVisibility(View.GONE);
				}
				
				if(NewFeedInfoActivity.addPointLayout!=null){
					NewFeedInfoActivity.addPointLayout.setVisibility(View.GONE);
				}
				
				if(TagFeedListActivity.addPointLayout!=null){
					TagFeedListActivity.addPointLayout.setVisibility(View.GONE);
				}
				
				if(ShareMoneyListActivity.addPointLayout!=null){
					ShareMoneyListActivity.addPointLayout.setVisibility(View.GONE);
				}
				
				if(LookFeedIndexActivity.addPointLayout!=null){
					LookFeedIndexActivity.addPointLayout.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
}
