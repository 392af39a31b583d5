/*
 * Shows the feeds for one tag, with a grid of related child tags above them, using a Volley queue
 * for the network and FeedDAO and TagDAO as a local cache. onCreateView reads the tag id,
 * registers four broadcast receivers whose actions end in that id, and builds the header views;
 * lazyLoad then runs MyAsync2, which fills the list from the cache or falls back to
 * jxListHttpRequest and exchangeTagHttpRequest. Feed pages arrive in listener l, which either
 * replaces or appends to feeds and inserts null placeholders at banner positions. Like, follow and
 * delete broadcasts store feed_id and a path prefix in fields and send signed requests; their
 * listeners then patch the matching feed in memory and in the DAO. All requests share the
 * stringRequest field and the error listener el, and every callback changes the feeds list that
 * the adapter also holds.
 */
package com.eldera.android.woman.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.db.FeedDAO;
import com.eldera.android.woman.db.TagDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyIndexTagAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.LazyFragment;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.IndexListTagModel;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.MyLikeListActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.view.RoundedCornerImageView;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load-more paging comes in through IXListViewListener and header clicks through OnClickListener;
 * pull-to-refresh is turned off on the XListView and handled by the PullRefreshLayout instead, so
 * onRefresh here does nothing.
 */
@SuppressLint("ValidFragment")
public class TagListFragment extends LazyFragment implements XListView.IXListViewListener ,View.OnClickListener{

	/**
	 * Bundle key under which newInstance stores the tag id and onCreateView reads it back.
	 */
	private static final String TAGID="tag_id";
	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private ArrayList<Banner> banners = null;
	private String uid = "";
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Page number, starting at 1; every full reload resets it to 1 and onLoadMore adds one, and
	 * listener l checks for 1 to decide between replacing and appending.
	 */
	private int page = 1;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private ImageView loadingImage;
	private LinearLayout loadingLay;
	private LinearLayout loadingFailLay;
	/**
	 * A quarter of the screen width; setTags uses it as the side of each tag cell and a quarter of
	 * it as the left margin.
	 */
	private int w2 = 0;
	private View view;
	private String tag_id = "";
	/**
	 * "2" for the btn1 tab and "0" for btn2; it is sent with every feed request, and only "2"
	 * results are written to the FeedDAO cache.
	 */
	private String property = "2";
	/**
	 * Set by a receiver before each like, follow or delete request, and read by the listener to
	 * find the feed; a second broadcast that arrives before the first answer changes which feed
	 * the answer updates.
	 */
	private String feed_id = "";
	/**
	 * Path segment from the like broadcast, used both as the URL path and as the start of the
	 * signed string; like_listener compares it with "feed/like" to tell a like from an unlike.
	 */
	private String tou = "";//喜欢tou
	/**
	 * Path segment from the follow broadcast; gz_l compares it with "friend/follow" to tell a
	 * follow from an unfollow.
	 */
	private String gz_tou = "";//关注tou
	private String listViewName = "";
	private LinearLayout layout1;
	private LinearLayout layout2;
	private FeedDAO dao;
	private View topView;
	private View topView2;
	private LinearLayout top_layout;
	private ImageButton btn1;
	private ImageButton btn2;
	private LinearLayout tags_layout;
	private TagDAO tagDao;
	/**
	 * Time of the last new_tag_btn press that actually sent a request, used to allow at most one
	 * request every 3000 ms.
	 */
	private long firstTime = 0;
	/**
	 * False on the btn1 tab and true on btn2; it is handed to the adapter.
	 */
	private boolean isShowTime = false;
	private ArrayList<Tag> activityTags;
	/**
	 * Becomes true only once onCreateView has built the views, so lazyLoad does nothing before
	 * then.
	 */
	private boolean isPrepared;
	private MyIndexTagAdapter adapter = null;
	
	/**
	 * Creating the fragment through this method is the only way the TAGID argument gets set, and
	 * onCreateView relies on it.
	 */
	public static TagListFragment newInstance(String tag_id) {

		TagListFragment fragment = new TagListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TAGID, tag_id);
		fragment.setArguments(bundle);
		return fragment;

	}

	/**
	 * The same list object the adapter displays; null entries stand for banner rows, which is why
	 * every loop over it skips nulls.
	 */
	private ArrayList<Feed> feeds = null;
	private MyReceiver receiver;
	private MyReceiver2 receiver2;
	private MyReceiver3 receiver3;
	private MyReceiver4 receiver4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order here matters: tag_id must be read before the receiver actions are built from
		// it, and init must run before lazyLoad, because MyAsync2 uses listView and the loading
		// layouts.
		view = inflater.inflate(R.layout.fragment_jx, container, false);

		mQueue = Volley.newRequestQueue(getActivity());
		tag_id = getArguments().getString(TAGID);
		// The user id comes from the first record UserDAO returns and is sent as uid in every
		// request.
		uid = new UserDAO(getActivity()).findByAll().getId();
		feeds = new ArrayList<Feed>();
		banners = new ArrayList<Banner>();
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		w2 = GbbHelpClass.getWidth(getActivity()) / 4;
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Each action ends in the tag id, so only broadcasts for this tag reach this instance; for
		// tag "15" this receiver listens for "like_tag_15".
		filter.addAction("like_tag_"+tag_id);
		getActivity().registerReceiver(receiver, filter);
		receiver2 = new MyReceiver2();
		filter = new IntentFilter();
		filter.addAction("follow_tag_"+tag_id);
		getActivity().registerReceiver(receiver2, filter);
		receiver3 = new MyReceiver3();
		filter = new IntentFilter();
		filter.addAction("refreshList_feed_tag");
		getActivity().registerReceiver(receiver3, filter);
		receiver4 = new MyReceiver4();
		filter = new IntentFilter();
		filter.addAction("delete_feed_tag_"+tag_id);
		getActivity().registerReceiver(receiver4, filter);
		dao = new FeedDAO(getActivity());
		tagDao = new TagDAO(getActivity());
		
		// Resets paging and the tab state, because a recreated view reuses the same fragment
		// object.
		property="2";
		page=1;
		init();
		isPrepared = true;
		adapter = null;
		lazyLoad();
		return view;
	}
	
	/**
	 * Inflates the two header views, connects their buttons and the list's listeners, and starts
	 * the loading spinner; the headers are added last, before any adapter is set.
	 */
	private void init() {
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.view_tag_top_layout, null);
		topView2 = LayoutInflater.from(getActivity()).inflate(R.layout.view_tag_top_layout2, null);
		topView.findViewById(R.id.new_tag_btn).setOnClickListener(this);
		layout1 = (LinearLayout) topView.findViewById(R.id.image_layout1);
		layout2 = (LinearLayout) topView.findViewById(R.id.image_layout2);
		tags_layout = (LinearLayout) topView.findViewById(R.id.tags_layout);
		btn1 = (ImageButton) topView2.findViewById(R.id.btn1);
		btn2 = (ImageButton) topView2.findViewById(R.id.btn2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		listView = (XListView) view.findViewById(R.id.jx_feed_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		layout = (PullRefreshLayout) view.findViewById(R.id.jx_swipeRefreshLayout);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads feed page 1 and also fetches a new set of child tags; with no
				// network the spinner is stopped at once.
				if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
					page = 1;
					jxListHttpRequest();
					exchangeTagHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // item 点击
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 头部（topView, topView2）和 banner 占位行不打开详情
				if (arg2 < 3 || feeds.get(arg2 - 3) == null) return;
				// The feed's index is the row position minus 3, so a tap on position 5 opens
				// feeds.get(2).
				Intent intent = new Intent(getActivity(), NewFeedInfoActivity.class);
				intent.putExtra("feed_id", feeds.get(arg2 - 3).getId());// 减去列表头部所占的位置
				intent.putExtra("isClickCommentBtn", "false");
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// stackAnimation is called through reflection and any exception is only
					// printed, so a failure only skips the transition animation.
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		loadingImage = (ImageView) view.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		listView.addHeaderView(topView);
		listView.addHeaderView(topView2);
		top_layout = (LinearLayout) view.findViewById(R.id.top_layout);
	}

	/**
	 * Builds one cell per tag, each holding a rounded w2-by-w2 image with the name along its
	 * bottom edge; both rows are emptied first, so each call replaces the grid. On a
	 * 1080-pixel-wide screen w2 is 270 and the left margin is 270/4 = 67.
	 */
	private void setTags(ArrayList<IndexListTagModel> tags) {
		int left = w2/4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w2, w2);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(w2, w2);
		layoutParams3.setMargins(left, 0, 0, 0);
		layout1.removeAllViews();
		layout2.removeAllViews();
		
		for (int i = 0; i < tags.size(); i++) {
			final IndexListTagModel tag = tags.get(i);
			RelativeLayout tagCell = new RelativeLayout(getActivity().getApplicationContext());
			tagCell.setLayoutParams(layoutParams3);
			RoundedCornerImageView imageView = new RoundedCornerImageView(getActivity());
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				// Swaps "attachments" for "thumb/200_200_85" in the image URL to load a thumbnail;
				// an OutOfMemoryError is swallowed and the cell is left without an image.
				imageLoader.displayImage(
						tag.getImage().replace("attachments", "thumb/200_200_85"),
						imageView, options);
			}catch(OutOfMemoryError e){}
			
			tagCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), TagFeedListActivity.class);
					intent.putExtra("tag_id", tag.getId());
					startActivity(intent);
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView textView = new TextView(getActivity());
			textView.setText(tag.getName());
			textView.setLayoutParams(layoutParams2);
			textView.setTextColor(getActivity().getResources().getColor(R.color.bai));
			textView.setBackgroundResource(R.drawable.find_tag_touming);
			textView.setTextSize(14);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			tagCell.addView(imageView);
			tagCell.addView(textView);
			// The first three cells go in layout1 and the rest in layout2, so the six tags the
			// request asks for make two rows of three.
			if (i < 3) {
				layout1.addView(tagCell);
			} else {
				layout2.addView(tagCell);
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// With no network the footer is stopped and page stays where it was.
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			page = page + 1;
			jxListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * Handles every feed-page answer: it clears the loading indicators, turns the tab buttons back
	 * on, sets the load-more footer, and then replaces or extends feeds.
	 */
	Response.Listener<String> l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			listView.stopLoadMore();
			btn1.setEnabled(true);
			btn2.setEnabled(true);

			// A null result means the answer could not be parsed, which leads to the failure
			// layout in the else branch.
			ArrayList<Feed> feedList = AnalysisJsonUtil.analysisFeedsToFb(s);
			if (feedList != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				// Fewer than 10 items marks the last page; an answer of 7 items turns off further
				// load-more.
				if (feedList.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// Page 1 puts a new list object in feeds, so a new adapter is built for it rather
				// than notifying the old one.
				if (page == 1) {
					feeds.clear();
					feeds = feedList;

					banners.clear();
					banners = AnalysisJsonUtil.analysisFindBanners(s);
					// Each banner with a numeric order gets a null inserted at that index, which
					// pushes the later feeds down by one; orders at or past the end are skipped.
					// For example, order "3" with 10 feeds puts null at index 3 and leaves 11
					// entries.
					for (int i = 0; i < banners.size(); i++) {
						Banner banner = banners.get(i);
						if(banner!=null&&banner.getOrder()!=null&&!banner.getOrder().equals("")&&!banner.getOrder().equals("null")){
							int index = Integer.parseInt(banner.getOrder());
							if (index < feeds.size()) {
								feeds.add(index, null);// 添加 null 值占位
							}
						}
					}
					// Only the property "2" list is cached; the cached rows for this tag are
					// deleted and then rewritten, skipping banner placeholders.
					if(property.equals("2")){
						dao.deleteModel(tag_id);
						for (Feed feed : feeds) {
							if (feed == null) continue;// 跳过 banner 占位
							feed.setTag_id(tag_id);
							dao.addModel(feed);
						}
					}

					adapter = new MyIndexTagAdapter(getActivity(), feeds, banners,"taglist",tag_id,isShowTime);
					listView.setAdapter(adapter);
				} else {
					// A later page is appended, and only banners whose order falls past the
					// previous pages are placed; on page 2 that means an index above 10 and below
					// the new size.
					for (Feed feed : feedList) {
						feeds.add(feed);
					}
					for (int i = 0; i < banners.size(); i++) {
						Banner banner = banners.get(i);
						if(banner!=null&&banner.getOrder()!=null&&!banner.getOrder().equals("")&&!banner.getOrder().equals("null")){
							int index = Integer.parseInt(banner.getOrder());
							if (index < feeds.size() && index > (page - 1) * 10) {
								feeds.add(index, null);// 添加 null 值占位
							}
						}
					}
					// The adapter already holds this feeds list, so it only receives isShowTime
					// through setRefresh; a new adapter is built only if none exists yet.
					if (adapter != null) {
						adapter.setRefresh(isShowTime);
					} else {
						adapter = new MyIndexTagAdapter(getActivity(), feeds, banners,"taglist",tag_id,isShowTime);
						listView.setAdapter(adapter);
					}

				}

			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public void jxListHttpRequest() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			// The signed string is the path followed by the parameters with their keys in
			// alphabetical order (page, property, tag_id, time, uid) and a fixed suffix; its MD5
			// is sent as sign next to the same values.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = "feed/tagpage=" + page + "&property=" + property + "&tag_id=" + tag_id + "&time=" + time + "&uid="
					+ uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/feed/tag?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&page=" + page + "&tag_id=" + tag_id + "&property=" + property;
			stringRequest = new StringRequest(path, l, el);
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
	 * Shared by every request: it turns the tab buttons back on and, when there is an error
	 * message, stops the indicators, shows the failure layout and a toast; if getMessage is null,
	 * isEmpty throws and the catch does the same reset without the toast.
	 */
	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			Log.e("TAG", arg0.getMessage(), arg0);
			btn1.setEnabled(true);
			btn2.setEnabled(true);
			try {
				String errorInfo = arg0.getMessage();
				if (!errorInfo.isEmpty()) {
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
	 * Finds the feed whose id equals feed_id. On success, "feed/like" sets it as liked, adds one
	 * to its like count and awards a point; any other tou unlikes it and subtracts one. The count
	 * never goes below 0, so unliking at "0" gives -1, which becomes 0.
	 */
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jsonObject = new JSONObject(s);
				String error = jsonObject.getString("error");
				Feed feed = null;
				for (Feed feed2 : feeds) {
					if (feed2 != null && feed2.getId().equals(feed_id)) {
						feed = feed2;
						break;
					}
				}

				if (error.equals("0")) {
					if (feed != null) {
						if (tou.equals("feed/like")) {
							AddPointUtil.addPoint(getActivity(), "like", "1");
							feed.setIsLikes("true");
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
					// On an error the server message is shown; one specific message is taken to
					// mean the feed is already liked and counted as a like, and any other error is
					// treated as not liked.
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast(errorMessage);
					if (errorMessage.equals("你已经喜欢过该动态了")) {
						feed.setIsLikes("true");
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
				// The changed feed is saved to the cache and its row is refreshed through
				// GbbHelpClass.
				dao.updateModel(feed);
				GbbHelpClass.refreshJxListView(listView, adapter, feeds, feed, "like");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void likeHttpRequest(String feedid) {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// tou works as both the URL path and the start of the signed string; the signed keys
			// are feed_id, time and uid, in that order.
			String sign = tou + "feed_id=" + feedid + "&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&feed_id=" + feedid;
			stringRequest = new StringRequest(path, like_listener, el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * On success, "friend/follow" sets relationship "1", shows a toast and awards a point, while
	 * an unfollow sets "2". On an error, one specific message sets "1" and any other sets "0";
	 * either way the cache and the list are updated.
	 */
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(s);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					Feed feed = null;
					for (Feed feed2 : feeds) {
						if (feed2 != null && feed2.getId().equals(feed_id)) {
							feed = feed2;
							break;
						}
					}
					if (feed != null) {
						if (gz_tou.equals("friend/follow")) {
							AddPointUtil.addPoint(getActivity(), "gz", "1");
							ShowToast("关注成功!");
							feed.setRelationship("1");
						} else {
							ShowToast("取消关注成功!");
							feed.setRelationship("2");
						}
						dao.updateModel(feed);
						adapter.notifyDataSetChanged();
					}

				} else {
					Feed feed = null;
					for (Feed feed2 : feeds) {
						if (feed2 != null && feed2.getId().equals(feed_id)) {
							feed = feed2;
							break;
						}
					}
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast("关注失败!" + errorMessage);
					if (feed == null) return;// 列表已切换，找不到该动态
					if (errorMessage.equals("您已经关注过该用户了")) {
						feed.setRelationship("1");
					} else {
						feed.setRelationship("0");
					}
					dao.updateModel(feed);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private void gzHttpRequest(String user_id) {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signed keys follow gz_tou in alphabetical order: time, uid, user_id.
			String sign = gz_tou + "time=" + time + "&uid=" + uid + "&user_id=" + user_id + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/" + gz_tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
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
	 * The child-tag answer is parsed and cached in MyAsync, off the main thread; the grid is
	 * updated once that finishes.
	 */
	Response.Listener<String> exchange_tag_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			try {
				if (dlg != null) {
					dlg.dismiss();
				}
				new MyAsync().execute(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * doInBackground parses the tags and replaces the TagDAO rows for this tag id; onPostExecute
	 * runs on the main thread and hides tags_layout when the list is empty, otherwise it rebuilds
	 * the grid.
	 */
	public class MyAsync extends AsyncTask<String, ArrayList<IndexListTagModel>, ArrayList<IndexListTagModel>> {
		@Override
		protected ArrayList<IndexListTagModel> doInBackground(String... params) {
			System.out.println(params[0]);
			ArrayList<IndexListTagModel> tags = AnalysisJsonUtil.analysisIndexListTag(params[0]);
			tagDao.deleteModel(tag_id);
			for (IndexListTagModel tag : tags) {
				tag.setTag_id(tag_id);
				tagDao.addModel(tag);
			}
			return tags;
		}

		@Override
		protected void onPostExecute(ArrayList<IndexListTagModel> tags) {
			super.onPostExecute(tags);
			if(tags.size()>0){
				tags_layout.setVisibility(View.VISIBLE);
				setTags(tags);
			}else{
				tags_layout.setVisibility(View.GONE);
			}
			
		}
	}
	
	public void exchangeTagHttpRequest() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Asks for 6 randomly ordered child tags of tag_id with property 1; the signed keys
			// are in alphabetical order, the same as in the path.
			String sign = "tag/alllimit=6&order=rand&parent_id=" + tag_id + "&property=1&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/all?limit=6&order=rand" +  "&property=1"  + "&uid=" +uid+ "&time=" + time + "&sign=" + MD5.getMD5(sign)+"&parent_id="+tag_id;
			stringRequest = new StringRequest(path, exchange_tag_listener, el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}
	
	
	/**
	 * On success the feed matching feed_id is removed from feeds and from the cache row under its
	 * own tag id, and the list is refreshed; a feed that is no longer in feeds is left as it is.
	 */
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			try {
				if (dlg != null) {
					dlg.dismiss();
				}
				JSONObject jsonObject = new JSONObject(s);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					Feed feed = null;
					for (Feed feed2 : feeds) {
						if (feed2 != null && feed2.getId().equals(feed_id)) {
							feed = feed2;
							break;
						}
					}
					if (feed != null) {
						ShowToast("删除成功!");
						for (Feed feed2 : feeds) {
							if (feed2 != null && feed2.getId().equals(feed_id)) {
								feed = feed2;
								break;
							}
						}
						feeds.remove(feed);
						dao.deleteModel(feed.getTag_id(), feed.getId());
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
	
	private void deleteHttpRequest() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The feed to delete comes from the feed_id field, which MyReceiver4 sets just before
			// this call.
			String sign = "feed/deletefeed_id=" + feed_id + "&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/feed/delete?sign=" + MD5.getMD5(sign) + "&time=" + time + "&uid="
					+ uid + "&feed_id=" + feed_id;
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
	 * Stores the broadcast's feed id, tou and list name, then sends the like request; any
	 * exception from that call is swallowed.
	 */
	private class MyReceiver extends BroadcastReceiver {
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
	 * Stores the feed id and gz_tou and sends the follow request for the user_id in the broadcast.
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
	
	
	private class MyReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Stores the feed id from the broadcast and sends the delete request for it.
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
	 * Reads the cached feeds and tags for this tag in the background; if the cache holds any feeds
	 * they are shown right away, otherwise both network requests are sent.
	 */
	public class MyAsync2 extends AsyncTask<Void, ArrayList<IndexListTagModel>, ArrayList<IndexListTagModel>> {
		private ArrayList<Feed> cached;// 后台读出的缓存，回到主线程再放进 feeds（适配器持有同一个列表）
		@Override
		protected ArrayList<IndexListTagModel> doInBackground(Void... params) {
			cached = dao.findByAll(tag_id);
			return tagDao.findByAll(tag_id);
		}

		@Override
		protected void onPostExecute(ArrayList<IndexListTagModel> tags) {
			super.onPostExecute(tags);
			// The list is filled in place, so an adapter that already holds feeds sees the new
			// rows through notifyDataSetChanged.
			feeds.clear();
			feeds.addAll(cached);
			if (feeds.size() > 0) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new MyIndexTagAdapter(getActivity(), feeds, banners,"taglist",tag_id,isShowTime);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if(tags.size()>0){
					tags_layout.setVisibility(View.VISIBLE);
					setTags(tags);
				}else{
					tags_layout.setVisibility(View.GONE);
				}
				
			} else {
				// An empty cache with a network connection fetches the feeds and tags; with no
				// connection the failure layout is shown.
				if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
					jxListHttpRequest();
					exchangeTagHttpRequest();
				} else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	
	@Override
	public void onClick(View view) {
		ActivityAnimator activityAnim = new ActivityAnimator();
		switch (view.getId()) {
		// The retry hides the failure layout and reloads page 1; with no network the spinner stays
		// for 1000 ms before the failure layout comes back.
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
				page = 1;
				jxListHttpRequest();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);

			}
			break;
		// Switches to property "2" and reloads page 1; both tab buttons stay disabled until l or
		// el turns them back on, so two tab switches cannot overlap.
		case R.id.btn1:
			property = "2";
			page = 1;
			isShowTime = false;
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn1.setBackgroundResource(R.drawable.jz_tab_btn1);
			btn2.setBackgroundResource(R.drawable.gz_tab_btn2);
			feeds.clear();
			showLoadingDialog(getActivity());
			jxListHttpRequest();
			break;
		case R.id.btn2:
			// Switches to property "0" and shows times; these results are not written to the
			// cache.
			property = "0";
			page = 1;
			isShowTime = true;
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn1.setBackgroundResource(R.drawable.jz_tab_btn2);
			btn2.setBackgroundResource(R.drawable.gz_tab_btn1);
			feeds.clear();
			showLoadingDialog(getActivity());
			jxListHttpRequest();
			break;
		case R.id.image1:
			Intent intent = new Intent(getActivity(), TagFeedListActivity.class);
			intent.putExtra("tag_id", activityTags.get(0).getId());
			startActivity(intent);
			try {
				Method method = activityAnim.getClass().getMethod("stackAnimation",Activity.class);
				method.invoke(activityAnim,getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.image2:
			Intent intent2 = new Intent(getActivity(), MyLikeListActivity.class);
			intent2.putExtra("listTou", "feed/newest");
			intent2.putExtra("name", "最新发帖");
			intent2.putExtra("tag_id", "");
			intent2.putExtra("isPublish", "false");
			startActivity(intent2);
			try {
				Method method = activityAnim.getClass().getMethod("stackAnimation",Activity.class);
				method.invoke(activityAnim,getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.image3:
			Intent intent3 = new Intent(getActivity(), TagFeedListActivity.class);
			intent3.putExtra("tag_id", activityTags.get(2).getId());
			startActivity(intent3);
			try {
				Method method = activityAnim.getClass().getMethod("stackAnimation",Activity.class);
				method.invoke(activityAnim,getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.new_tag_btn:
			// firstTime starts at 0, so the first press always goes through. After a request at
			// t=1000 a press at 3500 (gap 2500) is ignored, and one at 4100 (gap 3100) is sent.
			long secondTime = System.currentTimeMillis();
			if (secondTime-firstTime>3000) {
				exchangeTagHttpRequest();
				firstTime = secondTime;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers still pending would otherwise reach this fragment without its activity.
		cancelAll(mQueue);
		// Each of the four receivers registered in onCreateView is unregistered here, which keeps
		// registration and removal paired for every view the fragment creates.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(receiver2);
		getActivity().unregisterReceiver(receiver3);
		getActivity().unregisterReceiver(receiver4);
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		new MyAsync2().execute();
	}
}
