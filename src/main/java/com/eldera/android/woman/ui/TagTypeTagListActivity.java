/*
 * Lists the child tags of one parent tag, fetched page by page from the tag/all endpoint with
 * Volley and shown through MyDYTagAdapter in an XListView. onCreate reads the parent id, title and
 * stored user id, registers a broadcast receiver, builds the views through init(), then requests
 * the first page. The shared page field drives every request: pull-to-refresh, the retry layout
 * and the "pyq_refreshList" broadcast reset it to 1, onLoadMore advances it, and gz_l either
 * replaces the list (page 1) or appends to it. Tapping a row opens TagFeedListActivity for that
 * row's tag.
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
import com.eldera.android.woman.adapter.MyDYTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.view.XListView;

import java.util.ArrayList;

/**
 * Shows the tags under one parent (intent extra "parent_id") a page at a time.
 */
public class TagTypeTagListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private String uid="";
	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private MyDYTagAdapter adapter = null;
	/**
	 * Backs the adapter; a page-1 response replaces it with the parsed list, and later pages
	 * append their tags to it.
	 */
	private ArrayList<Tag> tags = null;
	/**
	 * The most recent request, overwritten by each gzListHttpRequest call.
	 */
	private StringRequest stringRequest;
	/**
	 * Page to request next, starting at 1; onLoadMore increments it before requesting, and
	 * refresh, retry and the broadcast set it back to 1.
	 */
	private int page = 1;
	private RequestQueue mQueue;
	private LinearLayout loadingLay,loadingFailLay,nodata;
	private ImageView loadingImage;
	private MyReceiver receiver;
	private String parent_id = "",titleString = "";
	private TextView nodata_text;
	private ArrayList<Banner> banners = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_type_tag);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// The stored user's id is sent and signed with every request; findByAll must return a
		// user, or getId throws here.
		uid = new UserDAO(getApplicationContext()).findByAll().getId();
		tags = new ArrayList<Tag>();
		banners = new ArrayList<Banner>();
		
		parent_id = this.getIntent().getStringExtra("parent_id");
		titleString = this.getIntent().getStringExtra("title");
		
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pyq_refreshList");
        // Registered before the first request and unregistered in onDestroy, so a
        // "pyq_refreshList" broadcast reloads page 1 for as long as the activity exists.
        registerReceiver(receiver, filter);
		init();
		// The views must exist before this call, because both response listeners update them.
		gzListHttpRequest();
		
	}

	@Override
	public void initLayout() {
		listView = (XListView) findViewById(R.id.gz_feed_list);
		listView.setPullLoadEnable(true);  // Set to true to enable loading, otherwise the loading button will not appear
		listView.setPullRefreshEnable(false); // Set to true to enable refresh, otherwise the refresh interface will not appear
		listView.setRefreshTime("未刷新");   // Time for the first refresh
		listView.setXListViewListener(this); //Listener set
		// Pauses Universal Image Loader while the list scrolls or flings and resumes it when
		// scrolling stops.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		layout = (PullRefreshLayout) findViewById(R.id.gz_swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleString);
		
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		operatingAnim.setInterpolator(linearInterpolator);
		if (operatingAnim != null) {
		  loadingImage.startAnimation(operatingAnim);
		}
		
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		// The spinner layout stays up until the first response or error hides it.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		
		nodata = (LinearLayout) findViewById(R.id.nodata);
		nodata_text = (TextView) findViewById(R.id.nodata_text);
		nodata_text.setText("没有相关话题");
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offline, only the spinner is stopped and page keeps its value.
				if (NetUtil.getAPNType(TagTypeTagListActivity.this) != NetUtil.NO_NETWORK) {
					page = 1;
					gzListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(TagTypeTagListActivity.this,TagFeedListActivity.class);
				// List positions run one ahead of the tags list, so position 1 opens tags.get(0).
				intent.putExtra("tag_id", tags.get(position-1).getId());
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// Calls stackAnimation through reflection; any failure, such as the method not
					// being found, is only printed, and the new activity has already been started.
					activityAnim.getClass().getMethod("stackAnimation", Activity.class)
							.invoke(activityAnim, TagTypeTagListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		loadingFailLay.setOnClickListener(this);

	}
	
	Response.Listener<String> gz_l = new Response.Listener<String>() {  

        @Override  
        public void onResponse(String json) {
        	mQueue.cancelAll(stringRequest);
   		 	if(dlg != null)
   		 		dlg.dismiss();
   		 	layout.setRefreshing(false);

        	// A null result shows the failure layout; an empty list counts as a successful page.
        	ArrayList<Tag> tagList = AnalysisJsonUtil.analysisDyTag(json);
		 	if(tagList != null){
        		loadingLay.setVisibility(View.GONE);
   			 	loadingFailLay.setVisibility(View.GONE);
   			 	
   			 	// A page shorter than 10 is taken as the last one: for example, 4 tags turn
   			 	// load-more off, while 10 keep it on.
   			 	if(tagList.size() < 10)
        			listView.setPullLoadEnable(false);
        		else 
        			listView.setPullLoadEnable(true);
   			 	
   			 	// Later pages are appended to tags and the existing adapter is notified; an
   			 	// adapter is created here only if none exists yet.
   			 	if(page != 1){
	        		for(Tag tag : tagList){
	        			tags.add(tag);
	        		}
	        		if(adapter != null)
	        			adapter.notifyDataSetChanged();
	        		else {
	        			adapter = new MyDYTagAdapter(TagTypeTagListActivity.this,tags);
        		 		listView.setAdapter(adapter);
	        		}	
	        	} else {
	        		// An empty first page shows the no-data layout and turns off load-more.
	        		if(tagList.size() == 0){
						listView.setPullLoadEnable(false);
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
	        		// Page 1 swaps in the parsed list and a new adapter, so any earlier pages are
	        		// dropped.
	        		tags.clear();
	        		 tags = tagList;
	        		 adapter = new MyDYTagAdapter(TagTypeTagListActivity.this,tags);
        		 	 listView.setAdapter(adapter);
	        	} 
		 		
		 	} else {
		 		loadingLay.setVisibility(View.GONE);
			 	loadingFailLay.setVisibility(View.VISIBLE);
		 	}
        }

	}; 
		
	/**
	 * Any error with a message (a timeout, a lost connection) takes the first branch; a null
	 * message throws into the catch. Both reset the spinner and show the failure layout. A failed
	 * load-more gives its page back.
	 */
	Response.ErrorListener el = new Response.ErrorListener() {
	     @Override
	     public void onErrorResponse(VolleyError error) {
	         Log.e("TAG", error.getMessage(), error);
	         if (page > 1) {
	             page--;
	         }
	         try {
				if (!error.getMessage().isEmpty()) {
					 if(dlg != null)
	            		 dlg.dismiss();
					 layout.setRefreshing(false);
					 listView.stopLoadMore();
					 loadingLay.setVisibility(View.GONE);
					 loadingFailLay.setVisibility(View.VISIBLE);
					 ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if(dlg != null)
           		 	dlg.dismiss();
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
	     }
	 };
	 
	 public void gzListHttpRequest() {
		 if (NetUtil.getAPNType(TagTypeTagListActivity.this) != NetUtil.NO_NETWORK) {
			 String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			 // The sign is the MD5 of the path name, then the parameters in alphabetical order,
			 // then a constant suffix. The URL orders the parameters differently, so a new
			 // parameter must be added to both strings, and the same time value must go into each.
			 String sign = "tag/all"+"page="+page+"&parent_id="+parent_id+"&time="+time+"&uid="+uid+"SIGN_SECRET_PLACEHOLDER";
			 
			 String path = AnalysisJsonUtil.httpUrl
					 		+"/tag/all?"
					 		+"uid="+uid
					 		+"&sign="+MD5.getMD5(sign) 
					 		+"&time="+time
							+"&page="+ page
							+"&parent_id="+parent_id;
			
			 stringRequest = new StringRequest(path,gz_l, el);
			 mQueue.add(stringRequest);
		} else {
			// Offline, the failure layout replaces the spinner and any load-more in progress is
			// stopped.
			if(dlg != null)
           		 	dlg.dismiss();
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	 }

	/**
	 * Left empty because XListView's own pull-to-refresh is disabled in initLayout; refreshing
	 * goes through PullRefreshLayout's listener instead.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(TagTypeTagListActivity.this) != NetUtil.NO_NETWORK) {
			// The page is advanced before the request is sent; the error listener steps it back if
			// the request fails.
			page += 1;
			gzListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(TagTypeTagListActivity.this) != NetUtil.NO_NETWORK) {
				page = 1;
				gzListHttpRequest();
			} else {
				// Offline, the spinner shows for one second and then the failure layout returns,
				// so the tap still gets visible feedback.
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
		            }
		        }, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	page = 1;
				// Shows the PullRefreshLayout spinner, which gz_l or el stops when the reload
				// answers.
				layout.setRefreshing(true);
				gzListHttpRequest();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

}
