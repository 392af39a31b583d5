/*
 * Shows a ranking list fetched from the server's friend/bonus-ranking endpoint in a list inside a
 * scroll view, with a sliding panel that can be opened over it. onCreate reads the stored user id
 * and then sets up views before the first httpRequest. Pull-to-refresh and taps on the failure
 * layout both call httpRequest again. The success and error listeners decide which of the loading
 * and failure layouts is shown and stop the refresh indicator. The panel button, the cancel
 * button, the back button and the back key share one hide animation, whose listener sets the panel
 * to GONE.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.eldera.android.woman.adapter.MyBDAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.MyListView;

import java.util.ArrayList;

/**
 * 榜单列表
 */
public class BDListActivity extends BaseActivity {
	private MyListView listView;
	private PullRefreshLayout layout = null;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Read once in onCreate and sent as the uid parameter of every request, so it is part of each
	 * signature.
	 */
	private String uid = "";
	/**
	 * Replaced with a freshly parsed list on each successful response, never merged.
	 */
	private ArrayList<User> users;
	private MyBDAdapter adapter; 
	private LinearLayout loadingLay,loadingFailLay,nodata,sm_layout;
	private ImageView loadingImage;		// 进度条图片
	private ScrollView scrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bd_list);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// Needs a stored user record, and must run before httpRequest, which signs this id.
		uid = (new UserDAO(getApplicationContext()).findByAll()).getId();
		users = new ArrayList<User>();
		// Views are looked up here so the listeners, which Volley runs on the main thread, find
		// them set when a response arrives.
		init();
		httpRequest();
	}

	@Override
	public void initLayout() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		layout = (PullRefreshLayout) findViewById(R.id.jx_swipeRefreshLayout);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With no network the spinner is stopped at once; otherwise the listeners stop it
				// when the request finishes.
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					httpRequest();
				} else {
					layout.setRefreshing(false);
				}

			}
		});
		sm_layout = (LinearLayout) findViewById(R.id.sm_layout);
		listView = (MyListView) findViewById(R.id.list);
		loadingImage = (ImageView) findViewById(R.id.loading_image);// 正在加载
		// 创建旋转属性
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.tip);
		// A linear interpolator makes the loading image turn at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		// Starting state: the loading layout stays visible until one of the response listeners
		// replaces it.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		this.findViewById(R.id.sm).setOnClickListener(this);
		this.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sm:
			// Opens the panel if it is hidden, or starts the hide animation if it is showing, so
			// one button toggles it.
			if (sm_layout.getVisibility() != View.VISIBLE) {
				sm_layout.setVisibility(View.VISIBLE);
				Animation showAnim = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.umeng_socialize_slide_out_from_bottom2);
				sm_layout.startAnimation(showAnim);
			} else {
				Animation hideAnim = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.umeng_socialize_slide_in_from_bottom2);
				hideAnim.setAnimationListener(new EffectAnimationListener());
				sm_layout.startAnimation(hideAnim);

			}
			break;
		case R.id.cancel_btn:
			if (sm_layout.getVisibility() != View.GONE) {
				Animation hideAnim = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.umeng_socialize_slide_in_from_bottom2);
				hideAnim.setAnimationListener(new EffectAnimationListener());
				sm_layout.startAnimation(hideAnim);

			}
			break;
		case R.id.back_btn:
			// The first press closes an open panel, and only a press with the panel closed leaves
			// the activity.
			if (sm_layout.getVisibility() != View.GONE) {
				Animation hideAnim = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.umeng_socialize_slide_in_from_bottom2);
				hideAnim.setAnimationListener(new EffectAnimationListener());
				sm_layout.startAnimation(hideAnim);

			} else {
				backAnimActivity();
			}
			break;
		case R.id.loading_fail_layout:
			// Puts the loading layout back before retrying, so the failure layout can't be tapped
			// twice during one request.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			httpRequest();
			break;

		}
	}

	/**
	 * Hides the panel as the hide animation starts, so the visibility checks in onClick and
	 * onKeyDown see GONE at once and the next tap reopens it.
	 */
	class EffectAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

			sm_layout.setVisibility(View.GONE);

		}

	}
	Response.Listener<String> successListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String json) {
			System.out.println(json);
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.GONE);
			users = AnalysisJsonUtil.analysisBDList(json);
			// A new adapter is built for each response instead of updating the old one.
			adapter = new MyBDAdapter(BDListActivity.this, users);
			listView.setAdapter(adapter);
			Handler mHandler = new Handler();  
            // Posted, not called directly, so the scroll to the top runs after the new rows have
            // been laid out.
            mHandler.post(new Runnable() { 
                @Override  
                public void run() { 
                	scrollView.fullScroll(ScrollView.FOCUS_UP);
                } 
            }); 
		}
	};

	/**
	 * Every error shows the failure layout and stops refreshing, but only errors whose message has
	 * text also show the toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// Any error with a message (a timeout, a lost connection) takes this branch and shows
				// the toast; a null message throws into the catch.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					layout.setRefreshing(false);
				}
			} catch (Exception e) {
				// Reached when the message is null, so the same cleanup runs without the toast.
				if (dlg != null) {
					dlg.dismiss();
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				layout.setRefreshing(false);
			}
		}
	};

	/**
	 * Builds a signed GET request: the time and uid pairs are signed together with the path,
	 * hashed, and appended to the query.
	 */
	private void httpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			// Each entry is a "key=value" pair, e.g. uid "42" gives "uid=42".
			String[] datas = new String[] { "time=" + time,
					"uid=" + uid };
			String url = "friend/bonus-ranking";

			String sign = GbbHelpClass.getSign(url, datas);
			// The fixed suffix is added before hashing, so the server must hash with the same
			// suffix to match.
			sign = sign + "YOUR_SIGN_KEY";
			sign = MD5.getMD5(sign);
			url = GbbHelpClass.getUrl(url, datas);
			// The sign goes after getUrl has built the query, so it is not one of the signed
			// pairs.
			url = url + "&sign=" + sign;
			stringRequest = new StringRequest(url, successListener,
					errorListener);
			mQueue.add(stringRequest);
		} else {
			// No request is queued here, so a loading layout that is showing stays visible until
			// the user refreshes.
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back button and is consumed; other keys return
		// false without reaching the superclass.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (sm_layout.getVisibility() != View.GONE) {
				Animation hideAnim = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.umeng_socialize_slide_in_from_bottom2);
				hideAnim.setAnimationListener(new EffectAnimationListener());
				sm_layout.startAnimation(hideAnim);
			}else {
				backAnimActivity();
			}
			return true;
		}
		return false;
	}
}
