/*
 * Shows the feeds posted under one tag, whose id comes from the "tag_id" intent extra. The screen
 * has a tag header, a tab bar with latest, featured and related-tag tabs, and a paged list.
 * onCreate registers four broadcast receivers and adds two header views before setting the
 * adapter, then loads page 1. Each request builds a signed URL, goes onto the shared Volley queue
 * and is answered by one of the listener fields. The fields page, property, feeds and tag carry
 * state between calls. Broadcasts from other screens set feed_id, tou and gz_tou just before they
 * fire like, follow or delete requests.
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
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyTagFeedAdapter;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题(标签)动态聚合页
 */
public class TagFeedListActivity extends BaseActivity2 implements
		XListView.IXListViewListener {

	/**
	 * Each receiver listens for one action string. All four are registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private MyReceiver1 receiver1;
	private MyReceiver2 receiver2;
	private MyReceiver3 receiver3;
	private MyReceiver4 receiver4;
	private XListView listView;
	private MyTagFeedAdapter adapter;
	/**
	 * One queue serves every request from this screen. stringRequest is overwritten by whichever
	 * request was built last.
	 */
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private PullRefreshLayout layout = null;
	/**
	 * Page number is 1-based. onLoadMore increments it, a failed load-more decrements it, and
	 * refresh or a tab switch resets it to 1. The "fewer than 10 items" check in tag_l treats 10
	 * as a full page.
	 */
	private int page = 1;
	private String uid = "";
	private String tag_id = "";
	/**
	 * Sent as the "property" query parameter. Only responses for "0" re-parse the tag header, so
	 * switching to featured keeps the header from the last latest-tab load.
	 */
	private String property = "0";//类型,0是最新，1是精华
	/**
	 * One thirteenth of the screen height, e.g. 1920 / 13 = 147 px. It sizes the in-list tab bar
	 * and the sticky copy of it.
	 */
	private int topLayoutHeight = 0;//顶部高度

	/**
	 * Stays null until the first successful page-1 response with property "0". Most click handlers
	 * do nothing while it is null.
	 */
	private Tag tag;
	/**
	 * Entries may be null: each null marks a slot where a banner is shown. Every lookup by id
	 * therefore skips null entries. On page 1 the field is replaced by a new list, so the adapter
	 * must be rebuilt rather than notified.
	 */
	private ArrayList<Feed> feeds;
	/**
	 * A banner whose order is a number gets a null placeholder inserted at that index of feeds, as
	 * long as the index fits inside the list.
	 */
	private ArrayList<Banner> banners;

	private CircleImageView creator_image;
	private TextView tag_name;
	private TextView subscription_btn;
	private ProgressBar subscription_pro;
	private LinearLayout users_layout;
	private TextView sq_btn;
	private ImageView tag_bg;
	/**
	 * Static so they can be reached without an instance of this activity. initLayout reassigns
	 * them every time the activity is laid out.
	 */
	public static LinearLayout addPointLayout = null;
	public static TextView addPointText = null;
	private ImageView state_image;
	private ImageView state_image2;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private DisplayImageOptions options2 = null;

	/**
	 * True while the list shows related tags through tagAdapter. The item-click handler then opens
	 * another tag instead of a feed, and the feed tabs drop the feed adapter.
	 */
	private boolean isTagBtn = false;
	/**
	 * feed_id, tou and gz_tou are written by the receivers and read later by the request builders
	 * and response handlers. Each response is matched against whatever value these fields hold
	 * when it arrives.
	 */
	private String feed_id = "";
	private String tou = "";
	private String gz_tou = "";
	private String listViewName = "";

	/**
	 * Each tab exists twice: once in the scrolling header topView2 and once, with the "2" suffix,
	 * in the sticky bar theviewstay. onClick restyles both copies together.
	 */
	private RelativeLayout tag_new_feed, tag_new_feed2, tag_jx_feed,
			tag_jx_feed2, tag_user, tag_user2;
	private TextView no_data_text, tag_new_text, tag_jx_text, tag_user_text;
	private TextView tag_new_text2, tag_jx_text2, tag_user_text2;
	private ImageView tag_new_image, tag_jx_image, tag_user_image;
	private ImageView tag_new_image2, tag_jx_image2, tag_user_image2;

	private ImageView loadingImage;
	private LinearLayout loadingLay,loadingFailLay;
	private ImageButton publish_btn;
	private LinearLayout nodata;
	private View topView,topView2;
	private MyTagAdapter tagAdapter;
	private LinearLayout theview,theviewstay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_feed_list);

		// The queue is built on the application context, so it is not tied to this activity's
		// window.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// uid comes from the stored user record and is signed into every request.
		uid = new UserDAO(getApplicationContext()).findByAll().getId();
		feeds = new ArrayList<Feed>();
		banners = new ArrayList<Banner>();
		tag_id = getIntent().getStringExtra("tag_id");

		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		options2 = Options.getListOptions2();

		// Derived once here, before init builds any view that depends on it.
		topLayoutHeight = GbbHelpClass.getHeight(getApplicationContext()) / 13;

		receiver1 = new MyReceiver1();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("like_tag_feed");
		registerReceiver(receiver1, filter1);

		receiver2 = new MyReceiver2();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("follow_tag_feed");
		registerReceiver(receiver2, filter2);

		receiver3 = new MyReceiver3();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("refreshList_tag_feed");
		registerReceiver(receiver3, filter3);
		
		receiver4 = new MyReceiver4();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("delete_feed_tag_feed");
		registerReceiver(receiver4, filter4);

		// Headers are added after init and before setAdapter, because older ListView versions
		// refuse header views added after an adapter is set.
		init();
		listView.addHeaderView(topView);
		listView.addHeaderView(topView2);
		// The initial adapter starts with empty lists. tag_l replaces it after the first page
		// arrives.
		adapter = new MyTagFeedAdapter(this, feeds, banners, "tag");
		listView.setAdapter(adapter);
		tagListHttpRequest();
	}

	@Override
	public void initLayout() {
		initTopView();
		initTopView2();

		listView = (XListView) findViewById(R.id.feed_list);
		// Loading more is done by XListView's footer. Pull-to-refresh belongs to the surrounding
		// PullRefreshLayout, so the list's own refresh is switched off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		// AbsListView keeps only one scroll listener. Whichever of this one and the one set in
		// initListener is set last is the one in effect.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		theviewstay = (LinearLayout) findViewById(R.id.theviewstay);

		tag_new_feed2 = (RelativeLayout) findViewById(R.id.tag_new_feed2);
		tag_jx_feed2 = (RelativeLayout) findViewById(R.id.tag_jx_feed2);
		tag_user2 = (RelativeLayout) findViewById(R.id.tag_user2);
		tag_new_text2 = (TextView) findViewById(R.id.tag_new_feed_text2);
		tag_jx_text2 = (TextView) findViewById(R.id.tag_jx_feed_text2);
		tag_user_text2 = (TextView) findViewById(R.id.tag_user_text2);
		tag_new_image2 = (ImageView) findViewById(R.id.tag_new_feed_image2);
		tag_jx_image2 = (ImageView) findViewById(R.id.tag_jx_feed_image2);
		tag_user_image2 = (ImageView) findViewById(R.id.tag_user_image2);
		// The publish button is centered at the bottom with a 40 px bottom margin. The slide-out
		// animation moves it by its height plus the same 40 px so it leaves the screen completely.
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, 0, 40);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		publish_btn = (ImageButton) findViewById(R.id.publish_btn);
		publish_btn.setLayoutParams(p);
		no_data_text = (TextView) findViewById(R.id.no_data_text);
		tag_bg = (ImageView) findViewById(R.id.tag_bg);
		// The background image is a square with the screen width as its side, e.g. 1080 × 1080.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				GbbHelpClass.getWidth(getApplicationContext()),
				GbbHelpClass.getWidth(getApplicationContext()));
		tag_bg.setLayoutParams(params2);
		addPointLayout = (LinearLayout) findViewById(R.id.add_point_layout);
		addPointText = (TextView) findViewById(R.id.add_point_text);
		state_image = (ImageView) findViewById(R.id.state_image);
		state_image2 = (ImageView) findViewById(R.id.state_image2);
		// Measuring with UNSPECIFIED yields the image's natural height before layout has run, so
		// it can be added to the sticky bar height.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
        		View.MeasureSpec.UNSPECIFIED);
        	state_image2.measure(w, h);
		int h2;
		// On KitKat and later the sticky bar is topLayoutHeight plus state_image2's measured
		// height, e.g. 147 + 60 = 207 px. On older versions both images are hidden and the bar is
		// only topLayoutHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			h2 = topLayoutHeight + state_image2.getMeasuredHeight();
			state_image.setVisibility(View.INVISIBLE);
			state_image2.setVisibility(View.VISIBLE);
		} else {
			h2 = topLayoutHeight;
			state_image.setVisibility(View.GONE);
			state_image2.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, h2);
		theviewstay.setLayoutParams(layoutParams2);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn2).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);

		// Compares each firstVisibleItem with the previous one to tell scroll direction. state
		// remembers the latest scroll state so fling-only animations can be chosen.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastPosition = 0;// 上次的第一项位置
			int state;// 当前滚动状态

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// From list index 2 onward the in-list tab bar is considered scrolled away, so
					// the sticky copy fades in over 300 ms. It becomes VISIBLE when the animation
					// starts.
					if(firstVisibleItem >= 2){
						AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
						aa.setDuration(300);
						aa.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								theviewstay.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						// onScroll fires many times per gesture. The visibility check starts the
						// fade only on the first call after the state changes.
						if(theviewstay.getVisibility() != View.VISIBLE){
							theviewstay.startAnimation(aa);
						} 
					}else{
						// Above index 2 the sticky bar fades out. Its visibility is set to GONE as
						// the animation starts.
						AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
						aa.setDuration(300);
						aa.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								theviewstay.setVisibility(View.GONE);
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						if(theviewstay.getVisibility() != View.GONE){
							theviewstay.startAnimation(aa);
						} 
					}
				} else {
						// Before KitKat the sticky bar is toggled at the same index threshold
						// without animation.
						if(firstVisibleItem >= 2){
							theviewstay.setVisibility(View.VISIBLE);
						}else{
							theviewstay.setVisibility(View.GONE);
						}
				}

				if (firstVisibleItem == 0) {// 当滚动到头部时始终显示
					publish_btn.setVisibility(View.VISIBLE);
				}
				// Index growing during a fling means scrolling down. The button then slides down
				// by its height + 40 px over 500 ms, and EffectAnimationListener hides it when the
				// slide starts.
				if (firstVisibleItem > 0 && firstVisibleItem > lastPosition) {// 仅当向下滚动并且处于快速滑动状态时才进行动画
					if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING
							&& publish_btn.getVisibility() != View.GONE) {
						Animation translateAnimation = new TranslateAnimation(
								0, 0, 0, publish_btn.getHeight()+40);
						translateAnimation
								.setAnimationListener(new EffectAnimationListener());
						translateAnimation.setFillAfter(false);
						translateAnimation.setDuration(500);
						publish_btn.startAnimation(translateAnimation);
					}
				}

				// Index shrinking during a fling means scrolling up. The button slides back in
				// from the same offset, and EffectAnimationListener2 shows it when the slide
				// starts.
				if (firstVisibleItem > 0 && firstVisibleItem < lastPosition) {// 仅当向上滚动并且处于快速滑动状态时才进行动画
					if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING
							&& publish_btn.getVisibility() != View.VISIBLE) {
						Animation translateAnimation = new TranslateAnimation(
								0, 0, publish_btn.getHeight()+40, 0);
						translateAnimation
								.setAnimationListener(new EffectAnimationListener2());
						translateAnimation.setFillAfter(false);
						translateAnimation.setDuration(500);
						publish_btn.startAnimation(translateAnimation);
					}
				}
				// Saved after both checks so the next call compares against this position.
				lastPosition = firstVisibleItem;
			}
		});
		// A refresh reloads page 1 with the current property. With no network it only stops the
		// spinner, and the list is left untouched.
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.getAPNType(TagFeedListActivity.this) != NetUtil.NO_NETWORK) {
					page = 1;
					tagListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		// List positions include the header rows, so 3 is subtracted to get an index into the
		// related-tag list or into feeds. A tap on a header gives a negative index, and a tap on a
		// banner slot gives a null feed. The outer catch swallows the exceptions both cause, so
		// nothing opens.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					ActivityAnimator activityAnim = new ActivityAnimator();
					Intent intent;
					if (isTagBtn) {
						intent = new Intent(TagFeedListActivity.this,
								TagFeedListActivity.class);
						intent.putExtra("tag_id", tag.getRelationTags()
								.get(position - 3).getId());
					} else {
						intent = new Intent(TagFeedListActivity.this,
								NewFeedInfoActivity.class);
						intent.putExtra("feed_id", feeds.get(position - 3).getId());
						// The feed's index is passed as a string next to its id.
						intent.putExtra("item_index", (position - 3) + "");
						intent.putExtra("isClickCommentBtn", "false");
					}
					startActivity(intent);
					try {
						// stackAnimation is looked up and called by reflection on
						// ActivityAnimator. If it fails, the error is only printed and the new
						// screen still opens.
						activityAnim.getClass()
								.getMethod("stackAnimation", Activity.class)
								.invoke(activityAnim,
										TagFeedListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		});

		// The sticky-bar tabs and the publish button share this activity's onClick switch.
		tag_new_feed2.setOnClickListener(this);
		tag_jx_feed2.setOnClickListener(this);
		tag_user2.setOnClickListener(this);
		publish_btn.setOnClickListener(this);
	}

	/**
	 * 
	 * 标签详情顶部view
	 */
	private void initTopView() {
		// Builds the tag header. Its background block is screen width by half that, e.g. 1080 ×
		// 540.
		int w = GbbHelpClass.getWidth(getApplicationContext());

		topView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_tag_feed_top_layout, null);
		// The empty click listeners consume taps on the header, so these taps do not reach the
		// list's item-click handler.
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,w/2);
		RelativeLayout bg_layout = (RelativeLayout) topView
				.findViewById(R.id.bg_layout);
		bg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		bg_layout.setLayoutParams(params);
		tag_name = (TextView) topView.findViewById(R.id.tag_name);
		subscription_btn = (TextView) topView.findViewById(R.id.subscription_btn);
		subscription_btn.setOnClickListener(this);
		subscription_pro = (ProgressBar) topView
				.findViewById(R.id.subscription_pro);
		
		// The creator avatar is a square one thirteenth of the screen width, e.g. 1080 / 13 = 83
		// px. setTopView uses the same size for active-user avatars.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				w/13, w/13);
		layoutParams.gravity=Gravity.CENTER;
		creator_image = (CircleImageView) topView
				.findViewById(R.id.creator_image);
		creator_image.setOnClickListener(this);
		creator_image.setLayoutParams(layoutParams);
		users_layout = (LinearLayout) topView
				.findViewById(R.id.users_layout);
		sq_btn = (TextView) topView.findViewById(R.id.sq_btn);
		sq_btn.setOnClickListener(this);
	}
	/**
	 * 加载状态及列表切换栏view
	 */
	private void initTopView2() {
		// Builds the tab bar and the loading, failure and no-data panels that sit below it inside
		// the list header.
		int h2 = GbbHelpClass.getHeight(getApplicationContext());
		int w = GbbHelpClass.getWidth(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight);
		topView2 = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_tag_feed_top_layout2, null);
		theview = (LinearLayout)topView2.findViewById(R.id.theview); 
		theview.setLayoutParams(layoutParams);
		
		// The panels fill the space left under the header and tab bar: height − width·4/9 −
		// topLayoutHeight, evaluated left to right in integer math. For example, 1920 − 4320/9 −
		// 147 = 1920 − 480 − 147 = 1293 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h2-w*4/9-topLayoutHeight);
		loadingImage = (ImageView)topView2.findViewById(R.id.loading_image);
		// The spinner animation starts here, and the loading panel is visible from creation until
		// the first response or failure.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout)topView2.findViewById(R.id.loading_layout);
		loadingLay.setLayoutParams(params);
		loadingFailLay = (LinearLayout)topView2.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setLayoutParams(params);
		// Tapping the failure panel retries the load through the loading_fail_layout case in
		// onClick.
		loadingFailLay.setOnClickListener(this);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		nodata = (LinearLayout)topView2.findViewById(R.id.nodata);
		nodata.setLayoutParams(params);
		
		tag_new_feed = (RelativeLayout)topView2.findViewById(R.id.tag_new_feed);
		tag_jx_feed = (RelativeLayout)topView2.findViewById(R.id.tag_jx_feed);
		tag_user = (RelativeLayout)topView2.findViewById(R.id.tag_user);
		tag_new_feed.setOnClickListener(this);
		tag_jx_feed.setOnClickListener(this);
		tag_user.setOnClickListener(this);
		
		tag_new_text = (TextView)topView2.findViewById(R.id.tag_new_feed_text);
		tag_jx_text = (TextView)topView2.findViewById(R.id.tag_jx_feed_text);
		tag_user_text = (TextView)topView2.findViewById(R.id.tag_user_text);
		tag_new_image = (ImageView)topView2.findViewById(R.id.tag_new_feed_image);
		tag_jx_image = (ImageView)topView2.findViewById(R.id.tag_jx_feed_image);
		tag_user_image = (ImageView)topView2.findViewById(R.id.tag_user_image);
	}

	/**
	 * 设置详情view数据
	 */
	private void setTopView() {
		int w = GbbHelpClass.getWidth(getApplicationContext())/13;
		tag_name.setText(tag.getName());
		try {
			// is_follow is a string. Only the exact value "false" shows the subscribe label; any
			// other value shows the subscribed style.
			if (tag.getIs_follow().equals("false")) 
			{
				subscription_btn.setText("订阅");
				subscription_btn.setBackgroundResource(R.drawable.rule_tag_publish_btn);
			} else 
			{
				subscription_btn.setText("已订阅");
				subscription_btn.setBackgroundResource(R.drawable.subscription_btn_image2);
			}
			
			// Tab labels carry counts, e.g. "最新(25)". If any getter throws, the remaining labels
			// keep their old text.
			tag_new_text.setText("最新("+tag.getTotal()+")");
			tag_jx_text.setText("精华("+tag.getRecommends_total()+")");
			tag_user_text.setText("相关话题("+tag.getRelationTags().size()+")");
			tag_new_text2.setText("最新("+tag.getTotal()+")");
			tag_jx_text2.setText("精华("+tag.getRecommends_total()+")");
			tag_user_text2.setText("相关话题("+tag.getRelationTags().size()+")");
		} catch (Exception e1) {}
		try {
			imageLoader.displayImage(tag.getGbb_bg(), tag_bg, options);
			imageLoader.displayImage(tag.getCreatorUser().getAvatar(),
					creator_image, options);
		}catch (OutOfMemoryError e1) {
			creator_image.setImageResource(R.drawable.default_user_image);
		}
		// The avatar row is cleared first, so repeated page-1 loads do not stack duplicate
		// avatars. Each avatar gets a 25 px right margin.
		users_layout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				w, w);
		layoutParams.setMargins(0, 0, 25, 0);
		if(tag.getActiveUsers() != null){
			for (final User user : tag.getActiveUsers()) {
				CircleImageView imageView = new CircleImageView(this);
				imageView.setLayoutParams(layoutParams);
				try {
					imageLoader.displayImage(user.getAvatar(), imageView,
							options2);
				} catch (Exception e1) {
					imageView.setImageResource(R.drawable.default_user_image);
				}
				// user is final so each avatar's click handler opens that user's profile.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent(TagFeedListActivity.this,
								UserInfoActivity.class);
						in.putExtra("user_id", user.getId());
						startActivity(in);
						ActivityAnimator activityAnim = new ActivityAnimator();
						try {
							activityAnim
									.getClass()
									.getMethod("stackAnimation", Activity.class)
									.invoke(activityAnim,
											TagFeedListActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				users_layout.addView(imageView);
			}
		}
	}

	/**
	 * 数据请求
	 */
	Response.Listener<String> tag_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String str) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			ArrayList<Feed> feedList = AnalysisJsonUtil
					.analysisFeedsToFb(str);
			// A reply whose "error" is not "0", or that is not JSON, is treated as a failed load
			// even if some feeds were parsed.
			try {
				// 出错的回复(如话题已不存在)按加载失败处理
				if (!new JSONObject(str).getString("error").equals("0")) {
					feedList = null;
				}
			} catch (JSONException e) {
				feedList = null;
			}
			if (feedList != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				// Page 1 replaces the list and, if the page is empty, shows the no-data panel. It
				// also re-enables load-more in case an earlier short page had turned it off.
				if (page == 1) {
					if(feedList.size() == 0){
						nodata.setVisibility(View.VISIBLE);
					}else {
						nodata.setVisibility(View.GONE);
					}
					no_data_text.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					feeds.clear();
					feeds = feedList;
					// Placeholders go in ascending banner order, each into the list as already
					// shifted. For example, with 10 feeds and orders 3 and 7, a null goes at 3 and
					// then at 7. An order of 10 or more is skipped.
					for (int i = 0; i < banners.size(); i++) {
						Banner banner = banners.get(i);
						if (banner != null && banner.getOrder() != null
								&& !banner.getOrder().equals("")
								&& !banner.getOrder().equals("null")) {
							int index = Integer.parseInt(banner.getOrder());
							if (index < feeds.size()) {
								feeds.add(index, null);
							}
						}
					}
					if (property.equals("0")) {
						tag = AnalysisJsonUtil.analysisTagFeedListTag(str);
						setTopView();
					}
					// feeds now refers to a new list, so a fresh adapter is attached instead of
					// notifying the old one.
					adapter = new MyTagFeedAdapter(
							TagFeedListActivity.this, feeds, banners, "tag");
					listView.setAdapter(adapter);
				} else {
					listView.stopLoadMore();
					// A page with fewer than 10 items is taken as the last one: the end text is
					// shown and load-more is disabled.
					if (feedList.size() < 10) {
						no_data_text.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}
					for (Feed f : feedList) {
						feeds.add(f);
					}
					// 广告数据放置
					for (int i = 0; i < banners.size(); i++) {
						Banner banner = banners.get(i);
						if (banner == null || banner.getOrder() == null
								|| banner.getOrder().equals("")
								|| banner.getOrder().equals("null")) {
							continue;
						}
						int index = Integer.parseInt(banner.getOrder());
						if (index < feeds.size()
								&& index > (page - 1) * 10) {
							feeds.add(index, null);
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyTagFeedAdapter(
								TagFeedListActivity.this, feeds, banners, "tag");
						listView.setAdapter(adapter);
					}
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				feeds.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}	
		}
	};

	/**
	 * Handles subscribe and unsubscribe replies. On success it flips is_follow locally instead of
	 * reloading the tag. In both cases it brings the button back in place of the progress bar.
	 */
	Response.Listener<String> subscription_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("error").equals("0")) {
					if (tag.getIs_follow().equals("false")) 
					{
						subscription_btn.setText("已订阅");
						subscription_btn.setBackgroundResource(R.drawable.subscription_btn_image2);
						tag.setIs_follow("true");
					} else 
					{
						subscription_btn.setText("订阅");
						subscription_btn.setBackgroundResource(R.drawable.rule_tag_publish_btn);
						tag.setIs_follow("false");
					}
				} else {
					ShowToast("失败!");
				}
				subscription_btn.setVisibility(View.VISIBLE);
				subscription_pro.setVisibility(View.GONE);
				if (dlg != null) {
					dlg.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ShowToast(ex.getMessage());
			}
		}
	};

	/**
	 * Handles like and unlike replies for the feed chosen by feed_id. The null check skips banner
	 * slots.
	 */
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String str) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jsonObject = new JSONObject(str);
				String error = jsonObject.getString("error");
				Feed f = null;
				for (Feed feed : feeds) {
					if (feed != null && feed.getId().equals(feed_id)) {
						f = feed;
						break;
					}
				}
				if (error.equals("0")) {
					if (f != null) {
						// tou holds the API path that was called. "feed/like" adds one to the
						// count; any other path subtracts one, clamped at zero, e.g. "0" − 1
						// becomes "0".
						if (tou.equals("feed/like")) {
							AddPointUtil.addPoint(TagFeedListActivity.this,
									"like", "1");
							f.setIsLikes("true");
							int num = Integer.parseInt(f.getLikeNum()) + 1;
							if (num < 0) {
								num = 0;
							}
							f.setLikeNum(num + "");
						} else {
							f.setIsLikes("false");
							int num = Integer.parseInt(f.getLikeNum()) - 1;
							if (num < 0) {
								num = 0;
							}
							f.setLikeNum(num + "");
						}
					}
				} else {
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast(errorMessage);
					// The server's "you already liked this feed" message marks the feed as liked
					// and adds one. Any other error marks it as unliked and subtracts one.
					if (errorMessage.equals("你已经喜欢过该动态了")) {
						f.setIsLikes("true");
						int num = Integer.parseInt(f.getLikeNum()) + 1;
						if (num < 0) {
							num = 0;
						}
						f.setLikeNum(num + "");
					} else {
						f.setIsLikes("false");
						int num = Integer.parseInt(f.getLikeNum()) - 1;
						if (num < 0) {
							num = 0;
						}
						f.setLikeNum(num + "");
					}
				}
				// The list is redrawn through GbbHelpClass with the changed feed and the "like"
				// mode.
				GbbHelpClass.refreshTagListView(listView,
						adapter, feeds, f, "like");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Handles follow replies. On success the matching feed's relationship becomes "1" after
	 * "friend/follow" and "2" after any other gz_tou path.
	 */
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("error").equals("0")) {
					Feed f = null;
					for (Feed feed : feeds) {
						if (feed != null && feed.getId().equals(feed_id)) {
							f = feed;
							break;
						}
					}
					if (f != null) {
						if (gz_tou.equals("friend/follow")) {
							AddPointUtil.addPoint(TagFeedListActivity.this,
									"gz", "1");
							ShowToast("关注成功!");
							f.setRelationship("1");
						} else {
							ShowToast("取消关注成功!");
							f.setRelationship("2");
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

	/**
	 * Handles delete replies by removing the first feed with id feed_id from the list.
	 */
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			mQueue.cancelAll(stringRequest);
			try {
				if (dlg != null) {
					dlg.dismiss();
				}
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("error").equals("0")) {
					Feed f = null;
					for (Feed feed : feeds) {
						if (feed != null && feed.getId().equals(feed_id)) {
							f = feed;
							break;
						}
					}
					if (f != null) {
						ShowToast("删除成功!");
						// The removal happens inside a for-each and is followed at once by break,
						// so iteration never continues over the changed list.
						for (Feed feed : feeds) {
							if (feed != null && feed.getId().equals(feed_id)) {
								feeds.remove(feed);
								break;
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

	/**
	 * Shared network-error handler. It always restores the subscribe button. For a non-empty
	 * message it also stops the spinners, shows the retry panel and a toast. A null message throws
	 * inside the try, and the catch does the same reset without the toast.
	 */
	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			subscription_btn.setVisibility(View.VISIBLE);
			subscription_pro.setVisibility(View.GONE);
			try {
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 标签feed列表请求
	 */
	public void tagListHttpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			// The signature input is the API path followed by the parameters sorted by name (page,
			// property, tag_id, time, uid) and a fixed suffix, hashed by MD5.getMD5. The URL lists
			// the same values in a different order.
			String sign = "feed/tag" + "page=" + page + "&property="
					+ property + "&tag_id=" + tag_id + "&time=" + time
					+ "&uid=" + uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl
					+ "/feed/tag" + "?uid="
					+ uid + "&sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&page=" + page + "&tag_id=" + tag_id
					+ "&property=" + property;
			stringRequest = new StringRequest(path, tag_l,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 加载更多失败时页码退回
							if (page > 1) {
								page--;
							}
							el.onErrorResponse(error);
						}
					});
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 订阅请求
	 */
	private void subscriptionHttpRequest(String tou) {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			String sign = tou + "tag_id=" + tag_id + "&time="
					+ time + "&uid=" + uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/"
					+ tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time + "&tag_id=" + tag_id;
			stringRequest = new StringRequest(path, subscription_l,
					el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 喜欢请求
	 */
	public void likeHttpRequest(String feedid) {
		if (NetUtil.getAPNType(TagFeedListActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			String sign = tou + "feed_id=" + feedid + "&time="
					+ time + "&uid=" + uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/"
					+ tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time + "&feed_id=" + feedid;
			stringRequest = new StringRequest(path, like_listener,
					el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 关注请求
	 */
	private void gzHttpRequest(String user_id) {
		if (NetUtil.getAPNType(TagFeedListActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			String sign = gz_tou + "time=" + time + "&uid=" + uid
					+ "&user_id=" + user_id + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/"
					+ gz_tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time + "&user_id=" + user_id;
			stringRequest = new StringRequest(path, gz_l, el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 删除请求
	 */
	private void deleteHttpRequest() {
		if (NetUtil.getAPNType(TagFeedListActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.getTime();
			time = GbbHelpClass.setTime(time);
			String sign = "feed/delete" + "feed_id=" + feed_id
					+ "&time=" + time + "&uid=" + uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl
					+ "/feed/delete" + "?sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&uid=" + uid + "&feed_id=" + feed_id;
			stringRequest = new StringRequest(path, delete_l, el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * Empty because XListView's own pull-to-refresh is disabled; refreshing is handled by the
	 * PullRefreshLayout listener.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			page++;
			tagListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * Dispatches clicks for header buttons, both tab bars, share, publish, back and retry. The
	 * header and sticky-bar tabs run identical code.
	 */
	@Override
	public void onClick(View v) {
		ActivityAnimator activityAnim = new ActivityAnimator();
		switch (v.getId()) {
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
				page=1;
				tagListHttpRequest();
			} else {
				// Offline, the spinner stays up for one second and then the retry panel returns,
				// so the tap visibly did something.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000L);
			}
			break;
		case R.id.share_btn:
			if (tag != null) {
				String title = tag.getName() + ShareUtil.mTitle;
				String content = "闺蜜们正在热议话题#" + tag.getName()
						+ "#,快来参与吧。";
				String url = ShareUtil.tagHttUrl + tag.getId();
				UMImage mUMImgBitmap;
				// An empty cover falls back to the app icon as the share image.
				if (!tag.getCover().equals("")) {
					mUMImgBitmap = new UMImage(TagFeedListActivity.this,
							tag.getCover());
				}else {
					mUMImgBitmap = new UMImage(TagFeedListActivity.this,
							R.drawable.ic_launcher);
				}
				ShareUtil.addShare(TagFeedListActivity.this, title, content,
						url, mUMImgBitmap);
			}
			break;
		case R.id.publish_btn:
			if (tag != null) {
				Intent intent = new Intent(getApplicationContext(),
						PublishFeedActivity.class);
				intent.putExtra("tag_name", tag.getName());
				startActivity(intent);
				try {
					activityAnim.getClass()
							.getMethod("stackAnimation", Activity.class)
							.invoke(activityAnim, TagFeedListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.back_btn2:
			// Clears the image memory cache before leaving, the same as the hardware back key.
			imageLoader.clearMemoryCache();
			backAnimActivity();
			break;
		case R.id.tag_new_feed2:
			if (tag != null) {
				listView.setPullLoadEnable(true);
				page = 1;
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					// If related tags were showing, the feed adapter is dropped. The page-1
					// response then attaches a new one, since the list currently holds tagAdapter.
					if (isTagBtn) {
						adapter = null;
					}
					feeds.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingLay.setVisibility(View.VISIBLE);
					property="0";
					tagListHttpRequest();
					isTagBtn = false;
				}else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.VISIBLE);
				tag_new_image2.setVisibility(View.VISIBLE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_user_image.setVisibility(View.GONE);
				tag_user_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.black));
				tag_new_text2.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			break;
		case R.id.tag_jx_feed2:
			if (tag != null) {
				page = 1;
				listView.setPullLoadEnable(true);
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					if (isTagBtn) {
						adapter = null;
					}
					feeds.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingLay.setVisibility(View.VISIBLE);
					property="1";
					tagListHttpRequest();
					isTagBtn = false;
				}else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.VISIBLE);
				tag_jx_image2.setVisibility(View.VISIBLE);
				tag_user_image.setVisibility(View.GONE);
				tag_user_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.black));
				tag_user_text.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			break;
		case R.id.tag_user2:
			if (tag != null) {
				listView.setPullLoadEnable(false);
				// Switches the list to related tags with no network call. With none, only the
				// no-data panel is shown, and isTagBtn stays false.
				if(tag.getRelationTags().size() == 0){
					nodata.setVisibility(View.VISIBLE);
				}else {
					nodata.setVisibility(View.GONE);
					isTagBtn = true;
					tagAdapter = new MyTagAdapter(TagFeedListActivity.this,tag.getRelationTags(),"");
					listView.setAdapter(tagAdapter);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_user_image.setVisibility(View.VISIBLE);
				tag_user_image2.setVisibility(View.VISIBLE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text.setTextColor(getResources().getColor(R.color.black));
				tag_user_text2.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.subscription_btn:
			if (tag != null) {
				subscription_btn.setVisibility(View.GONE);
				subscription_pro.setVisibility(View.VISIBLE);
				// The button is swapped for a progress bar until subscription_l or el puts it
				// back.
				if (tag.getIs_follow().equals("false")) {
					subscriptionHttpRequest("tag/follow");
				} else {
					subscriptionHttpRequest("tag/unfollow");
				}
			}
			break;
		case R.id.creator_image:
			if (tag != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("user_id", tag.getCreatorUser()
						.getId());
				startActivity(intent);
				try {
					activityAnim
							.getClass()
							.getMethod("stackAnimation", Activity.class)
							.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.sq_btn:
			if (tag != null) {
				Intent intent = new Intent(getApplicationContext(),
						SqActivity.class);
				intent.putExtra("tag_id", tag.getId());
				intent.putExtra("uid", uid);
				startActivity(intent);
				try {
					activityAnim.getClass()
							.getMethod("stackAnimation", Activity.class)
							.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.tag_new_feed:
			if (tag != null) {
				listView.setPullLoadEnable(true);
				page = 1;
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					if (isTagBtn) {
						adapter = null;
					}
					feeds.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingLay.setVisibility(View.VISIBLE);
					property="0";
					tagListHttpRequest();
					isTagBtn = false;
				}else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.VISIBLE);
				tag_new_image2.setVisibility(View.VISIBLE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_user_image.setVisibility(View.GONE);
				tag_user_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.black));
				tag_new_text2.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			break;
		case R.id.tag_jx_feed:
			if (tag != null) {
				page = 1;
				listView.setPullLoadEnable(true);
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					if (isTagBtn) {
						adapter = null;
					}
					feeds.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingLay.setVisibility(View.VISIBLE);
					property="1";
					tagListHttpRequest();
					isTagBtn = false;
				}else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.VISIBLE);
				tag_jx_image2.setVisibility(View.VISIBLE);
				tag_user_image.setVisibility(View.GONE);
				tag_user_image2.setVisibility(View.GONE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.black));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.black));
				tag_user_text.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text2.setTextColor(getResources().getColor(R.color.hui));
			}
			break;
		case R.id.tag_user:
			if (tag != null) {
				listView.setPullLoadEnable(false);
				if(tag.getRelationTags().size() == 0){
					nodata.setVisibility(View.VISIBLE);
				}else {
					nodata.setVisibility(View.GONE);
					isTagBtn = true;
					tagAdapter  = new MyTagAdapter(TagFeedListActivity.this,tag.getRelationTags(),"");
					listView.setAdapter(tagAdapter);
				}
				tag_new_image.setVisibility(View.GONE);
				tag_new_image2.setVisibility(View.GONE);
				tag_jx_image.setVisibility(View.GONE);
				tag_jx_image2.setVisibility(View.GONE);
				tag_user_image.setVisibility(View.VISIBLE);
				tag_user_image2.setVisibility(View.VISIBLE);
				tag_new_text.setTextColor(getResources().getColor(R.color.hui));
				tag_new_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text.setTextColor(getResources().getColor(R.color.hui));
				tag_jx_text2.setTextColor(getResources().getColor(R.color.hui));
				tag_user_text.setTextColor(getResources().getColor(R.color.black));
				tag_user_text2.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		}
	}

	/**
	 * Forwards activity results to the share SDK's SSO handler for the request code, so login
	 * callbacks started by sharing can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = DemoApplication.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides the publish button as its slide-out starts. fillAfter is false, so the hidden state
	 * comes only from this visibility change.
	 */
	class EffectAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			publish_btn.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	/**
	 * Shows the publish button as its slide-in starts.
	 */
	class EffectAnimationListener2 implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			publish_btn.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	/**
	 * Like or unlike request: stores the feed id and the API path in tou before calling
	 * likeHttpRequest, which reads them. Exceptions from building the request are swallowed.
	 */
	private class MyReceiver1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			feed_id = intent.getStringExtra("feed_id");
			tou = intent.getStringExtra("tou");
			listViewName = intent.getStringExtra("listview_name");
			try {
				likeHttpRequest(feed_id);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Follow or unfollow request: stores the path in gz_tou and the feed in feed_id so gz_l can
	 * find which feed to update.
	 */
	private class MyReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String user_id = intent.getStringExtra("user_id");
			feed_id = intent.getStringExtra("feed_id");
			gz_tou = intent.getStringExtra("gz_tou");
			listViewName = intent.getStringExtra("listview_name");
			gzHttpRequest(user_id);
		}
	}

	/**
	 * Applies a change made elsewhere without a network call. It does nothing until a feed adapter
	 * exists. "delete" removes the feed, "like" delegates to GbbHelpClass, and any other bs value
	 * replaces the matching feed with the serialized copy.
	 */
	private class MyReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				Feed feed = (Feed) intent
						.getSerializableExtra("TAGLISTFRAGMENTFEED");
				String bs = intent.getStringExtra("bs");
				if (!bs.equals("like")) {
					if (bs.equals("delete")) {
						for (Feed f : feeds) {
							if (f != null && feed.getId().equals(f.getId())) {
								feeds.remove(f);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < feeds.size(); i++) {
							Feed f = feeds.get(i);
							if (f != null && feed.getId().equals(f.getId())) {
								feeds.set(i, feed);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					GbbHelpClass.refreshTagListView(listView,
							adapter, feeds, feed, "like");
				}
			}
		}
	}
	
	/**
	 * 删除动态
	 */
	private class MyReceiver4 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			feed_id = intent.getStringExtra("feed_id");
			listViewName = intent.getStringExtra("listview_name");
			deleteHttpRequest();
		}
	}

	/**
	 * Each receiver was registered exactly once in onCreate, so each is unregistered once here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver1);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		unregisterReceiver(receiver4);
	}

	/**
	 * 按键统一处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			imageLoader.clearMemoryCache();
			backAnimActivity();
			return true;
		}
		return false;
	}
}
