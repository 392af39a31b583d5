/*
 * Shows one user's profile page: a header with counts, avatar, background and a follow button,
 * above a paged list of that user's feeds. onCreate registers five broadcast receivers, builds the
 * views through init(), adds the header before setting the adapter, then asks for page 1.
 * Receivers store feed_id, tou and listViewName in fields and then send a signed Volley request;
 * the matching response listener later reads those same fields to find the feed to update. The
 * adapter and the listeners share the feeds list, so any change to it is followed by
 * notifyDataSetChanged.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.PullRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyUserFeedAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity2;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.MyDialog;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.UploadEditInfoUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.CircleImageView;
import com.eldera.android.woman.view.XListView;
import com.eldera.android.woman.view.XListView.IXListViewListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息 Activity
 */
public class UserInfoActivity extends BaseActivity2 implements IXListViewListener{
	/**
	 * One Volley queue serves every request on this page; stringRequest holds whichever request
	 * was built most recently by any of the request methods.
	 */
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private View topView = null; // 头部布局
	private RelativeLayout topLayout;
	private RelativeLayout nameLayout;
	private TextView name;
	private TextView name2;
	private TextView like_text;
	private TextView point;
	private TextView fb_num_text;
	private TextView gz_num_text;
	private TextView fs_num_text;
	private ImageButton gz_btn;
	private TextView city; // 城市
	private CircleImageView user_logo;
	private TextView tag_text;
	private ImageView loadingImage;
	private LinearLayout loadingLay;
	private LinearLayout loadingFailLay;
	/**
	 * Static, so it points at the header of whichever instance ran initLayout last.
	 */
	public static LinearLayout no_data_layout;
	private TextView no_data_text;
	private PullRefreshLayout layout = null;
	private XListView listView = null;

	private MyUserFeedAdapter adapter = null;
	private ArrayList<Feed> feeds = null;
	private ArrayList<Banner> banners = null;
	private User user;
	/**
	 * uid is the logged-in user from the local database and is signed into every request; user_id
	 * is the profile being shown, from the "user_id" extra. When the two are equal this is the
	 * user's own page.
	 */
	private String uid = "";
	private String user_id = "";// 用户id
	/**
	 * One-based page counter: reset to 1 on pull-to-refresh or after an upload, raised by
	 * onLoadMore.
	 */
	private int page = 1;
	/**
	 * True when the shown user is followed. It is set from relationship "1" or "3" in
	 * setUserInfoLayout and flipped by gz_l on success; onClick uses it to pick the follow or
	 * unfollow endpoint.
	 */
	private boolean isgz = false;
	private MyReceiver receiver;
	private MyReceiver2 receiver2;
	private MyReceiver3 receiver3;
	private MyReceiver4 receiver4;
	private MyReceiver5 receiver5;
	private String fs = "";// 正在选的图: user_logo 或 bg

	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null,options2=null;
	private RelativeLayout me_bg_layout;
	private ImageView me_bg_image;
	private ImageView state_image;
	private ImageView state_image2;
	private String upload_bg_image_url="";
	private String updateUserLogoJsonString="";
	/**
	 * Id of the feed named in the latest broadcast; gz_l, like_listener and delete_l search feeds
	 * for it when their response arrives.
	 */
	private String feed_id="";
	/**
	 * Endpoint path for the like request, set by MyReceiver2; like_listener treats "feed/like" as
	 * a like and anything else as an unlike.
	 */
	private String tou="";
	private String gz_tou="";
	private String listViewName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// 1．使用Volley.newRequestQueue()获取到RequestQueue的实例
		mQueue = Volley.newRequestQueue(getApplicationContext());
		feeds = new ArrayList<Feed>();
		banners = new ArrayList<Banner>();
		// The id of the stored local user becomes uid for signing and for the own-page checks.
		UserDAO userdao = new UserDAO(getApplicationContext());
		uid = userdao.findByAll().getId();
		user_id = getIntent().getStringExtra("user_id");
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		options2=Options.getListOptions2();
		//接收关注返回数据
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("userinfo_gz");
		// Each receiver is registered exactly once here and unregistered in onDestroy; the action
		// strings must match what the senders broadcast.
		registerAppReceiver(receiver, filter); 

		//点击赞接收广播
		receiver2 = new MyReceiver2();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("like_userinfo");
		registerAppReceiver(receiver2, filter2); 
		
		//刷新列表接收广播
		receiver3 = new MyReceiver3();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("refreshList_userinfo");
		registerAppReceiver(receiver3, filter3); 
		//删除
		receiver4 = new MyReceiver4();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("delete_feed_userinfo");
		registerAppReceiver(receiver4, filter4);
		//选好头像或背景图
		receiver5 = new MyReceiver5();
		registerAppReceiver(receiver5, new IntentFilter("choose_bg_or_user_logo"));
		// 初始化组件
		init();
		listView.addHeaderView(topView);
		adapter = new MyUserFeedAdapter(UserInfoActivity.this, feeds, banners,"user");
		listView.setAdapter(adapter);
		userListHttpRequest();
	}

	/**
	 * From API 33 the platform takes an export flag; RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app. Older releases only have the two-argument overload.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(r, f);
		}
	}

	@Override
	public void initLayout() {


		// Sizes below are fractions of w and h. For example, w=1080 gives a 180 px square avatar,
		// and h=1920 gives a 640 px background area.
		int w = GbbHelpClass.getWidth(UserInfoActivity.this);
		int h = GbbHelpClass.getHeight(UserInfoActivity.this);
		topView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.view_user_info_top_layout, null);
		topLayout = (RelativeLayout) topView.findViewById(R.id.top_layout);
		point=(TextView)topView.findViewById(R.id.point);
		fb_num_text = (TextView) topView.findViewById(R.id.fb_num_text);
		gz_num_text = (TextView) topView.findViewById(R.id.gz_num_text);
		fs_num_text = (TextView) topView.findViewById(R.id.fs_num_text);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				w / 6, w / 6);
		// These margins are raw pixels, not dp, so their visual size changes with screen density.
		params.setMargins(40, 20, 40, 20);
		user_logo = (CircleImageView) topView.findViewById(R.id.user_logo);
		user_logo.setLayoutParams(params);
		name = (TextView) topView.findViewById(R.id.name);


		
		// nameLayout, name2, state_image and me_bg_image come from the activity layout and stay
		// fixed on screen. The other views come from topView and scroll away with the list.
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		name2 = (TextView) findViewById(R.id.name2);
		state_image = (ImageView) findViewById(R.id.state_image);
		state_image2 = (ImageView) topView.findViewById(R.id.state_image);
		// From API 19 the fixed bar's state_image is shown, and the header's copy is INVISIBLE so
		// it still takes up space. On earlier versions both are GONE and take no space.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			state_image.setVisibility(View.VISIBLE);
			state_image2.setVisibility(View.INVISIBLE);
		} else {
			state_image.setVisibility(View.GONE);
			state_image2.setVisibility(View.GONE);
		}

	    /*背景*/
			int w2 = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h2 = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			topLayout.measure(w2, h2);
		// The background container is h/3 tall, while both background images are h*4/7 tall (1097
		// px when h=1920), so each image is taller than its container.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, GbbHelpClass.getHeight(UserInfoActivity.this)/3);

		me_bg_layout = (RelativeLayout) topView
				.findViewById(R.id.me_bg_layout);
		me_bg_layout.setOnClickListener(this);
		me_bg_layout.setLayoutParams(layoutParams2);
		
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h*4/7);
		
		me_bg_image = (ImageView) findViewById(R.id.me_bg_image);
		me_bg_image.setLayoutParams(layoutParams4);
		ImageView me_bg_image2 =(ImageView) topView.findViewById(R.id.me_bg_image2);
		me_bg_image2.setLayoutParams(layoutParams4);
		
		like_text=(TextView)topView.findViewById(R.id.like_text);
		tag_text=(TextView)topView.findViewById(R.id.tag_text);
		loadingImage=(ImageView)topView.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.tip); 
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the loading spinner turning at constant speed.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		
		// The loading, failure and no-data panels each get h - h/3 (1280 px when h=1920), filling
		// the screen below the background area.
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,h-h/3);
		loadingLay=(LinearLayout)topView.findViewById(R.id.loading_layout);
		loadingLay.setLayoutParams(params2);
		loadingFailLay=(LinearLayout)topView.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setLayoutParams(params2);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		
		no_data_layout=(LinearLayout)topView.findViewById(R.id.nodata);
		no_data_layout.setLayoutParams(params2);
		TextView no_data_text2=(TextView)topView.findViewById(R.id.nodata_text);
		no_data_text2.setText("她还没有发布过帖子!");
		
		listView = (XListView) findViewById(R.id.my_feed_list);
		// Load-more belongs to XListView, which calls onLoadMore on this activity. Its own
		// pull-to-refresh is off because PullRefreshLayout handles refresh.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);

		// With both flags true, image loading pauses while the list is dragged or flung and
		// resumes when scrolling stops.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,true, true));
		layout = (PullRefreshLayout) findViewById(R.id.my_swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		city=(TextView)topView.findViewById(R.id.city);
		gz_btn=(ImageButton)topView.findViewById(R.id.gz_btn);
		no_data_text=(TextView)findViewById(R.id.no_data_text);
	}

	@Override
	public void initListener() {
		// back_btn sits in the scrolling header and back_btn2 in the fixed bar; both go to the
		// same onClick case.
		topView.findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.back_btn2).setOnClickListener(this);
		topView.findViewById(R.id.tag_layout).setOnClickListener(this);
		topView.findViewById(R.id.like_layout).setOnClickListener(this);
		topView.findViewById(R.id.point_layout).setOnClickListener(this);
		gz_num_text.setOnClickListener(this);
		fs_num_text.setOnClickListener(this);
		me_bg_image.setOnClickListener(this);
		loadingFailLay.setOnClickListener(this);
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Feeds start at row 2 (item clicks subtract 2). Once the first visible row is 2
				// or higher, the header has scrolled away and the compact name bar fades in over
				// 500 ms; scrolling back fades it out.
				if(firstVisibleItem>=2){
					AlphaAnimation aa=new AlphaAnimation(0.0f, 1.0f);
					aa.setDuration(500);
					aa.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							nameLayout.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					// Visibility changes when the animation starts, so this check keeps each later
					// scroll callback from restarting the fade.
					if(nameLayout.getVisibility()!=View.VISIBLE){
						nameLayout.startAnimation(aa);
					}
				}else{
					AlphaAnimation aa2=new AlphaAnimation(1.0f, 0.0f);
					aa2.setDuration(500);
					aa2.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							nameLayout.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
						if(nameLayout.getVisibility()!=View.GONE){
							nameLayout.startAnimation(aa2);
						}
				}
			}
		});
		
		layout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts at page 1. With no network the spinner stops at once,
				// because no response would ever stop it.
				if(NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK){
					page=1;
					userListHttpRequest();
				}else{
					layout.setRefreshing(false);
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					// Rows 0 and 1 come before the first feed, so list row 2 maps to feeds index
					// 0. A tap on a header row gives a negative index, and the empty catch absorbs
					// the exception.
					Feed feed = feeds.get(position - 2);
					if (feed != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								NewFeedInfoActivity.class);
						intent.putExtra("feed_id", feed.getId());
						intent.putExtra("isClickCommentBtn", "false");
						startActivity(intent);
						ActivityAnimator activityAnim = new ActivityAnimator();
						// stackAnimation is looked up and called by reflection. Any failure is
						// only printed, and the next activity has already been started.
						try {
							Method m = activityAnim.getClass().getMethod(
									"stackAnimation", Activity.class);
							m.invoke(activityAnim, UserInfoActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}catch(Exception e){}
			}
		});
		
		gz_btn.setOnClickListener(this);
		
	}

	/**
	 * 用户信息列表请求
	 */
	public void userListHttpRequest() {
		if (NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());// 获取时间戳
			// The signature is the endpoint path, then the parameters in alphabetical order (page,
			// time, uid, user_id), then a constant suffix, all hashed with MD5. For page 2 the
			// hashed text begins "feed/userpage=2&time=". The query string lists the same values
			// in a different order.
			String sign = "feed/user" + "page=" + page + "&time=" + time
					+ "&uid=" + uid + "&user_id="+user_id+"YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/feed/user?uid="
					+ uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time+ "&user_id="+user_id
					+ "&page=" + page;
			stringRequest = new StringRequest(path, feedListListener,
					requestErrorListener);
			mQueue.add(stringRequest);
		} else {
				// Offline: dismiss any dialog, stop the footer spinner and show the tap-to-retry
				// failure panel.
				if(dlg!=null){
					dlg.dismiss();
				}
				listView.stopLoadMore();
				ShowToast("请检查网络!");
				loadingLay.setVisibility(View.GONE); 
				loadingFailLay.setVisibility(View.VISIBLE);
		}
	}
	
	
	

	/**
	 * 用户动态列表数据的监听
	 */
	Response.Listener<String> feedListListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Every response listener dismisses the dialog and stops the refresh spinner first, so
			// the UI leaves its loading state even if parsing fails.
			mQueue.cancelAll(stringRequest);
			if(dlg!=null){
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			// A null result means the response could not be parsed. That hides the list, shows the
			// failure panel and clears feeds.
			ArrayList<Feed> sfeeds = AnalysisJsonUtil
					.analysisFeedsToFb(response);
			if (sfeeds != null) {
				listView.setVisibility(View.VISIBLE);
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				// Page 1 replaces the list and re-reads the profile from the same response, which
				// also resets isgz from the server's relationship value.
				if(page==1){
					if(sfeeds.size()==0){
						no_data_layout.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}else{
						no_data_layout.setVisibility(View.GONE);
					}
					no_data_text.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					feeds.clear();
					user=AnalysisJsonUtil.analysisLogin(response);
					setUserInfoLayout(user);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}else{
					// A later page with fewer than 10 feeds is taken as the last one. For example,
					// 7 feeds on page 3 shows the end text and turns off load-more.
					if(sfeeds.size()<10 ){
						no_data_text.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}
				}
				// New feeds are appended after the clear, so page 1 ends up holding only its own
				// feeds.
				for (Feed feed : sfeeds) {
					feeds.add(feed);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}else{
				listView.setVisibility(View.GONE);
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				feeds.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * tou is the endpoint path: "friend/follow" or "friend/unfollow" from onClick, or gz_tou from
	 * a broadcast. The parameter user_id shadows the field of the same name.
	 */
	private void gzHttpRequest(String user_id,String tou) {
		
		if (NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());// 获取时间戳
			// The signed text is the path followed by time, uid and user_id in alphabetical order,
			// then the constant suffix.
			String sign = tou + "time=" + time + "&uid=" + uid + "&user_id="
					+ user_id + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&user_id=" + user_id;
			stringRequest = new StringRequest(path, gz_l, requestErrorListener);
			mQueue.add(stringRequest);
		} else {
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	/**
	 * The endpoint comes from the field tou, not from a parameter, so MyReceiver2 must set tou
	 * before calling this method.
	 */
	public void likeHttpRequest(String feedid) {

		if (NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());// 获取时间戳
			String sign = tou + "feed_id=" + feedid + "&time=" + time + "&uid="
					+ uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&feed_id=" + feedid;
			stringRequest = new StringRequest(path, like_listener,
					requestErrorListener);
			mQueue.add(stringRequest);
		} else {
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 删除帖子
	 */
	private void deleteHttpRequest() {

		if (NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());// 获取时间戳
			String sign = "feed/delete" + "feed_id=" + feed_id + "&time=" + time + "&uid="
					+ uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl+"/feed/delete?sign="+MD5.getMD5(sign)+"&time="+time+"&uid="+uid+
					"&feed_id="+feed_id; 
			stringRequest = new StringRequest(path,
					delete_l, requestErrorListener);
			mQueue.add(stringRequest);
		} else {
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	
	
	
	/**
	 * 关注、粉他的请求监听
	 */
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		// Handles both follow and unfollow. isgz still holds the state from before the request, so
		// !isgz means a follow has just succeeded.
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if(dlg!=null){
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					Feed feed = null;
					// feed_id is only set by broadcasts. A follow from the header button looks up
					// whatever id was stored last, and when nothing matches, every feed in the
					// list gets the new relationship instead.
					for (Feed feed2 : feeds) {
						if (feed2 != null) {
							if (feed2.getId().equals(feed_id)) {
								feed = feed2;
								break;
							}
						}
					}
					if (!isgz) {
						// Awards points through AddPointUtil only on follow, not on unfollow.
						AddPointUtil.addPoint(UserInfoActivity.this,"gz","1" );
						isgz = true;
						gz_btn.setBackgroundResource(R.drawable.me_gz_ok_bt);
						user.setRelationship("1");
						ShowToast("关注成功!");
						if(feed!=null){
							feed.setRelationship("1");
						}else{
							for (Feed feed2 : feeds) {
								if (feed2 != null) {
									feed2.setRelationship("1");
									
								}
							}
						}
					} else {
						isgz = false;
						gz_btn.setBackgroundResource(R.drawable.gz_btn);
						user.setRelationship("0");
						ShowToast("取消关注成功!");
						if(feed!=null){
							feed.setRelationship("0");
						}else{
							for (Feed feed2 : feeds) {
								if (feed2 != null) {
									feed2.setRelationship("0");
									
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					ShowToast("失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 点击赞按钮请求监听
	 */
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				// The feed is looked up before the error check, because both the success path and
				// the error path change its like state.
				Feed feed = null;
					for (Feed feed2 : feeds) {
						if (feed2 != null) {
							if (feed2.getId().equals(feed_id)) {
								feed = feed2;
								break;
							}
						}
					}
				if (error.equals("0")) {
					if (feed!=null) {
						if (tou.equals("feed/like")) {
							//加积分
							AddPointUtil.addPoint(UserInfoActivity.this,"like","1" );
							feed.setIsLikes("true");
							// The like count is stored as a string. It is parsed, moved by one and
							// never allowed below 0; for example, "0" on unlike gives -1, which is
							// clamped to "0". A count that cannot be parsed throws into the catch,
							// and the row is not redrawn.
							int num = Integer.parseInt(feed.getLikeNum()) + 1;
							if (num < 0) {
								num = 0;
							}
							feed.setLikeNum(num + "");
						} else {
							feed.setIsLikes("false");
							int num = Integer.parseInt(feed.getLikeNum()) - 1;
							if (num < 0) {
								num = 0;
							}
							feed.setLikeNum(num + "");
						}
					}
				} else {
					String errorMessage = jsonObject
							.getString("errorMessage");
					ShowToast(errorMessage);
					// The server's already-liked message is taken to mean the feed is liked, so
					// the liked state and the count are applied as if the like had succeeded. Any
					// other error message is treated as not liked.
					if(errorMessage.equals("你已经喜欢过该动态了")){
						feed.setIsLikes("true");
						int num = Integer.parseInt(feed.getLikeNum()) + 1;
						if (num < 0) {
							num = 0;
						}
						feed.setLikeNum(num + "");
					}else{
						feed.setIsLikes("false");
						int num = Integer.parseInt(feed.getLikeNum()) - 1;
						if (num < 0) {
							num = 0;
						}
						feed.setLikeNum(num + "");
					}
				}
				// Redraws the changed feed's row in the list.
				GbbHelpClass.refreshJxListView(listView,adapter,feeds,feed,"like");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	};
	

	/**
	 * 删除帖子请求的监听
	 */
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				if(dlg!=null){
					dlg.dismiss();
				}
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					Feed feed = null;
					for (Feed feed2 : feeds) {
						if (feed2 != null) {
							if (feed2.getId().equals(feed_id)) {
								feed = feed2;
								break;
							}
						}
					}
					if(feed!=null){
						ShowToast("删除成功!");
						// The loop breaks right after remove(): removing from an ArrayList and
						// then continuing a for-each over it would throw
						// ConcurrentModificationException.
						for (Feed feed1 : feeds) {
							if (feed1 != null) {
								if (feed1.getId().equals(feed_id)) {
									feeds.remove(feed1);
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
	
	/**
	 * 请求错误的监听
	 */
	Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try{
			// Any error with a message (a timeout, a lost connection) takes this branch; a null
			// message throws into the catch, which still resets the loading and refresh state.
			if(!error.getMessage().isEmpty()){
				if(dlg!=null){
					dlg.dismiss();
				}
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE); 
				loadingFailLay.setVisibility(View.VISIBLE);
				ShowToast("网络不给力!");
			}
			}catch(Exception e){
				if(dlg!=null){
					dlg.dismiss();
				}
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE); 
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/*
	 * 用户信息
	 */
	private void setUserInfoLayout(User user){
		// Any exception, such as a null field reaching equals, stops filling at that point and
		// leaves the remaining views unchanged.
		try{
			fb_num_text.setText(user.getFeed_total());
			gz_num_text.setText("关注 "+user.getFollowing_total());
			fs_num_text.setText("粉丝 "+user.getFollowers_total());
			like_text.setText(user.getLike_feeds_total());
			tag_text.setText(user.getFeed_likers_total());
			// A missing point value is shown as "0".
			if(user.getPoint()!=null){
				point.setText(user.getPoint());
			}else{
				point.setText("0");
			}
			name.setText(user.getNickname());
			name2.setText(user.getNickname());
			imageLoader.displayImage(user.getAvatar(), user_logo, options2);
			// An empty background URL falls back to the built-in drawable; otherwise the image
			// loads with the list options.
			if (user.getGbb_bg().equals("")) {
				me_bg_image.setImageResource(R.drawable.me_bg_image);
			}else{
				imageLoader.displayImage(user.getGbb_bg(), me_bg_image, options);
			}
			// City is shown only on another user's page, as "未设置" when empty. On the user's own
			// page the city and the follow button are hidden.
			if(!user.getId().equals(uid) ){
				city.setVisibility(View.VISIBLE);
				if(user.getCity().equals("")){
					city.setText("未设置");
				}else{
					city.setText(user.getCity());
				}
			}else{
				city.setVisibility(View.GONE);
			}
			if(user.getId().equals(uid) ){
				gz_btn.setVisibility(View.GONE);
			}else{
				gz_btn.setVisibility(View.VISIBLE);
				// Relationship "1" or "3" counts as followed. Any other value shows the plain
				// follow button and sets isgz false.
				if (user.getRelationship().equals("1")
						|| user.getRelationship().equals("3")) {
					gz_btn.setBackgroundResource(R.drawable.me_gz_ok_bt);
					isgz = true;
				} else {
					gz_btn.setBackgroundResource(R.drawable.gz_btn);
					isgz = false;
				}
			}
		}catch(Exception e){
			
		}
	
	}

	@Override
	public void onClick(View v) {
		// One handler serves both header and bar views, switching on view id.
		ActivityAnimator activityAnim = new ActivityAnimator();
		switch(v.getId()){
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.back_btn2:
			backAnimActivity();
			break;
		// Tapping the failure panel shows the spinner again. If there is still no network, it
		// switches back to the failure panel after 1 second.
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE); 
			loadingFailLay.setVisibility(View.GONE);
			if(NetUtil.getAPNType(UserInfoActivity.this) == NetUtil.NO_NETWORK){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				},1000);
			}
			break;
		case R.id.gz_num_text:
			// user stays null until page 1 arrives, so taps on the counts and the follow button do
			// nothing before that.
			if (user != null) {
				Intent intent = new Intent(UserInfoActivity.this,
						GzListActivity.class);
				intent.putExtra("user_id", user.getId());
				startActivity(intent);
				try {
					Method m = activityAnim.getClass().getMethod(
							"stackAnimation", Activity.class);
					m.invoke(activityAnim, UserInfoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case R.id.gz_btn:
			if (user != null) {
				// The dialog shown here is dismissed by gz_l, by the error listener or by the
				// offline branch of gzHttpRequest.
				showLoadingDialog(this);
				if (!isgz) {
					gzHttpRequest(user_id,"friend/follow");

	
				} else {
					
					gzHttpRequest(user_id,"friend/unfollow");
					
					
				}
			}
			break;
		case R.id.fs_num_text:
			if (user != null) {
				Intent intent = new Intent(UserInfoActivity.this,
						FsListActivity.class);
				intent.putExtra("user_id", user.getId());
				intent.putExtra("isMessage", "false");
				startActivity(intent);
				try {
					Method m = activityAnim.getClass().getMethod(
							"stackAnimation", Activity.class);
					m.invoke(activityAnim, UserInfoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case R.id.tag_layout:
			if(user != null) {
			Intent intent = new Intent(getApplicationContext(),
					TagIndexActivity.class);
			intent.putExtra("user_id",user.getId());
			startActivity(intent);
			try {
				Method m = activityAnim.getClass().getMethod(
						"stackAnimation", Activity.class);
				m.invoke(activityAnim, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			break;
		case R.id.like_layout:
			if(user != null) {
				Intent intent = new Intent(this,
						MyLikeListActivity.class);
				intent.putExtra("listTou", "feed/likes");
				intent.putExtra("name", user.getNickname()+"赞过的");
				intent.putExtra("nodataString", "她还没有赞过帖子!");
				intent.putExtra("tag_id", "");
				intent.putExtra("isPublish", "false");
				intent.putExtra("user_id",user.getId());
				startActivity(intent);
				try {
					Method m = activityAnim.getClass().getMethod(
							"stackAnimation", Activity.class);
					m.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			break;
		case R.id.point_layout:
			startAnimActivity(PointActivity.class);
			break;
		case R.id.me_bg_layout:
		case R.id.me_bg_image:
			// 只有自己的主页可以换头像和背景
			if (uid.equals(user_id)) {
				showDialog();
			}
			break;
		}

	}
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		View view = LayoutInflater.from(UserInfoActivity.this).inflate(
				R.layout.dialog_choose_user_logo_or_bg, null);
		// Tapping outside the dialog closes it without choosing anything.
		final MyDialog dialog = new MyDialog(UserInfoActivity.this, view,
				R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Both buttons reuse this Intent; each one overwrites the "fs" extra before starting
		// ChooseImageActivity.
		final Intent in = new Intent(UserInfoActivity.this,
				ChooseImageActivity.class);
		final ActivityAnimator activityAnim = new ActivityAnimator();
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK){
					in.putExtra("fs", "user_logo");
					// fs records what is being picked, so MyReceiver5 knows which upload to run
					// when "choose_bg_or_user_logo" arrives.
					fs = "user_logo";
					startActivity(in);
					try {
						Method m = activityAnim.getClass().getMethod(
								"stackAnimation", Activity.class);
						m.invoke(activityAnim, UserInfoActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ShowToast("请检查网络!");
				}

			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK){
					in.putExtra("fs", "bg");
					fs = "bg";
					startActivity(in);
					try {
						Method m = activityAnim.getClass().getMethod(
								"stackAnimation", Activity.class);
						m.invoke(activityAnim, UserInfoActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ShowToast("请检查网络!");
				}

			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	
	/**
	 * Left empty because XListView's own pull-to-refresh is off; refresh goes through the
	 * PullRefreshLayout listener.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is raised only when a request can actually be sent; offline, the footer spinner
		// is just stopped and page stays as it was.
		if (NetUtil.getAPNType(UserInfoActivity.this) != NetUtil.NO_NETWORK) {
			page++;
			userListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		unregisterReceiver(receiver3);
		unregisterReceiver(receiver4);
		unregisterReceiver(receiver5);
	}
	/**
	 * 关注
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras name the target user, the feed, the follow endpoint and the list. The
			// local gz_tou shadows the field, and feed_id is stored for gz_l's lookup.
			showLoadingDialog(UserInfoActivity.this);
			String user_id = intent.getStringExtra("user_id");
			feed_id = intent.getStringExtra("feed_id");
			String gz_tou = intent.getStringExtra("gz_tou");
			listViewName=intent.getStringExtra("listview_name");
			gzHttpRequest(user_id,gz_tou);
		}
	}
	/**
	 * 点击赞
	 */
	private class MyReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// feed_id and tou must both be stored before the request, because like_listener reads
			// them when the response arrives.
			feed_id = intent.getStringExtra("feed_id");
			tou = intent.getStringExtra("tou");
			listViewName=intent.getStringExtra("listview_name");
			try{
				likeHttpRequest(feed_id);
			}catch(Exception e){}
		}
	}
	
	/**
	 * 刷新列表
	 */
	private class MyReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(adapter!=null){
			// The "bs" extra selects the action: "like" redraws the row, "delete" removes the
			// matching feed, and anything else replaces the feed at the same index with the
			// received copy.
			Feed feed = (Feed)intent.getSerializableExtra("TAGLISTFRAGMENTFEED");
				String bs = intent.getStringExtra("bs");
				if(bs.equals("like")){
					GbbHelpClass.refreshJxListView(listView,adapter,feeds,feed,"like");	
				}else if (bs.equals("delete")){
						for (Feed feed1 : feeds) {
							if (feed1 != null) {
								if (feed.getId().equals(feed1.getId())) {
									// Breaking after remove() avoids a
									// ConcurrentModificationException from the for-each iterator.
									feeds.remove(feed1);
									break;
								}
							}
						}
					adapter.notifyDataSetChanged();
				}else{
					for(int i=0;i<feeds.size();i++){
						Feed feed2 = feeds.get(i);
						if(feed2!=null){
							if(feed.getId().equals(feed2.getId())){
								// set() keeps the feed at its position, so the list does not jump.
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
	/**
	 * 删除帖子广播接收者
	 */
	private class MyReceiver4 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			feed_id = intent.getStringExtra("feed_id");
			listViewName=intent.getStringExtra("listview_name");
			deleteHttpRequest();
		}
	}

	/**
	 * 选好图片后上传为头像或背景, 成功后重新加载主页
	 */
	private class MyReceiver5 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the broadcast unless this page started a pick (fs is set) and at least one
			// image was selected.
			if (fs.equals("") || DemoApplication.mSelectedImage.size() == 0) {
				return;
			}
			final String path = DemoApplication.mSelectedImage.get(0);
			final boolean isBg = fs.equals("bg");
			// fs is cleared before the upload, so a repeated broadcast cannot start a second
			// upload.
			fs = "";
			showLoadingDialog(UserInfoActivity.this);
			// The upload runs on a worker thread because Android does not allow network I/O on the
			// main thread.
			new Thread() {
				@Override
				public void run() {
					updateUserLogoJsonString = isBg ? UploadEditInfoUtil.uploadBackground(uid, path)
							: UploadEditInfoUtil.uploadPicture(uid, path, "", "", "", "", "", "");
					// The shared selection is cleared once the upload returns, so later pickers
					// start empty.
					DemoApplication.mSelectedImage.clear();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dlg != null) {
								dlg.dismiss();
							}
							// A response that does not parse into a User counts as a failure. On
							// success the local record is updated and page 1 is reloaded so the
							// header shows the new image.
							User u = AnalysisJsonUtil.analysisLogin(updateUserLogoJsonString);
							if (u == null) {
								ShowToast("修改失败!");
								return;
							}
							new UserDAO(getApplicationContext()).updateUser(u);
							ShowToast("修改成功!");
							page = 1;
							userListHttpRequest();
						}
					});
				}
			}.start();
		}
	}

	/**
	 * 动画监听
	 */
	class EffectAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Keeps the points badge on screen for 2 seconds after its entry animation, then plays
			// the exit animation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				Animation anim = AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.ball_exit_anim);
				anim.setAnimationListener(new EffectAnimationListener2());
				MainActivity.addPointLayout.startAnimation(anim);
				}
			},2000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			MainActivity.addPointLayout.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * 动画监听
	 */
	class EffectAnimationListener2 implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the badge once the exit animation ends.
			MainActivity.addPointLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
