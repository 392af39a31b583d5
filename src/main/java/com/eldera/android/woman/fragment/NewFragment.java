/*
 * Shows a paged list of recommended feeds under a header that holds an auto-scrolling banner pager
 * and a cloud of tag buttons. Each request is a signed GET sent through one Volley queue. The
 * success listeners fill the feed list and adapter that live as static fields on DemoApplication,
 * so other screens see the same data. Four broadcast receivers start like, follow, refresh and
 * delete requests. For like, follow and delete, the receiver first stores the feed id, list name
 * and API path in fields, and the matching listener reads them back when the answer arrives. A
 * scheduled task moves the banner pager every five seconds while the fragment is started.
 */
package com.eldera.android.woman.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyJXFeedAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.MyLikeListActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagJPFeedListActivity;
import com.eldera.android.woman.ui.WebViewActivity;
import com.eldera.android.woman.view.InviteFrientView;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the XListView listener for load-more, and as the click handler for the header
 * buttons and the load-failure layout.
 */
public class NewFragment extends FragmentBase implements XListView.IXListViewListener,View.OnClickListener {
	
	private PullRefreshLayout layout=null;
	
	private ViewPager viewPager = null; //广告ViewPager
	
	/**
	 * Index of the banner page being shown. ScrollTask advances it, a manual swipe sets it through
	 * MyPageChangeListener, and each page-1 load resets it to 0.
	 */
	private int currentItem = 0; // 当前图片的索引号
	
	private MyAdapter viewpageAdapter;
	
	/**
	 * Banner entries parsed by MyAsync2. The field stays null until the first non-empty result,
	 * and the pager, dots and title all index into it.
	 */
	private ArrayList<Tag> activityTags;
	
	private View topView;
	
	private TextView title;

	/**
	 * Collects every TextView that setTags adds, and the exit animation in setTags runs over all
	 * of them.
	 */
	private List<TextView> tagTexts;
	
	private RequestQueue mQueue;
	
	/**
	 * Holds only the most recently sent request, and each success listener cancels whatever this
	 * field points to at the moment it runs.
	 */
	private StringRequest stringRequest;
	
	/**
	 * Parsed on page 1 only. Their order values decide where null slots go in the shared feed list
	 * on every later page as well.
	 */
	private ArrayList<Banner> banners=null;
	
	private String uid="";
	
	/**
	 * One-based page number for the recommend request. Refresh paths set it to 1 and onLoadMore
	 * increments it.
	 */
	private int page=1;
	
	/**
	 * Set by the like, follow and delete receivers and read later by their response listeners, so
	 * a second broadcast that arrives before the first answer replaces the value the listener will
	 * use.
	 */
	private String listViewName="";
	
	private InviteFrientView tagListLayout;
	
	//广告页面显示控制
	private LinearLayout tishi_lay;
	/**
	 * One indicator view per banner, at the same index as its activityTags entry.
	 */
	private List<View> dots;
	
	//广告布局
	private FrameLayout viewpage_view;
	
	//加载布局
	private LinearLayout loadingLay;
	//加载失败布局
	private LinearLayout loadingFailLay;
	//加载图片
	private ImageView loadingImage;
	//刷新按钮
	private TextView newTagBtn;
	
	//广告区域图片切换定时任务
	private ScheduledExecutorService scheduledExecutorService;
	
	//异步加载图片
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null;
	
	private int w2=0;//屏幕宽度的四分之一
	/**
	 * The banner height is derived from this as w*4/9, so a screen 1080 px wide gets a pager 480
	 * px tall.
	 */
	private int w=0;//屏幕宽度
	
	/**
	 * 广播接收者
	 */
	private MyReceiver receiver ;
	private MyReceiver2 receiver2 ;
	private MyReceiver3 receiver3 ;
	private MyReceiver4 receiver4 ;
	
	private String feed_id="";
	/**
	 * API path for the like request, taken from the broadcast. The value "feed/like" means like,
	 * and any other value is handled as unlike.
	 */
	private String tou="";//接口标识
	private String gz_tou="";
	
	/**
	 * Nine color resources, filled in MyAsync.doInBackground. setTags colors the tag at position i
	 * with colors[i].
	 */
	private Integer[] colors=null;
	
	/**
	 * Starts at 0, so the first tap on the refresh-tags button always passes the 3000 ms check in
	 * onClick.
	 */
	private long firstTime=0;//上次请求换一换的时间

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jx, null);
		mQueue=Volley.newRequestQueue(getActivity());
		// The user id sent with every request comes from the record that UserDAO.findByAll
		// returns.
		uid=new UserDAO(getActivity()).findByAll().getId();
		banners=new ArrayList<Banner>();
		tagTexts = new ArrayList<TextView>();
		//异步加载图片
		imageLoader=ImageLoader.getInstance();
		options=Options.getListOptions();
		w2=GbbHelpClass.getWidth(getActivity())/4;
		w=GbbHelpClass.getWidth(getActivity());
		//注册广播接收者
		receiver = new MyReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("like");
		//注册广播
		registerAppReceiver(receiver, filter2);
		//　关注
		receiver2 = new MyReceiver2();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("follow");
		//注册广播
		registerAppReceiver(receiver2, filter3);
		//切换标签自动刷新
		receiver3 = new MyReceiver3();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("new_refreshList");
		//注册广播
		registerAppReceiver(receiver3, filter4);
		//删除动态自动刷新
		receiver4 = new MyReceiver4();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("delete_feed");
		//注册广播
		registerAppReceiver(receiver4, filter5);
		
		// init must run before the first request, because both the offline branch and the
		// listeners touch loadingLay, layout and DemoApplication.listView.
		init(view);
		page=1 ;
		jxListHttpRequest();
		
		return view;
	}
	/**
	 * 注册仅接收本应用广播的接收者
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter){
		// From API 33 on, the receiver must declare its export state; RECEIVER_NOT_EXPORTED limits
		// it to broadcasts from this app. Older versions register without the flag; the activity's broadcast permission guards them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			getActivity().registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			getActivity().registerReceiver(r, filter);
		}
	}
	/**
	 * 初始化
	 */
	private void init(View view){
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.view_tj_top_layout, null);
		viewpage_view = (FrameLayout) topView.findViewById(R.id.viewpage_view);
		
		topView.findViewById(R.id.new_tag_btn).setOnClickListener(this);
		topView.findViewById(R.id.new_feed_btn).setOnClickListener(this);
		
		tagListLayout = (InviteFrientView) topView.findViewById(R.id.tag_list_layout);
		
		// The list view is kept in a static field on DemoApplication, next to the shared feeds
		// list and adapter, so every method here reaches it through that field.
		DemoApplication.listView = (XListView)view.findViewById(R.id.jx_feed_list);
		DemoApplication.listView.setPullLoadEnable(true);
		// The XListView's own pull-down is turned off because PullRefreshLayout handles pull-down,
		// which is why onRefresh below is empty.
		DemoApplication.listView.setPullRefreshEnable(false);
		DemoApplication.listView.setRefreshTime("未刷新");
		DemoApplication.listView.setXListViewListener(this);
		//滑动时暂停加载图片
		DemoApplication.listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		
		layout=(PullRefreshLayout) view.findViewById(R.id.jx_swipeRefreshLayout);
		
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When there is no network, only the spinner is stopped; page and the list stay as
				// they were.
				if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
					page=1;
					jxListHttpRequest();
				}else{
					layout.setRefreshing(false);
				}
			}
		});	
		//跳转到动态详情页面
		DemoApplication.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NewFeedInfoActivity.class);
				// The list carries two header rows ahead of the feeds: the list's own header and
				// topView, added once the first page loads. Row 2 therefore maps to feeds[0].
				// A tap on topView or on a banner row (a null slot in feeds) opens nothing here.
				if(position<2 || DemoApplication.feeds.get(position-2)==null) return;
				intent.putExtra("feed_id", DemoApplication.feeds.get(position-2).getId());
				intent.putExtra("isClickCommentBtn", "false");
				startActivity(intent);
				//跳转动画
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// The transition is called by reflection. Any failure there is only printed,
					// and the activity has already been started by then.
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		
		//无网络显示和刷新
		loadingImage=(ImageView) view.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
        	loadingImage.startAnimation(operatingAnim);
        }
        loadingLay=(LinearLayout) view.findViewById(R.id.loading_layout);
		loadingFailLay=(LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		// The loading view shows until the first answer arrives. Failure paths then swap it for
		// the failure layout, which can be tapped to retry.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}
	/**
	 * Padding scales with screen width. At 1080 px it is 20 px horizontally and 15 px vertically.
	 */
	private void setTags(ArrayList<Tag> tags){
		int paddingX=GbbHelpClass.getWidth(getActivity())/54;
		int paddingY=GbbHelpClass.getWidth(getActivity())/72;
		// When tags are already shown, each old view plays the scale2 exit animation before the
		// views are replaced.
		if(tagListLayout.getChildCount() > 0){
			for (TextView textView : tagTexts) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
				textView.startAnimation(animation);
			}	
			}
			// The 500 ms delay lets the exit animation play before removeAllViews. On the first
			// call there are no children, so the delay only postpones the build.
			new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				tagListLayout.removeAllViews();
				for (int i = 0; i < tags.size(); i++) {
					final Tag tag=tags.get(i);
					TextView textView = new TextView(getActivity().getApplicationContext());
					textView.setText(tag.getName());
					// colors must already be filled; MyAsync sets it before its own call here. The
					// tag refresh request asks for nine tags, which matches the nine colors.
					textView.setBackgroundResource(colors[i]);
					
					textView.setPadding(paddingX, paddingY, paddingX, paddingY);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					textView.setTextColor(getActivity().getResources().getColor(R.color.bai));
					
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                        Intent intent = new Intent(getActivity(), TagFeedListActivity.class);      
		                        intent.putExtra("tag_id", tag.getId());
		                        startActivity(intent);
		                        //跳转动画
								ActivityAnimator activityAnim = new ActivityAnimator();
								try {
									Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
									method.invoke(activityAnim, getActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					});
					
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
					textView.startAnimation(animation);
					
					tagTexts.add(textView);

					tagListLayout.addView(textView);	
				}
			}
		}, 500);
	}
	/**
	 * 下拉刷新由PullRefreshLayout处理
	 */
	@Override
	public void onRefresh() {
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore(){
		// With no network, only the footer spinner is stopped and page keeps its value, so the
		// next attempt asks for the same page.
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			page++;
			jxListHttpRequest();
		}else{
			DemoApplication.listView.stopLoadMore();
		}
	}
	/**
	 * 获取精选动态
	 */
	public void jxListHttpRequest(){
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			// The sign is built from the API path and the same parameters, with a fixed suffix
			// appended, then MD5-hashed and added as the sign query parameter.
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
			String[] datas={
					"time="+time,
					"page="+page,
					"uid="+uid,
					};
			String sign=GbbHelpClass.getSign("pages/recommends", datas)+"SIGN_SECRET_PLACEHOLDER";//签名
			String path=GbbHelpClass.getUrl("pages/recommends", datas)+"&sign="+MD5.getMD5(sign);
			// Replacing the field means the listeners no longer cancel any earlier request that is
			// still pending.
			stringRequest=new StringRequest(path, jx_l, el);
			// Sets an 8000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry
			// also waits 8000 ms.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
			mQueue.add(stringRequest);
		}else{
			// The offline branch resets the same views that the error listener resets, so the user
			// sees the failure layout either way.
			if(dlg!=null){
				dlg.dismiss();
			}
			DemoApplication.listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 精选动态列表
	 */
	Response.Listener<String> jx_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			ShowLog(response);
			if(dlg!=null){
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			DemoApplication.listView.stopLoadMore();
			// A null parse result is handled like a failed load and falls through to the failure
			// layout below.
			ArrayList<Feed> feedList = AnalysisJsonUtil.analysisFeeds(response);
            if (feedList != null) {
            	loadingLay.setVisibility(View.GONE);
    			loadingFailLay.setVisibility(View.GONE);
            	// A page with fewer than ten feeds is taken as the last one, so load-more is
            	// turned off; a full page turns it back on.
            	if (feedList.size()<10) {
            		DemoApplication.listView.setPullLoadEnable(false);
            	}else{
            		DemoApplication.listView.setPullLoadEnable(true);
            	}
            	if (page==1) {
            		currentItem=0;//轮播图标识
            		DemoApplication.feeds.clear();
            		// The old list is emptied before the field is pointed at the newly parsed
            		// list.
            		DemoApplication.feeds = feedList;
            		banners.clear();
            		banners=AnalysisJsonUtil.analysisFindBanners(response);
            		for (int i = 0; i < banners.size(); i++) {
						Banner banner=banners.get(i);
						if(banner!=null && banner.getOrder()!=null && !banner.getOrder().equals("") && !banner.getOrder().equals("null")){
							// Each banner with a numeric order gets a null slot at that index.
							// Example: 10 feeds and order "3" put a null at index 3, the old
							// feeds[3] moves to index 4, and the size becomes 11. Later insertions
							// see the shifted indices, and an order at or past the size is
							// skipped.
							int index=Integer.parseInt(banner.getOrder());
							if(index <DemoApplication.feeds.size()){
								DemoApplication.feeds.add(index,null);
							}
						}
					}
            		//解析标签，轮播图
            		new MyAsync().execute(response);
            		new MyAsync2().execute(response);
            		// A count of 1 means only the list's own header is present, so topView is
            		// added once across all page-1 loads.
            		int num=DemoApplication.listView.getHeaderViewsCount();
            		//防止重复添加顶部轮播图
            		if(num==1){
            			DemoApplication.listView.addHeaderView(topView);
            		}
            		// Each page-1 load builds a new adapter over the rebuilt list and the banners.
            		DemoApplication.adapter = new MyJXFeedAdapter(getActivity(),DemoApplication.feeds,banners,"jx");
            		DemoApplication.listView.setAdapter(DemoApplication.adapter);
            		
				} else {
					for(Feed feed:feedList){
						DemoApplication.feeds.add(feed);
					}
					for (int i = 0; i < banners.size(); i++) {
						Banner banner=banners.get(i);
						// An order that is empty or "null" is skipped here too, as on page 1.
						if(banner==null || banner.getOrder()==null || banner.getOrder().equals("") || banner.getOrder().equals("null")) continue;
						int index=Integer.parseInt(banner.getOrder());
						// Only banner orders beyond the earlier pages are placed now. On page 2
						// the bound is 10, so order 15 is inserted when the list has more than 15
						// items, while order 3, already placed on page 1, is skipped.
						if(index<DemoApplication.feeds.size() && index>(page-1)*10){
							DemoApplication.feeds.add(index,null);
						}
					}
					// The adapter is null only if a later page arrives before any page-1 load has
					// created it.
					if(DemoApplication.adapter!=null){
						DemoApplication.adapter.notifyDataSetChanged();
					}else{
						DemoApplication.adapter = new MyJXFeedAdapter(getActivity(),DemoApplication.feeds,banners,"jx");
						DemoApplication.listView.setAdapter(DemoApplication.adapter);
					}	
				}
            }else{
            	loadingLay.setVisibility(View.GONE);
    			loadingFailLay.setVisibility(View.VISIBLE);
            }
		}
	};

	/**
	 * 喜欢
	 */
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jsonObj = new JSONObject(response);
				String error=jsonObj.getString("error");
				// The feed is looked up by the list name and feed id that MyReceiver stored before
				// the request.
				Feed feed=GbbHelpClass.getFeed(listViewName, feed_id);
				if(error.equals("0")){
					if(feed!=null){
						if(tou.equals("feed/like")){
							//修改积分
							AddPointUtil.addPoint(getActivity(), "like", "1");
							feed.setIsLikes("true");
							//赞数+1
							int num=Integer.parseInt(feed.getLikeNum());
							num=num+1;
							if(num<0){
								num=0;
							}
							feed.setLikeNum(num+"");
						}else{
							feed.setIsLikes("false");
							int num=Integer.parseInt(feed.getLikeNum());
							num=num-1;
							if(num<0){
								num=0;
							}
							feed.setLikeNum(num+"");
						}
					}
				}else{
					String errorMessage=jsonObj.getString("errorMessage");
					ShowToast(errorMessage);
					// The server's "already liked" message is treated as the feed being liked and
					// counts up. Any other error message is treated as not liked and counts down.
					if(errorMessage.equals("你已经喜欢过该动态了")){
						feed.setIsLikes("true");
						int num=Integer.parseInt(feed.getLikeNum());
						num=num+1;
						if(num<0){
							num=0;
						}
						feed.setLikeNum(num+"");
					}else{
						feed.setIsLikes("false");
						int num=Integer.parseInt(feed.getLikeNum());
						num=num-1;
						if(num<0){
							num=0;
						}
						feed.setLikeNum(num+"");
					}
				}
				// Runs after both branches so that views showing this feed refresh their like
				// state; any exception, including JSON errors, is only printed.
				GbbHelpClass.addRefresh(feed,"like");
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};
	
	/**
	 * 关注
	 */
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if(dlg!=null){
				dlg.dismiss();
			}
			try {
				JSONObject jsonObj = new JSONObject(response);
				String error=jsonObj.getString("error");
				if(error.equals("0")){
					Feed feed=GbbHelpClass.getFeed(listViewName, feed_id);
					if(feed!=null){
						// "friend/follow" means follow and earns points; any other path stored in
						// gz_tou is handled as unfollow. Both update the follow state for the
						// feed's author.
						if(gz_tou.equals( "friend/follow")){
							//获取关注积分
							AddPointUtil.addPoint(getActivity(), "gz", "1");
							ShowToast("关注成功!");
							GbbHelpClass.setGz(feed.getUser_id());
						}else{
							ShowToast("取消关注成功!");
							GbbHelpClass.setQxGz(feed.getUser_id());
						}
						GbbHelpClass.addRefresh(feed,"gz");
					}
				}else{
					ShowToast("关注失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取动态标签
	 */
	Response.Listener<String> exchange_tag_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				if(dlg!=null){
					dlg.dismiss();
				}
				// The parsed tags replace the tag cloud through the same animated path as a page-1
				// load.
				ArrayList<Tag> tags=AnalysisJsonUtil.analysisDyTag(response);
				setTags(tags);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 删除动态
	 */
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				if(dlg!=null){
					dlg.dismiss();
				}
				JSONObject jsonObj = new JSONObject(response);
				String error=jsonObj.getString("error");
				if(error.equals("0")){
					// The local copy is removed only when the server reports success and the feed
					// is still found in the named list.
					Feed feed=GbbHelpClass.getFeed(listViewName, feed_id);
					if(feed!=null){
						ShowToast("删除成功!");
						GbbHelpClass.deleteFeed(listViewName, feed_id);
					}
				}else{
					ShowToast("删除失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 错误监听
	 */
	Response.ErrorListener el = new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
	    	Log.e("TAG", error.getMessage(), error);
	    	try {
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch, which performs the same reset.
				if(!error.getMessage().isEmpty()){
					if(dlg!=null){
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					DemoApplication.listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
	    			loadingFailLay.setVisibility(View.VISIBLE);
					// The toast is shown only in this branch. The catch branch resets the views
					// without one.
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if(dlg!=null){
					dlg.dismiss();
				}
				layout.setRefreshing(false);
				DemoApplication.listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE);
    			loadingFailLay.setVisibility(View.VISIBLE);
			}
	    }
	};
	
	/**
	 * 喜欢网络请求
	 */
	public void likeHttpRequest(String feedid) {
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
    		String[] datas={
    				"feed_id="+feedid,
    				"time="+time,
    				"uid="+uid,
    				};
    		 String sign =GbbHelpClass.getSign(tou, datas)+"SIGN_SECRET_PLACEHOLDER";//签名
    		String path=GbbHelpClass.getUrl(tou, datas)+"&sign="+MD5.getMD5(sign);
			stringRequest=new StringRequest(path, like_listener, el);
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	/**
	 * 关注网络请求
	 */
	private void gzHttpRequest(String user_id) {
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
    		String[] datas={
    				"user_id="+user_id,
    				"time="+time,
    				"uid="+uid,
    				};
    		 String sign =GbbHelpClass.getSign(gz_tou, datas)+"SIGN_SECRET_PLACEHOLDER";//签名
    		String path=GbbHelpClass.getUrl(gz_tou, datas)+"&sign="+MD5.getMD5(sign);
			// No retry policy is set here, so Volley's default applies, unlike the like and list
			// requests.
			stringRequest=new StringRequest(path, gz_l, el);
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	/**
	 * 换一换
	 */
	public void exchangeTagHttpRequest(){
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
    		// Asks for nine tags in random order with property 2. The fixed parameters are part of
    		// the signed list.
    		String[] datas={"limit=9","order=rand","property=2",
    				"time="+time,
    				"uid="+uid,
    				};
    		 String sign =GbbHelpClass.getSign("tag/all", datas)+"SIGN_SECRET_PLACEHOLDER";//签名
    		String path=GbbHelpClass.getUrl("tag/all", datas)+"&sign="+MD5.getMD5(sign);
			stringRequest=new StringRequest(path, exchange_tag_listener, el);
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	/**
	 * 删除动态网络请求
	 */
	private void deleteHttpRequest() {
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			String time=GbbHelpClass.setTime(GbbHelpClass.getTime());
    		String[] datas={
    				"feed_id="+feed_id,
    				"time="+time,
    				"uid="+uid,
    				};
    		 // Signs the feed_id field that MyReceiver4 stored just before this call.
    		 String sign =GbbHelpClass.getSign("feed/delete", datas)+"SIGN_SECRET_PLACEHOLDER";//签名
    		String path=GbbHelpClass.getUrl("feed/delete", datas)+"&sign="+MD5.getMD5(sign);
			stringRequest=new StringRequest(path, delete_l, el);
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	@Override
	public void onClick(View view) {
		ActivityAnimator activityAnim = new ActivityAnimator();
		Intent intent;
		switch (view.getId()) {			
			case R.id.loading_fail_layout://无网络布局
				loadingLay.setVisibility(View.VISIBLE);
				loadingFailLay.setVisibility(View.GONE);
				// With a network, the list reloads from page 1. Without one, the loading view
				// shows for 1 s and then the failure layout returns.
				if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
					page=1;
					jxListHttpRequest();
				}else{
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							loadingLay.setVisibility(View.GONE);
			    			loadingFailLay.setVisibility(View.VISIBLE);
						}
					}, 1000);
				}
				break;
			case R.id.image1:
				intent =new Intent(getActivity(), TagFeedListActivity.class);
                // Reads banner entry 0, and image3 reads entry 2, so these need a loaded banner
                // list long enough for that index.
                intent.putExtra("tag_id", activityTags.get(0).getId());
                startActivity(intent);
                //跳转动画
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.image2:
				intent =new Intent(getActivity(), MyLikeListActivity.class);
				intent.putExtra("listTou", "feed/newest");
				intent.putExtra("name", "最新发帖");
				intent.putExtra("tag_id", "");
				intent.putExtra("isPublish", "false");
	            startActivity(intent);
	            //跳转动画
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.image3:
				intent =new Intent(getActivity(), TagFeedListActivity.class);
                intent.putExtra("tag_id", activityTags.get(2).getId());
                startActivity(intent);
                //跳转动画
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.new_tag_btn://换一换
				long secondTime=System.currentTimeMillis();
				// Throttles the tag refresh to one request per 3 s. Example: a tap at 10000 ms
				// after one at 8000 ms is ignored, and firstTime is updated only when a request is
				// sent.
				if(secondTime-firstTime >3000){
					exchangeTagHttpRequest();
					firstTime=secondTime;
				}				
				break;
			case R.id.new_feed_btn:
				intent =new Intent(getActivity(), MyLikeListActivity.class);
				intent.putExtra("listTou", "feed/newest");
				intent.putExtra("name", "最新发帖");
				intent.putExtra("tag_id", "");
				intent.putExtra("isPublish", "false");
	            startActivity(intent);
	            //跳转动画
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
		}
	}
	
	/**
	 * 喜欢广播接收者
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {			
				// The stored fields are read later by like_listener, and any exception from the
				// request call is dropped here.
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
	 * 关注广播接收者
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
	 * 切换标签自动刷新
	 */
	private class MyReceiver3 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
				// Scrolls to the top, shows the spinner and reloads page 1. The spinner stops in
				// jx_l or el.
				DemoApplication.listView.setSelection(0);
				page=1;
				//重置刷新头部
				layout.setRefreshing(true);
				jxListHttpRequest();
		}
	}
	
	/**
	 * 删除动态广播接收者
	 */
	private class MyReceiver4 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {			
				// Stores the id and list name that deleteHttpRequest and delete_l read.
				feed_id=intent.getStringExtra("feed_id");
				listViewName=intent.getStringExtra("listview_name");
				deleteHttpRequest();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers still pending would otherwise reach this fragment without its activity.
		cancelAll(mQueue);
		// These undo the four registrations made in onCreateView on the same activity; a pager
		// destroys and creates the view again without destroying the fragment.
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so
		// registration and this teardown must stay paired one to one.
		getActivity().unregisterReceiver(receiver); //取消注册. 
		getActivity().unregisterReceiver(receiver2); //取消注册. 
		getActivity().unregisterReceiver(receiver3); //取消注册. 
		getActivity().unregisterReceiver(receiver4); //取消注册. 
	}
	//-------------------------------------------------------------------------------广告页-----------------
	
	public void setImageLay(){
		title = (TextView)topView.findViewById(R.id.title);
		tishi_lay = (LinearLayout) topView.findViewById(R.id.tishi);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(w,w*4/9);
		dots = new ArrayList<View>();
		try{
		// Old dots are removed and the list is recreated, so a reload does not add dots on top of
		// the previous ones.
		tishi_lay.removeAllViews();
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
        pl.setMargins(5, 0, 5, 0);
        for(int i =0;i<activityTags.size(); i++)
        {
        	LinearLayout lay1=new LinearLayout(getActivity());

        	lay1.setLayoutParams(pl);
        	if(i==0){
        		lay1.setBackgroundResource(R.drawable.index_dian2);
        	}else{
        		lay1.setBackgroundResource(R.drawable.index_dian);
        	}
        	tishi_lay.addView(lay1);
        	dots.add(lay1);
        }
		
        viewPager = (ViewPager)topView.findViewById(R.id.vp);
        viewPager.setLayoutParams(params);
        viewPager.setCurrentItem(0);
        // A new listener starts at oldPosition 0, which matches the first dot highlighted just
        // above.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        
        if(activityTags.size() == 0){
        	viewpage_view.setVisibility(View.GONE);
        }else{
        	viewpage_view.setVisibility(View.VISIBLE);
        	viewpageAdapter = new MyAdapter();
            viewPager.setAdapter(viewpageAdapter);
            title.setText(activityTags.get(0).getName());
        }
		}catch(Exception e){}
	}
	
	@Override
	public void onStart() {
		// 定时任务，广告区域图片切换
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 1 s and the next ones every 5 s. A new executor is made on
		// each start and shut down in onStop, so ticks run only while the fragment is started.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
    /**
     * 轮播图自动切换任务
     */
    private class ScrollTask implements Runnable {
        public void run() {
            //轮播图尚未加载时跳过
            if (viewPager == null || activityTags == null || activityTags.size() == 0) {
                return;
            }
            synchronized (viewPager) {
            	//当页面翻动到最后一页的时候，回到第一页
                currentItem = (currentItem + 1) % activityTags.size();
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }
    /**
     * 动态加载切换布局
     */
    private Handler handler = new Handler() { // handler
        public void handleMessage(Message msg){
            // Runs on the looper of the thread that created the fragment. The page change then
            // fires onPageSelected, which moves the dot and the title.
            viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
        };
    };
    private class MyAdapter extends PagerAdapter{

		 //返回ViewPager中一共包含多少个View
		@Override
		public int getCount() {
			// One page per banner entry. The count follows activityTags, which MyAsync2 replaces
			// only with a non-empty list.
			return activityTags.size();
		}
		
		//判断是否是同一个View
		//arg0:页面的View对象
		//arg1:instantiateItem方法中返回的那个View对象
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(w,w*4/9);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					Tag tag = activityTags.get(position);
					// Routes by the part of the id before the first colon. "special:12" opens the
					// special tag list with id 12, and "feed:7" opens feed 7. An id beginning with
					// http is passed whole as the URL, and any other id opens the tag list with
					// the part after the colon.
					String[] tagIds = tag.getId().split(":");
					if (tagIds[0].equals("special")) {
						intent =new Intent(getActivity(), TagJPFeedListActivity.class);
		                intent.putExtra("tag_id", tagIds[1]);
					} else if (tagIds[0].equals("feed")) {
						intent =new Intent(getActivity(), NewFeedInfoActivity.class);
						intent.putExtra("feed_id", tagIds[1]);
						intent.putExtra("isClickCommentBtn", "false");
					} else if (tagIds[0].startsWith("http")) {
						intent =new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("name", tag.getName());
						intent.putExtra("url", tag.getId());
						intent.putExtra("image", tag.getGbb_bg());
					}  else {
						intent =new Intent(getActivity(), TagFeedListActivity.class);
			            intent.putExtra("tag_id", tagIds[1]);
					}
					startActivity(intent);
					//跳转动画
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			String photoPath=activityTags.get(position).getGbb_bg();
			try{
				// If decoding runs out of memory, the error is swallowed and the page stays blank.
				imageLoader.displayImage(photoPath, imageView, options);
			}catch(OutOfMemoryError error){}
			
			//添加view
			try{((ViewPager) container).addView(imageView);}
			catch(Exception e){} 	
			return imageView;
		}
		
		//移除一个给定位置的页面
	    //container:ViewPager
	    //position:要删除的视图对象的位置
	    //object:要删除的视图对象
		@Override
		public void destroyItem(View container, int position, Object object) {
			//移除view
			
			((ViewPager) container).removeView((View) object);
		}
		
		//开始更新页面时调用
		@Override
		public void startUpdate(View container) {
			
		}
		//完成页面更新时调用
		@Override
		public void finishUpdate(View container) {
		}
		//返回该adapter的状态
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so pages are rebuilt from activityTags.
			return null;
		}
		//恢复该适配器的状态
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
	
	}
    
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		private int oldPosition = 0;
		
		@Override
	    public void onPageSelected(int position) {
	    	// Keeps currentItem in step after a manual swipe, so the next automatic tick continues
	    	// from the page the user chose.
	    	currentItem = position;	
	    	dots.get(oldPosition).setBackgroundResource(R.drawable.index_dian);
	        dots.get(position).setBackgroundResource(R.drawable.index_dian2);
	        oldPosition = position;
	        title.setText(activityTags.get(position).getName());
	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	        
	    }
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	        
	    }
	}
	
	 public class MyAsync extends AsyncTask<String, ArrayList<Tag>, ArrayList<Tag>> {

			@Override
			protected ArrayList<Tag> doInBackground(String... params) {
				ArrayList<Tag> tags=AnalysisJsonUtil.analysisFindTag(params[0]);
				// colors is filled here so that it is ready before onPostExecute calls setTags,
				// and before any later tag refresh.
				colors=new Integer[] {R.color.tag1,R.color.tag2, R.color.tag3, R.color.tag4, R.color.tag5, R.color.tag6,R.color.tag7,R.color.tag8,R.color.tag9};
				return tags;
			}

			@Override
			protected void onPostExecute(ArrayList<Tag> tags) {
				super.onPostExecute(tags);
				setTags(tags);
			}
			
	 }
	 
	//轮播接口
	 public class MyAsync2 extends AsyncTask<String, ArrayList<Tag>, ArrayList<Tag>> {
			@Override
			protected ArrayList<Tag> doInBackground(String... params) {
				// Parses the banner entries. An empty result is ignored in onPostExecute, so the
				// current banners stay.
				return AnalysisJsonUtil.analysisJXTag(params[0]);
			}

			@Override
			protected void onPostExecute(ArrayList<Tag> activityTags2) {
				super.onPostExecute(activityTags2);
				// An empty result leaves the banner area as it was. The field is set here, on the UI
				// thread, right before setImageLay gives the pager a new adapter over it.
				if(activityTags2.size() > 0){
					activityTags=activityTags2;
					setImageLay();
				}
			}
	 }
	 
	//--------------------------------------------------------隐藏底部菜单栏---------------------------------------------------------
		
		class EffectAnimationListener implements Animation.AnimationListener {

			/**
			 * Hides the bar and button6 as soon as the slide starts. Hint checks that GONE state
			 * so it does not start the slide again.
			 */
			@Override
			public void onAnimationStart(Animation animation) {
				//开始隐藏 不可点击
				MainActivity.main_bottom.setVisibility(View.GONE);
				MainActivity.button6.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		};

		class EffectAnimationListener2 implements Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {
				//开始显示
				MainActivity.main_bottom.setVisibility(View.VISIBLE);
				MainActivity.button6.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};

	public class Hint extends AsyncTask<Void,Animation, Animation> {
			
			@Override
			protected Animation doInBackground(Void... params) {
				// Slides down by the bar height plus 40 px over 500 ms. A bar 120 px tall moves
				// 160 px. Fill-after is off, so the views are not held at the end position.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, MainActivity.main_bottom.getHeight()+40);
				translateAnimation.setAnimationListener(new EffectAnimationListener());
				translateAnimation.setFillAfter(false);
				translateAnimation.setDuration(500);
				return translateAnimation;
			}

			@Override
			protected void onPostExecute(Animation translateAnimation) {
				super.onPostExecute(translateAnimation);
				if(MainActivity.main_bottom.getVisibility() != View.GONE){
					MainActivity.main_bottom.startAnimation(translateAnimation);
					// The same animation object is started on both views, so they move together.
					MainActivity.button6.startAnimation(translateAnimation);
				}
			}
		}
			
		public class Show extends AsyncTask<Void, Animation, Animation> {
			
			@Override
			protected Animation doInBackground(Void... params) {
				// The reverse of Hint: it starts the given distance below and moves back to 0 over
				// 500 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,  MainActivity.main_bottom.getHeight()+40, 0);
				translateAnimation.setAnimationListener(new EffectAnimationListener2());
				translateAnimation.setFillAfter(false);
				translateAnimation.setDuration(500);
				return translateAnimation;
			}

			@Override
			protected void onPostExecute(Animation translateAnimation) {
				super.onPostExecute(translateAnimation);
				// Runs only while the bar is not VISIBLE. The listener makes it visible at the
				// start of the slide.
				if(MainActivity.main_bottom.getVisibility() != View.VISIBLE){
					MainActivity.main_bottom.startAnimation(translateAnimation);
					MainActivity.button6.startAnimation(translateAnimation);
					}

			}
		}
}
