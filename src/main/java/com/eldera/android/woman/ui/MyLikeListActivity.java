/*
 * Shows one user's paged list of feeds from a signed HTTP endpoint, and applies like, follow and
 * delete actions that other screens ask for through broadcasts. onCreate reads the intent extras,
 * registers five receivers, calls init() and sends the first page request. Pull-to-refresh resets
 * the shared page counter to 1 and load-more advances it; both then reuse newListHttpRequest. All
 * requests go through one Volley queue, and the response listeners update the shared feeds list
 * and adapter. Receivers store feed_id, tou and gz_tou in fields that the later like, follow and
 * delete listeners read to find the affected feed, so each response is matched against the action
 * received last.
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
import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyLikeFeedAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	// 签名密钥，附加在签名串末尾
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	private PullRefreshLayout layout = null;
	private XListView listView = null;

	private MyLikeFeedAdapter adapter = null;
	private ArrayList<Feed> feeds;
	private ArrayList<Banner> banners;

	/**
	 * uid is the local logged-in user and signs every request; user_id is the owner of the list
	 * shown, and falls back to uid when the intent has no user_id extra.
	 */
	private String uid = "", user_id = "";
	private String titleString = "";
	/**
	 * The page number is 1-based: page 1 replaces the whole list, and any higher page appends to
	 * it.
	 */
	private int page = 1;
	/**
	 * Endpoint path taken from the intent, used both as the URL path and as the prefix of the
	 * signature string.
	 */
	private String listTou = "";

	private String isPublish = "false";
	private String nodataString = "";
	/**
	 * Written by the receivers before each action request; the like, follow and delete listeners
	 * look up the affected feed by feed_id, and tou and gz_tou choose between the like/unlike and
	 * follow/unfollow branches.
	 */
	private String feed_id = "", tou = "", gz_tou = "";
	private String listViewName = "";

	private LinearLayout loadingLay, loadingFailLay;
	private ImageView loadingImage;
	private RequestQueue mQueue;// 消息队列
	/**
	 * Overwritten by every request, so it always holds the request sent most recently, whatever
	 * its kind.
	 */
	private StringRequest stringRequest;// 请求实例

	private LinearLayout nodata = null;
	private TextView no_data_text = null;
	/**
	 * Static, so every instance shares these views; onKeyDown nulls loading_text when leaving.
	 */
	public static LinearLayout addPointLayout = null;
	public static TextView addPointText = null, loading_text;

	private MyReceiver receiver;
	private MyReceiver1 receiver1;
	private MyReceiver2 receiver2;
	private MyReceiver3 receiver3;
	private MyReceiver4 receiver4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_list);

		ExitApplication.getInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());

		uid = new UserDAO(getApplicationContext()).findByAll().getId();

		feeds = new ArrayList<Feed>();
		banners = new ArrayList<Banner>();

		titleString = getIntent().getStringExtra("name");
		listTou = getIntent().getStringExtra("listTou");
		isPublish = getIntent().getStringExtra("isPublish");
		nodataString = getIntent().getStringExtra("nodataString");

		// A missing user_id extra means the signed-in user is viewing their own list.
		if (getIntent().getStringExtra("user_id") == null) {
			user_id = uid;
		} else {
			user_id = getIntent().getStringExtra("user_id");
		}

		// Each action string gets its own receiver; all five must stay registered until onDestroy
		// unregisters them.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("like_refreshList");
		this.registerReceiver(receiver, filter);

		receiver1 = new MyReceiver1();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("like_like");
		this.registerReceiver(receiver1, filter1);

		receiver2 = new MyReceiver2();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("follow_like");
		this.registerReceiver(receiver2, filter2);

		receiver3 = new MyReceiver3();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("refreshList_like");
		this.registerReceiver(receiver3, filter3);

		receiver4 = new MyReceiver4();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("delete_feed_like");
		this.registerReceiver(receiver4, filter4);

		init();

		newListHttpRequest();

		showPublishDialog();

	}

	@Override
	public void initLayout() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleString);

		listView = (XListView) findViewById(R.id.like_list);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is handled by the surrounding PullRefreshLayout, so the list only loads
		// more and its own onRefresh stays empty.
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		// Image loading pauses while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}

		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		// The loading view stays up until the first page response or error replaces it.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);

		nodata = (LinearLayout) findViewById(R.id.nodata);
		TextView nodata_text = (TextView) findViewById(R.id.nodata_text);
		nodata_text.setText(nodataString);

		addPointLayout = (LinearLayout) findViewById(R.id.add_point_layout);
		addPointText = (TextView) findViewById(R.id.add_point_text);
		no_data_text = (TextView) findViewById(R.id.no_data_text);
		loading_text = (TextView) findViewById(R.id.loading_text);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once, so it never hangs waiting for
				// a response.
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					page = 1;
					newListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Intent intent = new Intent(MyLikeListActivity.this,
							NewFeedInfoActivity.class);
					// Position 0 is taken by the list header, so position 1 maps to feeds index 0.
					// Clicking a null banner slot or the header throws here, and the outer catch
					// swallows it, so nothing opens.
					intent.putExtra("feed_id", feeds.get(arg2 - 1).getId());
					intent.putExtra("isClickCommentBtn", "false");
					startActivity(intent);
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						// The transition is looked up by name; a failure is only printed, and the
						// new screen has already been started.
						Method method = activityAnim.getClass().getMethod(
								"stackAnimation", Activity.class);
						method.invoke(activityAnim, MyLikeListActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		});
		loadingFailLay.setOnClickListener(this);
	}

	public void newListHttpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The sign string is the path followed by the parameters in alphabetical order and the
			// key, e.g. page 2 gives path + "page=2&time=" + time + "&uid=" + uid + "&user_id=" +
			// user_id + key. The URL carries the same values in a different order.
			String sign = listTou + "page=" + page + "&time=" + time + "&uid="
					+ uid + "&user_id=" + user_id
					+ SIGN_KEY;

			String url = AnalysisJsonUtil.httpUrl + "/" + listTou + "?uid="
					+ uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&page=" + page + "&user_id=" + user_id;

			stringRequest = new StringRequest(url, listListener, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			// Ends the footer's load-more spinner, which would otherwise keep spinning.
			listView.stopLoadMore();
			ShowToast("请检查网络!");
		}
	}

	public void likeHttpRequest(String feedid) {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Like and unlike share this request; tou picks the endpoint, and only feed_id, time
			// and uid are signed.
			String sign = tou + "feed_id=" + feedid + "&time=" + time + "&uid="
					+ uid + SIGN_KEY;

			String url = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&feed_id=" + feedid;

			stringRequest = new StringRequest(url, like_listener, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	private void gzHttpRequest(String user_id) {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The parameter user_id is the followed user and shadows the field that holds the list
			// owner.
			String sign = gz_tou + "time=" + time + "&uid=" + uid + "&user_id="
					+ user_id + SIGN_KEY;

			String url = AnalysisJsonUtil.httpUrl + "/" + gz_tou + "?uid="
					+ uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&user_id=" + user_id;

			stringRequest = new StringRequest(url, gz_l, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	private void deleteHttpRequest() {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The path is fixed, unlike the other requests, so both the sign prefix and the URL
			// use "feed/delete".
			String sign = "feed/delete" + "feed_id=" + feed_id + "&time="
					+ time + "&uid=" + uid + SIGN_KEY;

			String url = AnalysisJsonUtil.httpUrl + "/feed/delete" + "?sign="
					+ MD5.getMD5(sign) + "&time=" + time + "&uid=" + uid
					+ "&feed_id=" + feed_id;

			stringRequest = new StringRequest(url, delete_l, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * Finds the feed named by the last follow broadcast. "friend/follow" marks it relationship "1"
	 * and awards points; any other gz_tou marks it "2". Only error "0" counts as success.
	 */
	Response.Listener<String> gz_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jo = new JSONObject(response);
				String error = jo.getString("error");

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
					if (feed != null) {
						if (gz_tou.equals("friend/follow")) {
							AddPointUtil.addPoint(MyLikeListActivity.this, "gz",
									"1");

							ShowToast("关注成功!");
							feed.setRelationship("1");
						} else {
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

	/**
	 * A null list from the parser means the response could not be read, and the failure layout is
	 * shown instead of the list.
	 */
	Response.Listener<String> listListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}

			layout.setRefreshing(false);
			ArrayList<Feed> list = AnalysisJsonUtil.analysisFeeds(response);
			ArrayList<Banner> mbanners = AnalysisJsonUtil
					.analysisFindBanners(response);

			if (list != null) {

				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);

				// The first page replaces everything. An empty result shows the empty view and
				// turns off load-more, because there is nothing to page through.
				if (page == 1) {
					listView.setPullLoadEnable(true);
					if (list.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						nodata.setVisibility(View.GONE);
					}

					feeds.clear();
					feeds = list;

					// Each banner with a numeric order gets a null slot at that index, which the
					// adapter receives along with mbanners. E.g. with 10 feeds and order "3", null
					// goes to index 3, the old item 3 moves to index 4, and the size becomes 11.
					// Orders at or past the current size are skipped, and later banners are placed
					// in the list already shifted by earlier ones.
					for (int i = 0; i < mbanners.size(); i++) {
						Banner mb = mbanners.get(i);
						if (mb != null && mb.getOrder() != null
								&& !mb.getOrder().equals("")
								&& !mb.getOrder().equals("null")) {
							int at = Integer.parseInt(mb.getOrder());
							if (at < feeds.size()) {
								feeds.add(at, null);
							}
						}
					}

					adapter = new MyLikeFeedAdapter(MyLikeListActivity.this,
							feeds, mbanners, "like");
					listView.setAdapter(adapter);
				} else {
					// Fewer than 10 items is taken as the last page, so load-more is turned off
					// and the end-of-list text appears.
					if (list.size() < 10) {
						no_data_text.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

					for (Feed feed : list) {
						feeds.add(feed);
					}

					for (int i = 0; i < mbanners.size(); i++) {
						Banner mb = mbanners.get(i);
						if (mb != null && mb.getOrder() != null
								&& !mb.getOrder().equals("")
								&& !mb.getOrder().equals("null")) {
							int at = Integer.parseInt(mb.getOrder());
							if (at < feeds.size()) {
								// Only banners that fall past the earlier pages are inserted. E.g.
								// on page 2 the threshold is 10, so order 15 is inserted if feeds
								// is longer than 15, and order 5 is skipped because the first page
								// already placed it.
								if (at > ((page - 1) * 10)) {
									feeds.add(at, null);
								}
							}
						}
					}

					// The adapter is still null here if the first page never loaded, so it is
					// built now.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyLikeFeedAdapter(
								MyLikeListActivity.this, feeds, mbanners,
								"like");
						listView.setAdapter(adapter);
					}
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * The feed is looked up before error is checked. "feed/like" marks it liked and adds one; any
	 * other tou unlikes it and subtracts one, never going below 0 (e.g. "0" becomes 0, not -1).
	 * Errors, including a non-numeric count, are only printed.
	 */
	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			try {
				JSONObject jo = new JSONObject(response);
				String error = jo.getString("error");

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
							AddPointUtil.addPoint(MyLikeListActivity.this, "like",
									"1");
							feed.setIsLikes("true");// 设置这个动态为喜欢
							int like = Integer.parseInt(feed.getLikeNum());
							like = like + 1;
							if (like < 0) {
								like = 0;
							}
							feed.setLikeNum(like + "");// 设置喜欢数加1
						} else {
							feed.setIsLikes("false");// 设置这个动态为未喜欢
							int like = Integer.parseInt(feed.getLikeNum());
							like = like - 1;
							if (like < 0) {
								like = 0;
							}
							feed.setLikeNum(like + "");
						}
					}
				} else {
					String errorMessage = jo.getString("errorMessage");
					ShowToast(errorMessage);
					// The server rejects a repeat like with this message, so the feed is shown as
					// liked anyway; any other error message leaves it shown as not liked.
					if (errorMessage.equals("你已经喜欢过该动态了")) {
						feed.setIsLikes("true");// 设置这个动态为喜欢
						int like = Integer.parseInt(feed.getLikeNum());
						like = like + 1;
						if (like < 0) {
							like = 0;
						}
						feed.setLikeNum(like + "");// 设置喜欢数加1
					} else {
						feed.setIsLikes("false");// 设置这个动态为未喜欢
						int like = Integer.parseInt(feed.getLikeNum());
						like = like - 1;
						if (like < 0) {
							like = 0;
						}
						feed.setLikeNum(like + "");
					}
				}
				GbbHelpClass.refreshListView(listView, adapter, feeds, feed,
						"like");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Removes the first entry whose id matches feed_id and then stops; the break also ends the
	 * for-each, which would throw ConcurrentModificationException if it went on after a remove.
	 */
	Response.Listener<String> delete_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			System.out.println(response);
			try {
				if (dlg != null) {
					dlg.dismiss();
				}
				JSONObject jo = new JSONObject(response);
				String error = jo.getString("error");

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
					if (feed != null) {
						ShowToast("删除成功!");
						for (Feed feed2 : feeds) {
							if (feed2 != null) {
								if (feed2.getId().equals(feed_id)) {
									feeds.remove(feed2);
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
	 * All five request kinds share this listener, so a failed like, follow or delete also shows
	 * the list's failure layout. A null error message makes isEmpty throw, and the catch then does
	 * the same reset without the toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Frees the cached images before the animated exit.
			ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			// Retrying shows the loading view at once; with no network it falls back to the
			// failure view after one second, so the tap still gives visible feedback.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);

			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
				page = 1;
				newListHttpRequest();
			} else {
				new Handler().postDelayed(new Runnable() {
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

	@Override
	public void onResume() {
		super.onResume();
		// Starts and ends the analytics session together with the activity's visible lifetime.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Left empty because pull-refresh on the list is turned off in initLayout.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so listListener sees page > 1 and appends.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			page = page + 1;
			newListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	private void showPublishDialog() {
		Intent intent = getIntent();
		// The dialog appears only when every check passes: isPublish and isShowDialog are "true",
		// the stored choice is not "true", and the stored publish_photo point count is at most 10.
		// A missing extra or a non-numeric count throws, and the empty catch skips the dialog.
		if (isPublish.equals("true")) {
			try {
				if (intent.getStringExtra("isShowDialog").equals("true")) {
					if (!Storage.getString(getApplicationContext(),
							"dialog_publish_ok_is_choose").equals("true")) {
						PointDAO dao = new PointDAO(MyLikeListActivity.this);
						PointModel pointModel = dao.findByClassId(
								"publish_photo", uid);
						if (pointModel != null) {
							int pointNum = Integer.parseInt(pointModel.getNum());
							if (pointNum <= 10) {
								String content = intent
										.getStringExtra("content");
								String title = intent.getStringExtra("title");
								String tag = intent.getStringExtra("tag");
								// A local that shadows the field, so opening the dialog does not
								// change which feed the action listeners look up.
								String feed_id = intent.getStringExtra("feed_id");
								GbbHelpClass.showDialog(this, title, tag, content,
										feed_id);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
      	// Each receiver registered in onCreate is unregistered here.
      	unregisterReceiver(receiver);
    	unregisterReceiver(receiver1);
    	unregisterReceiver(receiver2);
    	unregisterReceiver(receiver3);
    	unregisterReceiver(receiver4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed; every other key returns false without calling super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLikeListActivity.loading_text = null;
			ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			flag = true;
		}
		return flag;
	}

	/**
	 * Handles "like_refreshList" by running the same publish-dialog checks as showPublishDialog,
	 * but reads the extras from the broadcast instead of the launch intent.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getStringExtra("isShowDialog").equals("true")) {
					if (!Storage.getString(getApplicationContext(),
							"dialog_publish_ok_is_choose").equals("true")) {
						PointDAO dao = new PointDAO(MyLikeListActivity.this);
						PointModel pointModel = dao.findByClassId(
								"publish_photo", uid);
						if (pointModel != null) {
							int pointNum = Integer.parseInt(pointModel.getNum());
							if (pointNum <= 10) {
								String content = intent
										.getStringExtra("content");
								String title = intent.getStringExtra("title");
								String tag = intent.getStringExtra("tag");
								String feed_id = intent.getStringExtra("feed_id");
								GbbHelpClass.showDialog(MyLikeListActivity.this,
										title, tag, content, feed_id);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the target feed and endpoint before the request, because like_listener reads
			// these fields to find the feed.
			feed_id = intent.getStringExtra("feed_id");
			tou = intent.getStringExtra("tou");
			listViewName = intent.getStringExtra("listview_name");

			try {
				likeHttpRequest(feed_id);
			} catch (Exception e) {
			}
		}
	}

	private class MyReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The followed user goes straight into the request; feed_id and gz_tou are kept for
			// gz_l to find the feed and pick the branch.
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
			// Ignored until the first page has built the adapter. bs "like" hands the feed to the
			// shared refresh helper, "delete" removes the first entry with a matching id, and any
			// other value replaces that entry with the received feed; null banner slots are
			// skipped.
			if (adapter != null) {
				Feed feed = (Feed) intent.getSerializableExtra("TAGLISTFRAGMENTFEED");
				
				String bs = intent.getStringExtra("bs");
				if (bs.equals("like")) {
					GbbHelpClass.refreshListView(listView, adapter, feeds, feed, "like");
				} else {
					if(bs.equals("delete")){
						for (Feed feed2 : feeds) {
							if(feed2 != null){
								if(feed.getId().equals(feed2.getId())){
									feeds.remove(feed2);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						for (int i = 0;i < feeds.size();i++) {
							Feed feed2 = feeds.get(i);
							if(feed2 != null){
								if(feed.getId().equals(feed2.getId())){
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

	private class MyReceiver4 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// feed_id must be set before deleteHttpRequest runs, since both the request and
			// delete_l read it.
			feed_id = intent.getStringExtra("feed_id");
			listViewName = intent.getStringExtra("listview_name");

			deleteHttpRequest();
		}
	}
}
