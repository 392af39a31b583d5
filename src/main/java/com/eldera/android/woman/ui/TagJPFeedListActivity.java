/*
 * Shows the posts of one tag in a paged list with two tabs, where checked "1" selects the 专栏 tab
 * and "0" selects the 大家聊 tab. The tag id comes from the launching Intent and the user id from
 * UserDAO. tagListHttpRequest builds an MD5-signed GET URL for Volley, and tag_l fills `feeds`,
 * the tab counts and, for tab "1" on page 1, the tag header. Four broadcast receivers registered
 * in onCreate pass like, follow, refresh and delete events into signed requests whose response
 * listeners patch `feeds` in place. The request helpers share stringRequest and the fields
 * feed_id, tou, gz_tou and listViewName.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.adapter.MyTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyJPTagFeedAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity2;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.CircleImageView;
import com.eldera.android.woman.view.XListView;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XListView listener supplies the load-more callback, which pages through the current tab. The
 * layout and listener setup follow the initLayout/initListener split of BaseActivity2.
 */
public class TagJPFeedListActivity extends BaseActivity2 implements XListView.IXListViewListener {
	
	/**
	 * Volley queue created in onCreate from the application context; every request in this
	 * activity goes through it.
	 */
	private RequestQueue mQueue;//volley使用
	/**
	 * Holds only the most recent request of any kind. Each response listener passes it to
	 * cancelAll, so it always refers to whatever was queued last.
	 */
	private StringRequest stringRequest;//volley使用
	
	/**
	 * Outer pull-to-refresh container; the XListView's own pull refresh is turned off in
	 * initLayout.
	 */
	private PullRefreshLayout layout=null; //下拉刷新

	/**
	 * Sticky copy of the tab bar, fixed at the top of the screen. It appears once the list scrolls
	 * past the two header views, and the tag_*2 fields below are its widgets.
	 */
	private LinearLayout theviewstay;
	private TextView tag_new_text2,tag_jx_text2;
	private RelativeLayout tag_jx_feed2,tag_new_feed2;
	private ImageView tag_new_image2,tag_jx_image2,state_image2;
	
	private LinearLayout loadingLay;
	private LinearLayout loadingFailLay;
	private ImageView loadingImage;
	private LinearLayout nodata;
	private TextView no_data_text;
	private ImageView state_image;
	private XListView listView; //ListView
	private View topView; //ListView的头部布局
	private View topView2; //ListView的头部布局
	private Tag tag; //标签数据
	private MyJPTagFeedAdapter adapter; //listView的数据适配器
	private MyTagAdapter tagAdapter;
	/**
	 * 1-based page number sent with each list request. Tab switches and refreshes reset it to 1,
	 * onLoadMore increments it, and a failed load-more decrements it again.
	 */
	private int page=1; //当前页数
	/**
	 * Backing list shared with the adapter. It may hold null entries (ad slots inserted in tag_l),
	 * so every lookup here skips nulls.
	 */
	private ArrayList<Feed> feeds; //数据项目的集合
	private ArrayList<Banner> banners; //广告项目的集合
	private String uid=""; //用户uid
	private String tag_id=""; //标签id
	private LinearLayout theview; //头部
	private RelativeLayout tag_new_feed,tag_jx_feed;
	private TextView tag_new_text,tag_jx_text;
	private ImageView tag_new_image,tag_jx_image;
	private ImageView tag_bg;
	private RelativeLayout bg_layout;
	private TextView tag_name;
	private CircleImageView creator_image;
	private TextView subscription_btn;
	private ProgressBar subscription_pro;
	private LinearLayout users_layout;
	private TextView sq_btn;
	private ImageButton publish_btn; //发送贴子按钮
	/**
	 * Height of the tab bar row, one thirteenth of the screen height in integer division; for
	 * example 1920 / 13 = 147.
	 */
	private int topLayoutHeight=0; //头部导航栏高度
	private User user; //User类
	
	private LinearLayout addPointLayout=null;
	private TextView addPointText=null;

	/*--------------------ImageLoader的属性----------------*/
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options=null; //图片属性（用于gridview或listview）;
	private DisplayImageOptions options2=null; //图片属性（用于gridview或listview）;
	
	/*-------------列表切换及刷新-------------------*/
	private String checked="1"; // 1:专栏  0:大家聊   默认为专栏
	
	
	/*-------------列表的点赞、关注、刷新、删除-------------------*/
	private MyReceiver1 receiver1; //点赞
	private MyReceiver2 receiver2; //关注
	private MyReceiver3 receiver3; //刷新
	private MyReceiver4 receiver4; //删除
	
	/**
	 * Id of the post that the latest like, follow or delete broadcast targets. The response
	 * listeners read this field instead of a parameter, so it reflects whichever broadcast arrived
	 * most recently.
	 */
	private String feed_id="";
	/**
	 * API path for the like request, taken from the broadcast; like_listener counts up only when
	 * it equals "feed/like" and counts down otherwise.
	 */
	private String tou="";
	/**
	 * API path for the follow request; gz_l treats "friend/follow" as follow and any other value
	 * as unfollow.
	 */
	private String gz_tou="";
	private String listViewName="";
	
	/**
	 * Post counts for the two tabs, taken from each successful list response and shown in the tab
	 * labels: total_1 for 专栏 and total_0 for 大家聊.
	 */
	private String total_0="";
	private String total_1="";
	
	/**
	 * Handles "like_jp_tag_feed". It saves the post id and endpoint into the shared fields before
	 * sending, because like_listener reads them back from there. Any exception from the send is
	 * swallowed.
	 */
	private class MyReceiver1 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			feed_id=intent.getStringExtra("feed_id");
			tou=intent.getStringExtra("tou");
			listViewName=intent.getStringExtra("listview_name");
			try {
				likeHttpRequest(feed_id);
			} catch (Exception e) {
				
			}
		}
		
	}
	/**
	 * Handles "follow_jp_tag_feed". The followed user id is passed directly, while feed_id and
	 * gz_tou go into fields that gz_l reads later.
	 */
	private class MyReceiver2 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String user_id=intent.getStringExtra("user_id");
			feed_id=intent.getStringExtra("feed_id");
			gz_tou=intent.getStringExtra("gz_tou");
			listViewName=intent.getStringExtra("listview_name");
			gzHttpRequest(user_id);
		}
		
	}
	/**
	 * Handles "refreshList_jp_tag_feed", which carries an updated post and an action string in
	 * "bs". Nothing happens before the adapter exists.
	 */
	private class MyReceiver3 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(adapter!=null){
				Feed feed=(Feed) intent.getSerializableExtra("TAGLISTFRAGMENTFEED");
				String bs=intent.getStringExtra("bs");
				// "like" goes through GbbHelpClass.refreshTagListView, "delete" removes the
				// matching post, and any other value replaces the post at the same index so the
				// list order is kept.
				if(!bs.equals("like")){
					
					if(bs.equals("delete")){
						// Breaks right after the removal, so the for-each iterator never advances
						// over the changed list.
						for (Feed f : feeds) {
							if(f!=null){
								if(feed.getId().equals(f.getId())){
									feeds.remove(f);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						for (int i=0;i<feeds.size();i++) {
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
				}else{
					
					GbbHelpClass.refreshTagListView(listView, adapter, feeds, feed, "like");
					
				}
				
			}
		}
		
	}
	/**
	 * Handles "delete_feed_jp_tag_feed" by storing the post id and calling deleteHttpRequest,
	 * which reads feed_id from the field.
	 */
	private class MyReceiver4 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			feed_id=intent.getStringExtra("feed_id");
			listViewName=intent.getStringExtra("listview_name");
			deleteHttpRequest();
		}
		
	}
	
	
	/**
	 * The call order matters. init() assigns listView, so the headers and adapter can only be set
	 * after it. Both headers are added before setAdapter, and the first request loads page 1 of
	 * tab "1".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zl_tag_feed_list);
		
		mQueue = Volley.newRequestQueue(getApplicationContext());
		user = new UserDAO(getApplicationContext()).findByAll();//获取User
		// Reads the stored user and keeps its id for signing every request.
		uid=user.getId();
		
		//初始化数据集合
		feeds = new ArrayList<Feed>();
		banners = new ArrayList<Banner>();

		//接收标签id
		tag_id=getIntent().getStringExtra("tag_id");
		
		/*--------ImageLoader----------*/
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		options2 = Options.getListOptions2();
		
		// Computed before init() because initLayout and initTopView2 size views with it.
		topLayoutHeight=GbbHelpClass.getHeight(getApplicationContext())/13;

		// Registered here and unregistered in onDestroy. All four receivers must stay paired, or
		// unregisterReceiver will throw.
		receiver1=new MyReceiver1(); //点赞
		IntentFilter filter1=new IntentFilter();
		filter1.addAction("like_jp_tag_feed");
		registerReceiver(receiver1, filter1);
		
		receiver2=new MyReceiver2(); //关注
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("follow_jp_tag_feed");
		registerReceiver(receiver2, filter2);
		
		receiver3=new MyReceiver3(); //刷新
		IntentFilter filter3=new IntentFilter();
		filter3.addAction("refreshList_jp_tag_feed");
		registerReceiver(receiver3, filter3);
		
		receiver4=new MyReceiver4(); //删除
		IntentFilter filter4=new IntentFilter();
		filter4.addAction("delete_feed_jp_tag_feed");
		registerReceiver(receiver4, filter4);
		
		init();
		listView.addHeaderView(topView);
		listView.addHeaderView(topView2);
		adapter=new MyJPTagFeedAdapter(TagJPFeedListActivity.this,feeds,banners,"jptag"); //初始化adapter
		listView.setAdapter(adapter); //设置adapter

		tagListHttpRequest(checked);
		
	}
	
	/*------------------初始化布局-----------------*/
	@Override
	public void initLayout() {
		
		//加载ListView的TopView
		initTopView();
		// Builds both header views first, so their widgets exist before initListener attaches
		// click handlers to them.
		initTopView2();

		//初始化ListView
		listView = (XListView) findViewById(R.id.feed_list);
		// Load-more stays enabled. Pull refresh is disabled here, so refresh goes through
		// PullRefreshLayout, and the onRefresh callback below is left empty.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新" ); //设置ListView刷新时间（第一次为未刷新，之后更新时间为刷新时间）
		listView.setXListViewListener(this); //ListView监听
		listView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true)); // 监听ListView滑动时停止加载图片;
		
		layout=(PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		
		theviewstay=(LinearLayout) findViewById(R.id.theviewstay);

		tag_new_feed2=(RelativeLayout) findViewById(R.id.tag_new_feed2);
		tag_jx_feed2=(RelativeLayout) findViewById(R.id.tag_jx_feed2);
		tag_new_text2=(TextView) findViewById(R.id.tag_new_feed_text2);
		tag_jx_text2=(TextView) findViewById(R.id.tag_jx_feed_text2);
		tag_new_image2=(ImageView) findViewById(R.id.tag_new_feed_image2);
		tag_jx_image2=(ImageView) findViewById(R.id.tag_jx_feed_image2);

		// Pins the publish button to the bottom centre with a 40px bottom margin. The slide
		// animations in initListener move it by its height plus the same 40.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);  
        p.setMargins(0, 0, 0, 40); //设置Margins距边的位置，顺序为左，上，右，下.  
        p.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);//相对父类水平居中
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);//与父类底部对齐
		
		publish_btn = (ImageButton)findViewById(R.id.publish_btn); //发送贴子按钮
		publish_btn.setLayoutParams(p);
		
		no_data_text=(TextView) findViewById(R.id.no_data_text);
		
		tag_bg=(ImageView) findViewById(R.id.tag_bg);
		// The tag background is square-ish at 4/5 of the screen width; on a 1080px screen that is
		// 1080×864.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(GbbHelpClass.getWidth(getApplicationContext()),
				GbbHelpClass.getWidth(getApplicationContext())*4/5);
		tag_bg.setLayoutParams(params2);
		
		addPointLayout=(LinearLayout) findViewById(R.id.add_point_layout);
		addPointText=(TextView) findViewById(R.id.add_point_text);
		
		state_image=(ImageView) findViewById(R.id.state_image);
		state_image2=(ImageView) findViewById(R.id.state_image2);
		
		//------------------------状态栏---------------------------------
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		// Measures state_image2 with UNSPECIFIED specs so its natural height can be read before
		// layout.
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		state_image2.measure(w, h);
		int height=topLayoutHeight;
		// From KitKat on, the sticky bar is made taller by the status-bar image height, so it sits
		// below a translucent status bar. Older versions use the bar height alone and hide both
		// images.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			height=topLayoutHeight+state_image2.getMeasuredHeight();
			state_image.setVisibility(View.INVISIBLE);
			state_image2.setVisibility(View.VISIBLE);
		}else{
			height=topLayoutHeight;
			state_image.setVisibility(View.GONE);
			state_image2.setVisibility(View.GONE);
		}
		LayoutParams layoutParams2 =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		theviewstay.setLayoutParams(layoutParams2);
		//------------------------状态栏---------------------------------

	}

	/*------------------初始化监听------------------*/
	@Override
	public void initListener() {
		// Relies on initLayout having already assigned listView, publish_btn, layout and the
		// sticky tab views.
		findViewById(R.id.back_btn2).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		// lastPosition and state persist across callbacks. Comparing the new first visible item
		// with lastPosition during a fling gives the scroll direction.
		listView.setOnScrollListener(new OnScrollListener() {
			int lastPosition = 0;
			int state=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state=scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// At position 2 or more, both list header views have scrolled off, so the
					// sticky tab bar fades in. Below 2 it fades out.
					if (firstVisibleItem>=2) {
						AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
						aa.setDuration(300);
						aa.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
								
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}

							@Override
							public void onAnimationStart(Animation arg0) {
								theviewstay.setVisibility(View.VISIBLE);
							}
							 
						 });	
						// The visibility guards stop the fade from restarting on every scroll
						// callback. Visibility itself is switched in onAnimationStart, so the next
						// callback already sees the new state.
						if(theviewstay.getVisibility()!=View.VISIBLE){
							theviewstay.startAnimation(aa);
						}	
					} else {
						AlphaAnimation aa2 = new AlphaAnimation(1.0f,0.0f);
						aa2.setDuration(300);
						aa2.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
								
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}

							@Override
							public void onAnimationStart(Animation arg0) {
								theviewstay.setVisibility(View.GONE);
							}
							 
						 });	
						if(theviewstay.getVisibility()!=View.GONE){
							theviewstay.startAnimation(aa2);
						}	
					}
				}else{
					if (firstVisibleItem>=2) {
						theviewstay.setVisibility(View.VISIBLE);
					} else {
						theviewstay.setVisibility(View.GONE);
					}
				}

				// At the very top of the list, the publish button is always shown again, even if a
				// fling hid it.
				if (firstVisibleItem==0) {
					publish_btn.setVisibility(View.VISIBLE);
				}
				
				// Only flings move the button. Moving toward higher positions hides it and moving
				// back shows it. For example, a 100px button slides 140px down, off its 40px
				// margin.
				if(firstVisibleItem>0){
					//ListView是否向上滚动
					if(firstVisibleItem>lastPosition && state==OnScrollListener.SCROLL_STATE_FLING)
					{
						//判断是否按钮是否隐藏
						if(publish_btn.getVisibility()!=View.GONE)
						{
							TranslateAnimation mAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,
									Animation.ABSOLUTE,0,Animation.ABSOLUTE,publish_btn.getHeight()+40);
							mAnimation.setAnimationListener(new EffectAnimationListener());
							mAnimation.setFillAfter(false);
							mAnimation.setDuration(500);
							publish_btn.startAnimation(mAnimation);
						}
					}
					//ListView是否向下滚动
					if(firstVisibleItem<lastPosition && state==OnScrollListener.SCROLL_STATE_FLING)
					{
						if(publish_btn.getVisibility()!=View.VISIBLE)
						{
							TranslateAnimation mAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,
									Animation.ABSOLUTE,publish_btn.getHeight()+40,Animation.ABSOLUTE,0);
							mAnimation.setAnimationListener(new EffectAnimationListener2());
							mAnimation.setFillAfter(false);
							mAnimation.setDuration(500);
							publish_btn.startAnimation(mAnimation);
						}
					}
				}
				// Updated on every callback, so direction is measured between consecutive
				// callbacks.
				lastPosition = firstVisibleItem;
			}

		});
		// Refresh reloads page 1 of the current tab. Without a network it only stops the spinner;
		// otherwise tag_l stops it.
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            	if(NetUtil.getAPNType(TagJPFeedListActivity.this) != NetUtil.NO_NETWORK){
            		page=1;
            		tagListHttpRequest(checked);
            	}else{
            		TagJPFeedListActivity.this.layout.setRefreshing(false);
            	}
    	    	
            }
        });
		// Opens the post detail. The position is shifted by 3, so list position 3 maps to
		// feeds[0]. A header tap, or a null ad slot, throws, and the outer catch ignores it.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					ActivityAnimator activityAnim = new ActivityAnimator();
					Intent intent=new Intent(TagJPFeedListActivity.this,NewFeedInfoActivity.class);
					intent.putExtra("feed_id", feeds.get(arg2-3).getId());
					intent.putExtra("isClickCommentBtn","false");
					startActivity(intent);
					try {
						// The transition is called through reflection by name; if stackAnimation
						// cannot be found, the exception is printed and the activity has already
						// started.
						Method method = activityAnim.getClass()
								.getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, TagJPFeedListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
				
			}
		});
		tag_new_feed2.setOnClickListener(this);
		tag_jx_feed2.setOnClickListener(this);
		publish_btn.setOnClickListener(this);
	}
	
	/*-------------------初始化ListView的TopView-----------------*/
	private void initTopView(){
		// Inflates the tag header. Its background area is screen width by 4/9 of the width, for
		// example 1080×480, and the creator avatar is a width/13 square.
		int w = GbbHelpClass.getWidth(getApplicationContext());
		//获取头部布局的View
		topView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_tag_feed_top_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w*4/9);

		bg_layout=(RelativeLayout) topView.findViewById(R.id.bg_layout);
		// The empty click listener makes taps on the background area get consumed instead of
		// reaching the list item handler.
		bg_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
			
		});
		bg_layout.setLayoutParams(params);
		
		tag_name=(TextView) topView.findViewById(R.id.tag_name);

		subscription_btn=(TextView) topView.findViewById(R.id.subscription_btn);
		subscription_btn.setOnClickListener(this);
		subscription_pro=(ProgressBar) topView.findViewById(R.id.subscription_pro);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w/13,w/13);
		layoutParams.gravity=Gravity.CENTER;
		
		creator_image=(CircleImageView) topView.findViewById(R.id.creator_image);
		creator_image.setOnClickListener(this);
		creator_image.setLayoutParams(layoutParams);
		
		users_layout=(LinearLayout) topView.findViewById(R.id.users_layout);
		sq_btn=(TextView) topView.findViewById(R.id.sq_btn);
		sq_btn.setOnClickListener(this);
		
		
	}
	private void initTopView2(){
		// Inflates the second header, which holds the tab bar and the loading, failure and empty
		// panels.
		int h2=GbbHelpClass.getHeight(getApplicationContext());
		int w = GbbHelpClass.getWidth(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,topLayoutHeight);
		topView2 = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_tag_feed_top_layout3, null);
		theview=(LinearLayout) topView2.findViewById(R.id.theview);
		theview.setLayoutParams(layoutParams);
		
		// The panels fill the space left under the tag header and tab bar: screen height −
		// width·4/9 − bar height. For a 1080×1920 screen that is 1920 − 480 − 147 = 1293.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				h2-w*4/9-topLayoutHeight);

		//---------------加载动画---------------
		loadingImage=(ImageView) topView2.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin1 = new LinearInterpolator();
		operatingAnim.setInterpolator(lin1);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		//---------------加载动画---------------
		
		loadingLay=(LinearLayout) topView2.findViewById(R.id.loading_layout);
		loadingLay.setLayoutParams(params);
		loadingFailLay=(LinearLayout) topView2.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setLayoutParams(params);
		loadingFailLay.setOnClickListener(this);
		// Starts in the loading state until the first response or error switches the panels.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		
		nodata=(LinearLayout) topView2.findViewById(R.id.nodata);
		nodata.setLayoutParams(params);
		
		tag_new_feed=(RelativeLayout) topView2.findViewById(R.id.tag_new_feed);
		tag_jx_feed=(RelativeLayout) topView2.findViewById(R.id.tag_jx_feed);
		tag_new_feed.setOnClickListener(this);
		tag_jx_feed.setOnClickListener(this);
		tag_new_text=(TextView) topView2.findViewById(R.id.tag_new_feed_text);
		tag_jx_text=(TextView) topView2.findViewById(R.id.tag_jx_feed_text);
		tag_new_image=(ImageView) topView2.findViewById(R.id.tag_new_feed_image);
		tag_jx_image=(ImageView) topView2.findViewById(R.id.tag_jx_feed_image);
	}
	
	/*---------------设置头部数据-----------------*/
	private void setTopView() {
		// Fills the header from `tag`, so it must run only after tag_l has parsed the tag. The
		// active-user avatars are width/13 squares.
		int w = GbbHelpClass.getWidth(getApplicationContext())/13;
		
		tag_name.setText(tag.getName());
		// is_follow is a string. Only the exact value "false" shows the subscribe label; anything
		// else counts as subscribed.
		if(tag.getIs_follow().equals("false")){
			subscription_btn.setText("订阅");
			subscription_btn.setBackgroundResource(R.drawable.rule_tag_publish_btn);
		}else{
			subscription_btn.setText("已订阅");
			subscription_btn.setBackgroundResource(R.drawable.subscription_btn_image2);
		}
		// Both the header tab bar and its sticky copy get the same counts.
		tag_new_text.setText("专栏("+total_1+")");
		tag_jx_text.setText("大家聊("+total_0+")");
		
		tag_new_text2.setText("专栏("+total_1+")");
		tag_jx_text2.setText("大家聊("+total_0+")");
		
		imageLoader.displayImage(tag.getGbb_bg(), tag_bg ,options);
		imageLoader.displayImage(tag.getCreatorUser().getAvatar(), creator_image, options);
		
		// Cleared first so that repeated page-1 loads do not stack duplicate avatars.
		users_layout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,w);
		layoutParams.setMargins(0, 0, 25, 0);

		// `user` shadows the field here. Each click opens that active user's profile.
		for(final User user:tag.getActiveUsers()){
			CircleImageView imageView=new CircleImageView(this);
			imageView.setLayoutParams(layoutParams);
			imageLoader.displayImage(user.getAvatar(), imageView, options2);
			imageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent in=new Intent(TagJPFeedListActivity.this,UserInfoActivity.class);
					in.putExtra("user_id", user.getId());
					startActivity(in);
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass()
								.getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, TagJPFeedListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			users_layout.addView(imageView);
		}
		
	}
	
	/*-------------------标签动态列表数据请求方法-------------------*/
	public void tagListHttpRequest(String checked){
		// Builds and queues one list request, or without a network shows the failure panel and
		// stops load-more.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signature string is the endpoint path followed by the parameters in alphabetical
			// order (checked, page, tag_id, time, uid) and a constant suffix. Its MD5 goes into
			// the URL as sign, so the parameter set must match between the two strings.
			String sign = "feed/special" + "checked="+checked+"&page=" + page
					+ "&tag_id="+tag_id+"&time=" + time + "&uid="
					+ uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl+"/feed/special?uid="
					+ uid + "&sign="
					+ MD5.getMD5(sign) + "&time=" + time
					+ "&page=" + page+"&tag_id="+tag_id+"&checked="+checked;

			// Unlike the other requests, this one uses its own error listener, so a failed
			// load-more rolls back the page number before the shared error handling runs.
			stringRequest = new StringRequest(path, tag_l,new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// onLoadMore has already incremented page. Going back one means the next
					// load-more asks for the same page; for example, a failed page 3 goes back to
					// 2.
					if(page>1){
						page--; //加载更多失败时页码退回
					}
					errorListener.onErrorResponse(error);
				}
			});
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}
	
	// volley请求 获取标签动态列表数据
	Response.Listener<String> tag_l = new Response.Listener<String>() {
		// Parses a list response into `feeds`. Page 1 replaces the list and the adapter, while
		// later pages append to the current list and notify the adapter.
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest); //取消volley请求
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			// Stops the pull-refresh spinner on every response, whether or not it succeeded.
			layout.setRefreshing(false);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				// The server signals success with error "0". Only then are the tabs re-enabled
				// after onClick disabled them.
				if (error.equals("0")) {
					tag_jx_feed.setEnabled(true);
					tag_jx_feed2.setEnabled(true);
					tag_new_feed2.setEnabled(true);
					tag_new_feed.setEnabled(true);
					total_0=jsonObject.getString("total_0");
					total_1=jsonObject.getString("total_1");
					//解析json数据转化为feeds
					ArrayList<Feed> feedList = AnalysisJsonUtil.analysisFeedsToFb(response);
					if (feedList != null) {
						if(page!=1){
							if(feedList.size()==0){
								no_data_text.setVisibility(View.VISIBLE);
							}
							listView.stopLoadMore();				
							// Pages hold 10 items, so a shorter page means the end of the list and
							// load-more is switched off. An empty page also shows the no-more-data
							// text.
							if (feedList.size() < 10) {
								listView.setPullLoadEnable(false);
							}

							for (Feed f : feedList) {
		    					feeds.add(f); //将列表数据循环加入动态集合
		    				}
							// Ad slots are null entries placed at each banner's order index.
							// Banners with a missing, empty or "null" order are skipped.
							for (int i = 0; i < banners.size(); i++) {
								Banner banner=banners.get(i);
								if(banner==null || banner.getOrder()==null || banner.getOrder().equals("") || banner.getOrder().equals("null")){
									continue;
								}
								// Slots are inserted only inside the range of the page just added.
								// On page 2 with 20 posts, an order of 15 passes (15 < 20 and 15 >
								// 10), so a null goes in at index 15.
								int order=Integer.parseInt(banner.getOrder()); //获取广告排序
								//判断设置关于广告排序的条件
								if(order<feeds.size() && order > ((page-1)*10)){
									feeds.add(order, null);
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged(); //如果adapter不为空,直接刷新
							} else {
								adapter = new MyJPTagFeedAdapter(TagJPFeedListActivity.this,feeds,banners,"jptag"); //初始化adapter
								listView.setAdapter(adapter); //设置adapter
							}
						}else{
							// Page 1: shows the empty panel for zero posts and re-enables
							// load-more in case an earlier short page had turned it off.
							if(feedList.size()==0){
								nodata.setVisibility(View.VISIBLE);
							}else{
								nodata.setVisibility(View.GONE);
							}
							no_data_text.setVisibility(View.GONE);
							listView.setPullLoadEnable(true);
							// The old list is cleared before the field switches to the parsed
							// list. The receivers and listeners always use the `feeds` field,
							// which is why a new adapter is built on it below.
							feeds.clear();
		    				feeds = feedList;
		    				
		    				// The tag header is re-parsed only for tab "1". A first load on tab
		    				// "0" leaves `tag` null, and the share, publish and tab clicks ignore
		    				// a null tag.
		    				if(checked.equals("1")){
		    					tag=AnalysisJsonUtil.analysisTagFeedListTag(response);
		    					setTopView();
		    				}

							adapter = new MyJPTagFeedAdapter(TagJPFeedListActivity.this,feeds,banners,"jptag");
							listView.setAdapter(adapter);
						}
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.GONE);
					} else {
						// A null parse result shows the failure panel and empties the list.
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
						feeds.clear();
						adapter.notifyDataSetChanged(); 
					}
				} else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	
	/*-------------------标签订阅数据请求方法-------------------*/
	private void subscriptionHttpRequest(String tou) {
		// Sends a follow or unfollow request for the tag. `tou` here is the parameter "tag/follow"
		// or "tag/unfollow", which hides the field of the same name.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Signed the same way as the list request: path, parameters in alphabetical order,
			// then the constant suffix.
			String sign = tou +"tag_id="+tag_id+"&time=" + time + "&uid="
					+ uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl+"/"+ tou
					+ "?uid=" + uid + "&sign="
					+ MD5.getMD5(sign) + "&time=" + time + "&tag_id="+tag_id;
			stringRequest = new StringRequest(path, subscription_l,errorListener);
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			ShowToast("请检查网络!");
		}
	}
	
	// volley请求订阅接口返回结果
	Response.Listener<String> subscription_l = new Response.Listener<String>() {
		// On success it flips the local is_follow string and the button look, rather than
		// reloading the tag.
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest); //取消volley请求
			
			try {
				
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					
					if(tag.getIs_follow().equals("false")){
						subscription_btn.setText("已订阅");
						subscription_btn.setBackgroundResource(R.drawable.subscription_btn_image2);
						tag.setIs_follow("true");
					}else{
						subscription_btn.setText("订阅");
						subscription_btn.setBackgroundResource(R.drawable.rule_tag_publish_btn);
						tag.setIs_follow("false");
					}
					
				}else{
					ShowToast("失败!");
				}
				// Restores the button and hides the progress bar on both success and server error;
				// errorListener does the same for network failures.
				subscription_btn.setVisibility(View.VISIBLE);
				subscription_pro.setVisibility(View.GONE);
				
				if (dlg != null) {
					dlg.dismiss(); // 关闭覆层
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				ShowToast(e.getMessage()); //出错提示
			}
		}
	};
	
	/*-------------------点赞数据请求方法---------------*/
	public void likeHttpRequest(String feedid){
		// Uses the `tou` field set by MyReceiver1 as the endpoint, so it must be called after that
		// field is assigned.
		if (NetUtil.getAPNType(TagJPFeedListActivity.this) != NetUtil.NO_NETWORK) {
		
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Parameters in the signature appear in alphabetical order (feed_id, time, uid),
			// matching the URL built below.
			String sign = tou + "feed_id=" + feedid + "&time="
					+ time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl+"/"+ tou + "?uid="
					+ uid + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time + "&feed_id="+feedid;
			stringRequest = new StringRequest(path, like_listener,errorListener);
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			ShowToast("请检查网络!");
		}
	}

	// volley请求点赞接口返回结果
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		// Finds the post by the feed_id field, skipping null ad slots. On success it adjusts the
		// like flag and count locally, then redraws through GbbHelpClass.refreshTagListView.
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest); //取消volley请求
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				Feed feed=null;
				for (Feed f : feeds) {
					if(f!=null){
						if(f.getId().equals(feed_id)){
							feed=f;
							break;
						}
					}
				}
				if (error.equals("0")) {
					
					if(feed!=null){
						
						if(tou.equals("feed/like")){
							AddPointUtil.addPoint(TagJPFeedListActivity.this,"like","1");
							feed.setIsLikes("true");
							// The count is parsed from a string and clamped at 0. Unliking a post
							// at "0" gives −1, which is stored as "0".
							int num = Integer.parseInt(feed.getLikeNum()) + 1;
							if(num<0)
							{
								num = 0;
							}
							feed.setLikeNum(num+"");
							
						}else{
							feed.setIsLikes("false");
							int num = Integer.parseInt(feed.getLikeNum()) - 1;
							if(num<0)
							{
								num = 0;
							}
							feed.setLikeNum(String.valueOf(num));
						}
						
					}
					
				} else {
					
					// On a server error, its message is shown. The exact "already liked" text
					// marks the post as liked; any other error marks it as not liked.
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast(errorMessage);
					
					if(errorMessage.equals("你已经喜欢过该动态了")){
						feed.setIsLikes("true");
						int num = Integer.parseInt(feed.getLikeNum()) + 1;
						if(num<0)
						{
							num = 0;
						}
						feed.setLikeNum(num+"");
					}else{
						
						feed.setIsLikes("false");
						int num = Integer.parseInt(feed.getLikeNum()) - 1;
						if(num<0)
						{
							num = 0;
						}
						feed.setLikeNum(String.valueOf(num));
					}
				}
				
				GbbHelpClass.refreshTagListView(listView, adapter, feeds, feed, "like");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/*-------------------关注数据请求方法---------------*/
	private void gzHttpRequest(String user_id) {
		// Sends follow or unfollow for a post's author, with the endpoint taken from the gz_tou
		// field set by MyReceiver2.
		if (NetUtil.getAPNType(TagJPFeedListActivity.this) != NetUtil.NO_NETWORK) {

			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signature keeps the alphabetical order time, uid, user_id, matching the query
			// below.
			String sign = gz_tou + "time=" + time + "&uid=" + uid
					+ "&user_id=" + user_id + "SIGN_SECRET_PLACEHOLDER";
			
			String path = AnalysisJsonUtil.httpUrl+"/"+ gz_tou + "?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&user_id=" + user_id;

			stringRequest = new StringRequest(path, gz_l,errorListener);
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			ShowToast("请检查网络!");
		}
	}

	// volley请求关注接口返回结果
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		// Updates only the post named by feed_id, not every post by the same author.
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest); //取消volley请求
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					
					Feed feed=null;
					for (Feed f : feeds) {
						if(f!=null){
							if(f.getId().equals(feed_id)){
								feed=f;
								break;
							}
						}
					}
					if(feed!=null){
						if(gz_tou.equals("friend/follow")){
							
							AddPointUtil.addPoint(TagJPFeedListActivity.this,"gz","1");
							ShowToast("关注成功!");
							// Relationship "1" is stored after following and "2" after
							// unfollowing; the adapter renders from these values.
							feed.setRelationship("1");
							
						}else{
							
							ShowToast("取消关注成功!");
							feed.setRelationship("2");
							
						}

						adapter.notifyDataSetChanged();
					}
				} else {
					ShowToast("关注失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/*-------------------删除数据请求方法---------------*/
	private void deleteHttpRequest(){
		// Deletes the post in the feed_id field set by MyReceiver4.
		if (NetUtil.getAPNType(TagJPFeedListActivity.this) != NetUtil.NO_NETWORK) {

			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = "feed/delete" + "feed_id=" + feed_id + "&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl+"/feed/delete?sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&uid=" + uid  + "&feed_id=" + feed_id;

			stringRequest = new StringRequest(path, delete_l,errorListener);
			mQueue.add(stringRequest);

		} else {
			if (dlg != null) {
				dlg.dismiss(); // 关闭覆层
			}
			ShowToast("请检查网络!");
		}
	}

	// volley请求删除接口返回结果
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		// The post leaves the local list only after the server returns error "0", and only if it
		// is still present.
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest); //取消volley请求
			
			try {
				if (dlg != null) {
					dlg.dismiss(); // 关闭覆层
				}
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					
					Feed feed=null;
					for (Feed f : feeds) {
						if(f!=null){
							if(f.getId().equals(feed_id)){
								feed=f;
								break;
							}
						}
					}
					if(feed!=null){
						ShowToast("删除成功!");
						// Breaks right after removing, so the for-each loop never advances over
						// the modified list.
						for (Feed f : feeds) {
							if(f!=null){
								if(f.getId().equals(feed_id)){
									feeds.remove(f);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					ShowToast("删除失败!");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// error监听
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Shared failure handler for all requests. It first restores the subscribe button, because
		// a subscription request may be the one that failed.
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			subscription_btn.setVisibility(View.VISIBLE);
			subscription_pro.setVisibility(View.GONE);
			try {
				
				// With a non-empty message it resets the spinner, load-more and panels and shows a
				// toast. A null message throws here, and the catch does the same reset without the
				// toast; an empty message changes nothing further.
				if(!error.getMessage().isEmpty()){
					if (dlg != null) {
						dlg.dismiss(); // 关闭覆层
					}
					layout.setRefreshing(false);
					listView.stopLoadMore(); //停止加载ListView
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					ShowToast("网络不给力!");
				}
				
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss(); // 关闭覆层
				}
				layout.setRefreshing(false);
				listView.stopLoadMore(); //停止加载ListView
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Left empty because pull refresh on the XListView is disabled; refresh comes from
	 * PullRefreshLayout.
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Asks for the next page of the current tab. Without a network, only the footer spinner stops.
	 */
	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// Incremented before the request. The request's error listener undoes it, so pages are
			// never skipped.
			page++;
			tagListHttpRequest(checked); //请求标签动态列表数据
		}else{
			listView.stopLoadMore(); //停止加载ListView
		}
	}

	/**
	 * Dispatches every click registered with `this`. The header tab bar and its sticky copy have
	 * separate ids but run identical branches.
	 */
	@Override
	public void onClick(View view) {
		ActivityAnimator activityAnim = new ActivityAnimator();
		Intent intent=null;
		switch (view.getId()) {
		// Retry from the failure panel. Without a network, the loading panel flashes for one
		// second and then the failure panel returns.
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
				page=1;
				tagListHttpRequest(checked);
			}else{
				new Handler().postDelayed(new Runnable(){
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
			break;
		// Shares the tag's title, text and link. An empty cover URL falls back to the launcher
		// icon as the thumbnail.
		case R.id.share_btn:
			if(tag!=null){
				String title=ShareUtil.mTitle+tag.getName(); //标题
				String content="闺蜜们正在热议话题#"+tag.getName()+"#,快来参与吧。"; //内容
				String url=ShareUtil.tagHttUrl+tag.getId(); //网址
				UMImage mUMImgBitmap;
				if(!tag.getCover().equals("")){
					mUMImgBitmap=new UMImage(this, tag.getCover()); //缩略图
				}else{
					mUMImgBitmap = new UMImage(this, R.drawable.ic_launcher);//分享图标
				}
				
				ShareUtil.addShare(this, title, content, url, mUMImgBitmap);
			}
			break;
		case R.id.publish_btn:
			if(tag!=null){
				intent = new Intent(getApplicationContext(),PublishFeedActivity.class);
				
				intent.putExtra("tag_name", tag.getName());
				startActivity(intent);
				try {
					Method method = activityAnim.getClass()
							.getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Clears ImageLoader's memory cache before leaving, the same as the hardware back key in
		// onKeyDown.
		case R.id.back_btn2:
			imageLoader.clearMemoryCache(); //清除imageLoader缓存
			backAnimActivity();
			break;
		// Switches to tab "1". All four tab views are disabled until a successful list response
		// re-enables them, which blocks overlapping tab loads.
		case R.id.tag_new_feed2:
			if(tag!=null){
				if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
					
					tag_jx_feed.setEnabled(false);
					tag_jx_feed2.setEnabled(false);
					tag_new_feed2.setEnabled(false);
					tag_new_feed.setEnabled(false);
					
					// The list is emptied before the request, so rows from the other tab are not
					// shown while loading.
					feeds.clear();
					loadingLay.setVisibility(View.VISIBLE);
					//专栏请求
					page=1;
					checked="1";
					tagListHttpRequest(checked);
				}else{
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.VISIBLE);
				tag_new_image2.setVisibility(View.VISIBLE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.black));
				tag_new_text2.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			
			break;
		// Switches to tab "0" in the same way. The indicator and text colours are updated even
		// when there is no network.
		case R.id.tag_jx_feed2:
			if(tag!=null){
				if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
					
					tag_jx_feed.setEnabled(false);
					tag_jx_feed2.setEnabled(false);
					tag_new_feed2.setEnabled(false);
					tag_new_feed.setEnabled(false);
					
					feeds.clear();
					loadingLay.setVisibility(View.VISIBLE);
					//大家聊请求
					page=1;
					checked="0";
					tagListHttpRequest(checked);
				}else{
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.VISIBLE);
				tag_jx_image2.setVisibility(View.VISIBLE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		// Swaps the button for a progress bar until subscription_l or errorListener restores it.
		// The current is_follow value chooses between follow and unfollow.
		case R.id.subscription_btn:
			if(tag!=null){
			subscription_btn.setVisibility(View.GONE);
			subscription_pro.setVisibility(View.VISIBLE);

				if (tag.getIs_follow().equals("false")) {
					subscriptionHttpRequest("tag/follow");
				}else{
					subscriptionHttpRequest("tag/unfollow");
				}
			}
			break;
		// Opens the tag creator's profile.
		case R.id.creator_image:
			if(tag!=null){
				intent=new Intent(this,UserInfoActivity.class);
				intent.putExtra("user_id", tag.getCreatorUser().getId());
				startActivity(intent);
				try {
					Method method = activityAnim.getClass()
							.getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Opens SqActivity with the tag id and the current user id.
		case R.id.sq_btn:
			if(tag!=null){
				intent = new Intent(getApplicationContext(),SqActivity.class);
				
				intent.putExtra("tag_id", tag.getId());
				intent.putExtra("uid", uid);
				startActivity(intent);
				try {
					Method method = activityAnim.getClass()
							.getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Same as tag_new_feed2, for the tab in the list header.
		case R.id.tag_new_feed:
			if(tag!=null){
				if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
					
					tag_jx_feed.setEnabled(false);
					tag_jx_feed2.setEnabled(false);
					tag_new_feed2.setEnabled(false);
					tag_new_feed.setEnabled(false);
					
					feeds.clear();
					loadingLay.setVisibility(View.VISIBLE);
					//专栏请求
					page=1;
					checked="1";
					tagListHttpRequest(checked);
				}else{
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.VISIBLE);
				tag_new_image2.setVisibility(View.VISIBLE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.black));
				tag_new_text2.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			break;
		// Same as tag_jx_feed2, for the tab in the list header.
		case R.id.tag_jx_feed:
			if(tag!=null){
				if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
					
					tag_jx_feed.setEnabled(false);
					tag_jx_feed2.setEnabled(false);
					tag_new_feed2.setEnabled(false);
					tag_new_feed.setEnabled(false);
					
					feeds.clear();
					loadingLay.setVisibility(View.VISIBLE);
					//大家聊请求
					page=1;
					checked="0";
					tagListHttpRequest(checked);
				}else{
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.VISIBLE);
				tag_jx_image2.setVisibility(View.VISIBLE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		UMSsoHandler ssoHandler = DemoApplication.mController.getConfig().getSsoHandler(requestCode) ;
		// Passes the result to the Umeng SSO handler that matches the request code, so a share
		// login started from the share button can finish.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
       
	}

	/**
	 * Removes the four receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver1);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		unregisterReceiver(receiver4);
	}

	/*----------重写Activity事件--------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, clears the image cache and runs the animated exit. Other keys
		// return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			imageLoader.clearMemoryCache(); //清除imageLoader缓存
			backAnimActivity();
			return true;
		}
		return false;
	}

	/**
	 * Hides the publish button as soon as the slide-down starts. Because fill-after is off, the
	 * button is already GONE by the time the animation ends.
	 */
	class EffectAnimationListener implements AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			publish_btn.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Makes the button visible as soon as the slide-up starts, so the animation is drawn on a
	 * visible view.
	 */
	class EffectAnimationListener2 implements AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			publish_btn.setVisibility(View.VISIBLE);
		}
		
	}
}
