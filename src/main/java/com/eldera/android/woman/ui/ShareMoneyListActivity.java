/*
 * Shows a paged list of feeds fetched from the signed "feed/all" endpoint with has_bonus=1, and
 * keeps that list in step with like, delete, share and edit events sent as broadcasts. httpRequest
 * builds the signed URL for the current page, and feedListener either replaces the list (page 1)
 * or appends to it, toggling load-more by page size. A "like_sharemoney" broadcast stores feed_id
 * and tou in fields and calls likeHttpRequest, and like_listener later reads those same fields to
 * update the matching feed. Both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyShareMoneyAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分享赢现金列表
 */
public class ShareMoneyListActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView listView;
	private PullRefreshLayout layout=null;
	/**
	 * One-based page index sent to the server; reset to 1 by pull-to-refresh and incremented by
	 * onLoadMore.
	 */
	private int page=1;
	/**
	 * Backing list of the adapter; replaced outright on page 1, so any adapter built on the old
	 * list must be rebuilt.
	 */
	private ArrayList<Feed> feeds;
	private MyShareMoneyAdapter adapter;
	private LinearLayout loadingLay,loadingFailLay;
	private  ImageView loadingImage;
	private  MyReceiver1 receiver1;
	private MyReceiver2 receiver2;
	/**
	 * Static so code outside this activity can reach these views; they are assigned in initLayout.
	 */
	public static LinearLayout addPointLayout=null;
	public static TextView addPointText=null;
	/**
	 * feed_id and tou hold the values of the most recent like broadcast and are read again when
	 * the like response arrives; tou is the endpoint path, and a value of "feed/like" means like,
	 * while any other value means unlike.
	 */
	private String uid="",feed_id="",tou="",gz_tou="";
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private LinearLayout nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_money_list);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		
		// The signed-in user's id is read once from the local database and sent with every
		// request.
		uid=new UserDAO(getApplicationContext()).findByAll().getId();
		
		feeds=new ArrayList<Feed>();
		
		receiver1=new MyReceiver1();
		IntentFilter filter1=new IntentFilter();
		filter1.addAction("like_sharemoney");//点赞
		registerReceiver(receiver1, filter1);
		
		receiver2=new MyReceiver2();
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("refreshList_sharemoney");//更新list
		registerReceiver(receiver2, filter2);
		
		// The first page is requested after init() so that the views the response handler updates
		// have already been looked up.
		init();
		httpRequest();
		
	}
	
	
	@Override
	public void initLayout() {
		layout = (PullRefreshLayout) findViewById(R.id.jx_swipeRefreshLayout);
		listView = (XListView) findViewById(R.id.feed_list);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is handled by the surrounding PullRefreshLayout, so the list's own
		// refresh stays off and its onRefresh callback is empty.
		listView.setPullRefreshEnable(false);  
		listView.setRefreshTime("未刷新"); 
		listView.setXListViewListener(this);
		//滚动暂停加载图片
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));
		
		loadingImage=(ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);  
		if (operatingAnim != null) {  
			loadingImage.startAnimation(operatingAnim);  
		}  
		loadingLay=(LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay=(LinearLayout) findViewById(R.id.loading_fail_layout);
		// The loading spinner shows until the first response or error replaces it.
		loadingLay.setVisibility(View.VISIBLE);  
		loadingFailLay.setVisibility(View.GONE);   
		
		addPointLayout=(LinearLayout) findViewById(R.id.add_point_layout);
		addPointText=(TextView) findViewById(R.id.add_point_text);
	}
	
	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.bd).setOnClickListener(this);
		
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
					// A refresh always restarts from page 1, and feedListener then replaces the
					// list instead of appending to it.
					page=1;
					httpRequest();
				}else{
					// Without a network connection, the spinner is stopped at once, because no
					// response will arrive to stop it.
					layout.setRefreshing(false);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Intent intent=new Intent(ShareMoneyListActivity.this, NewFeedInfoActivity.class);
					// The click position is one ahead of the feeds index; a position that maps
					// outside feeds throws, and the outer catch silently ignores it.
					intent.putExtra("feed_id", feeds.get(arg2-1).getId());
					intent.putExtra("isClickCommentBtn", "false");
					startActivity(intent);
					ActivityAnimator activityAnim=new ActivityAnimator();
					try {
						// The transition animation is invoked reflectively; if it fails, the trace
						// is printed, but the new activity has already started.
						Method method = activityAnim.getClass().getMethod("stackAnimation",  Activity.class);
						method.invoke(activityAnim, ShareMoneyListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}  
				} catch (Exception e) {}
			}
			
		});
		loadingFailLay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			// The retry first shows the spinner; if there is no network, the failure view comes
			// back after one second, so the tap still gets visible feedback.
			if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
				httpRequest();
			}else{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
			break;
		case R.id.bd:
			startAnimActivity(BDListActivity.class);
			break;
		default:
			break;
		}

	}
	
	private void httpRequest() {
		if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
		    // The same ordered parameter array feeds both the URL and the signature, so the two
		    // always cover identical parameters.
		    final String[] datas={"time="+time,"uid="+uid,"has_bonus=1","page="+page};
			String url=GbbHelpClass.getUrl("feed/all",datas);
	        // A fixed suffix is appended to the signature base before MD5 hashing, and the digest
	        // is sent as the sign parameter.
	        String sign=GbbHelpClass.getSign("feed/all",datas)+"YOUR_SIGN_SECRET";
	        String path=url+"&sign="+MD5.getMD5(sign);
	        stringRequest = new StringRequest(path, feedListener, errorListener);
	        mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	Response.Listener<String> feedListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			System.out.println(response);
			mQueue.cancelAll(stringRequest);
			    if(dlg!=null){
					dlg.dismiss();
				}
			    
			    loadingLay.setVisibility(View.GONE);
			    loadingFailLay.setVisibility(View.GONE);
			    layout.setRefreshing(false);
			    ArrayList<Feed> arrayList=AnalysisJsonUtil.analysisFeeds(response);
	            // Fewer than 10 items is taken as the last page: for example, 7 results turn
	            // load-more off, and exactly 10 keep it on.
	            if(arrayList.size()<10){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true); 
				}
	            
	    		// Later pages are appended to the existing list, and the adapter is created only
	    		// if none exists yet.
	    		if(page!=1){
	    			for(Feed f:arrayList){
	    				feeds.add(f);
	    			}
	    			if(adapter!=null){
	    				adapter.notifyDataSetChanged();
	    			}else{
	    				adapter=new MyShareMoneyAdapter(ShareMoneyListActivity.this,feeds);
	    				listView.setAdapter(adapter);
	    			}
	    		}else{
	    			feeds.clear();
	    			// The cleared list is replaced by the parsed one, so a new adapter is bound to
	    			// the new list object.
	    			feeds=arrayList;
	    			adapter=new MyShareMoneyAdapter(ShareMoneyListActivity.this,feeds);
	    			listView.setAdapter(adapter);
	    		}
		}
	};
	
	/**
	 * Left empty because the list's own pull-to-refresh is disabled in initLayout.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
			 // The page is advanced before the request, so feedListener sees page != 1 and
			 // appends.
			 page++;
			 httpRequest();
		}else{
			// Ends the load-more indicator when there is no network, since no response will do it.
			listView.stopLoadMore();
		}
	}
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// If the error has no message, isEmpty throws, and the catch branch shows the
				// failure view without the toast.
				if(!error.getMessage().isEmpty()){
					if(dlg!=null){
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					layout.setRefreshing(false);
				}
			} catch (Exception e) {
				if(dlg!=null){
					dlg.dismiss();
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				layout.setRefreshing(false);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the image memory cache and leaves with the animated exit; other keys return
		// false without passing to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			return true;
		} else {
			return false;
		}
	}
	
	private class MyReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			feed_id=intent.getStringExtra("feed_id");
			tou=intent.getStringExtra("tou");
			try {
				// Any failure while sending the like request is silently ignored.
				likeHttpRequest(feed_id);
			} catch (Exception e) {}
		}
	}
	
	public void likeHttpRequest(String feedid) {
		if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String url;
			// The signature base is the endpoint path followed by the parameters in key order,
			// with the fixed suffix at the end.
			String s=tou+"feed_id="+feedid+"&time="+time+"&uid="+uid+"YOUR_SIGN_SECRET";
			url=AnalysisJsonUtil.httpUrl+"/"+tou+"?uid="+uid+"&sign="+MD5.getMD5(s)+"&time="+time+"&feed_id="+feedid;
			stringRequest = new StringRequest(url, like_listener, errorListener);
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
		    	JSONObject jsonObject = new JSONObject(response);  
                String result = jsonObject.getString("error");
                // An "error" value of "0" means success; any other value leaves the list
                // unchanged.
                if(result.equals("0")){
                	Feed feed=null;
                    for(Feed f:feeds){
                    	if(f!=null && f.getId().equals(feed_id)){
                    		feed=f;
                    		break;
                    	}
                    }
                    if(feed!=null){
                    	if(tou.equals("feed/like")){
                    		AddPointUtil.addPoint(ShareMoneyListActivity.this, "like", "1");
                        	feed.setIsLikes("true");
                        	int num=Integer.parseInt(feed.getLikeNum())+1;
                        	// The count is clamped at zero: an unlike on "0" gives -1, which is
                        	// stored as "0".
                        	if(num<0){num=0;};
                        	feed.setLikeNum(""+num);
                    	}else{
                    		feed.setIsLikes("false");
                    		int num=Integer.parseInt(feed.getLikeNum())-1;
                    		if(num<0){num=0;};
                    		feed.setLikeNum(""+num);
                    	}
                    	// The list and adapter are refreshed for only the changed feed.
                    	GbbHelpClass.refreshListView2(listView, adapter, feeds, feed,"like");
                    }
                		
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class MyReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			// Broadcasts that arrive before the first page is bound are ignored.
			if(adapter!=null){
				Feed feed=(Feed) intent.getSerializableExtra("TAGLISTFRAGMENTFEED");
				String bs=intent.getStringExtra("bs");
				// The "bs" extra chooses the update: "like" refreshes one row, "delete" removes
				// the matching feed, "share_money" marks it shared, and any other value replaces
				// the matching entry with the broadcast feed.
				if(bs.equals("like")){
					GbbHelpClass.refreshListView2(listView, adapter, feeds, feed,"like");
				}else{
					if(bs.equals("delete")){
						for(Feed f:feeds){
							if(f!=null &&feed.getId().equals(f.getId())){
								// The loop breaks right after the removal, so the list is never
								// iterated again after it has been changed.
								feeds.remove(f);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}else if(bs.equals("share_money")){
						for(Feed f:feeds){
							if(f.getId().equals(feed.getId())){
								f.setShared("true");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						for(int i=0;i<feeds.size();i++){
							Feed f=feeds.get(i);
							if(f!=null){
								if(feed.getId().equals(f.getId())){
									feeds.set(i, feed);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These calls pair the registrations in onCreate.
		unregisterReceiver(receiver1);
		unregisterReceiver(receiver2);
	}
}
