/*
 * Shows one feed item in detail with its comments, like count and share actions. onCreate reads
 * feed_id and an optional isClickCommentBtn flag, registers a receiver for comment events, then
 * httpRequest fetches the feed and its comments in one signed call. A successful reply fills the
 * list header in setValue and gives the ListView a new comment adapter. Like, share and delete
 * requests use the same Volley queue and signing scheme; when the feed changes, sendRefreshList
 * broadcasts the updated Feed to several list screens. The static deleteComment, openReply and
 * stackAnimation take an activity as a parameter, so they work without an instance of this class.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.adapter.MyCommentAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.ShareOkInterface;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.httpReturnListener.MyShareAddNum;
import com.eldera.android.woman.httpReturnListener.MyShareAddNumError;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Tag;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情: 内容、图片、喜欢、分享和评论列表
 */
public class NewFeedInfoActivity extends BaseActivity {

	/**
	 * Appended to the end of every string hashed for a sign parameter; it never appears in a
	 * request URL.
	 */
	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

	/** 积分动画, AddPointHelpClass 在加积分成功后使用 */
	public static LinearLayout addPointLayout = null;
	/**
	 * Static, so they keep pointing at the newest detail screen's views; onDestroy clears them
	 * only while they still refer to this screen's layout.
	 */
	public static TextView addPointText = null;

	/** 详情页改动动态后通知的列表 */
	private static final String[] REFRESH_LIST_ACTIONS = { "refreshList_tag_feed", "refreshList_like", "refreshList_userinfo",
			"refreshList_jp_tag_feed", "refreshList_sharemoney" };

	private RequestQueue mQueue;
	/**
	 * Holds only the detail request, which is the one cancelled in onDestroy; like and share
	 * requests are kept in local variables.
	 */
	private StringRequest stringRequest;
	private Feed feed;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private MyCommentAdapter adapter;

	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private DisplayImageOptions options2 = null;

	private ListView listView;
	private View headerView;
	private ImageView avatar;
	private TextView nickname, time, title, content, tagText, likeNumText, commentNumText, emptyText;
	private LinearLayout imagesLayout;
	private TextView like_btn, comment_btn, share_btn, share_money_btn;
	private ImageView loadingImage;
	private LinearLayout loadingLay, loadingFailLay;

	private MyReceiver receiver;

	/**
	 * Screen width read before init, because initLayout sizes the avatar to w / 8 on each side,
	 * e.g. 135 px for a width of 1080.
	 */
	private int w = 0;
	private String feed_id = "";
	/**
	 * Kept as the string "true" or "false" and compared with equals; it is only replaced when the
	 * intent carries the extra.
	 */
	private String isClickCommentBtn = "false";
	private String uid = "";
	/**
	 * Records which endpoint the latest like request used, so like_listener can tell whether the
	 * success was a like or an unlike.
	 */
	private String tou = "";
	/**
	 * Makes the automatic comment box open only after the first successful load, not on reloads
	 * after a comment is posted or deleted.
	 */
	private boolean isFirstLoad = true;
	/**
	 * True between onResume and onPause; MyReceiver ignores reply and delete events while false,
	 * so when several detail screens are on the stack only the visible one reacts.
	 */
	private boolean isFront = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feed_info);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		options2 = Options.getListOptions2();
		w = GbbHelpClass.getWidth(getApplicationContext());
		feed_id = getIntent().getStringExtra("feed_id");
		if (getIntent().getStringExtra("isClickCommentBtn") != null) {
			isClickCommentBtn = getIntent().getStringExtra("isClickCommentBtn");
		}
		// A stored login user must exist here; the uid is then used in every signed request.
		uid = new UserDAO(this).findByAll().getId();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_fb");
		filter.addAction("delete_comment");
		filter.addAction("refresh_comment");
		// From API 33 the receiver has to state whether it is exported; it is registered as not
		// exported, so only this app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		init();
		// init must run first, because both request listeners switch the loading and failure
		// layouts that initLayout looks up.
		httpRequest();
	}

	@Override
	public void initLayout() {
		addPointLayout = (LinearLayout) findViewById(R.id.add_point_layout);
		addPointText = (TextView) findViewById(R.id.add_point_text);
		listView = (ListView) findViewById(R.id.comment_list);
		headerView = LayoutInflater.from(this).inflate(R.layout.header_new_feed_info, null);
		avatar = (ImageView) headerView.findViewById(R.id.feed_avatar);
		avatar.setLayoutParams(new LinearLayout.LayoutParams(w / 8, w / 8));
		nickname = (TextView) headerView.findViewById(R.id.feed_nickname);
		time = (TextView) headerView.findViewById(R.id.feed_time);
		title = (TextView) headerView.findViewById(R.id.feed_title);
		content = (TextView) headerView.findViewById(R.id.feed_content);
		tagText = (TextView) headerView.findViewById(R.id.feed_tag);
		imagesLayout = (LinearLayout) headerView.findViewById(R.id.feed_images_layout);
		likeNumText = (TextView) headerView.findViewById(R.id.feed_like_num);
		commentNumText = (TextView) headerView.findViewById(R.id.feed_comment_num);
		emptyText = (TextView) headerView.findViewById(R.id.empty_comment_text);
		// Added as a non-selectable header before any adapter is set, and kept invisible until
		// setValue has real content to show.
		listView.addHeaderView(headerView, null, false);
		headerView.setVisibility(View.INVISIBLE);

		like_btn = (TextView) findViewById(R.id.like_btn);
		comment_btn = (TextView) findViewById(R.id.comment_btn);
		share_btn = (TextView) findViewById(R.id.share_btn);
		share_money_btn = (TextView) findViewById(R.id.share_money_btn);

		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImage.startAnimation(operatingAnim);
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		like_btn.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_money_btn.setOnClickListener(this);
		loadingFailLay.setOnClickListener(this);
		avatar.setOnClickListener(this);
		nickname.setOnClickListener(this);
		tagText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}

	/**
	 * 获取动态详情和评论
	 */
	private void httpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK) {
			// Reached on retry too, so any dialog still open is dismissed and the failure layout
			// is shown again.
			if (dlg != null) dlg.dismiss();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		} else {
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Signed parameters in name order: feed_id, order, time, uid, then the fixed suffix.
			String str = "feed/comments" + "feed_id=" + feed_id + "&order=" + "created_at" + "&time=" + times + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/feed/comments?uid=" + uid + "&sign=" + MD5.getMD5(str) + "&time=" + times + "&feed_id=" + feed_id + "&order=" + "created_at";
			stringRequest = new StringRequest(url, feedResponseListener, feedErrorListener);
			// An 8000 ms timeout, one retry and a backoff multiplier of 1.0 give at most two
			// attempts before feedErrorListener runs.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
			mQueue.add(stringRequest);
		}
	}

	Response.Listener<String> feedResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				if (error.equals("0")) {
					Feed f = AnalysisJsonUtil.analysisCommentFeed(response);
					// When parsing fails the failure layout is shown, and the previous feed and
					// comments stay unchanged.
					if (f == null) {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
						return;
					}
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.GONE);
					feed = f;
					// Clearing before addAll replaces the list instead of appending, so reloads do
					// not duplicate comments.
					comments.clear();
					comments.addAll(AnalysisJsonUtil.analysisCommentList(response));
					setValue();
					if (isFirstLoad) {
						isFirstLoad = false;
						if (isClickCommentBtn.equals("true")) {
							commentFeed();
						}
					}
				} else {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					ShowToast(jsonObject.getString("errorMessage"));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON leaves the loading layout visible, with no toast.
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener feedErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			if (dlg != null) dlg.dismiss();
			ShowToast("网络不给力!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 显示动态
	 */
	private void setValue() {
		headerView.setVisibility(View.VISIBLE);
		// "1" marks an anonymous post: the nickname is replaced and the default icon shown, and
		// onClick also refuses to open the author's profile.
		if (feed.getIs_anonymous().equals("1")) {
			nickname.setText("匿名");
			avatar.setImageResource(R.drawable.ic_launcher);
		} else {
			nickname.setText(feed.getNickname());
			try {
				// An OutOfMemoryError while loading is swallowed, which leaves the avatar empty.
				imageLoader.displayImage(feed.getAvatar(), avatar, options2);
			} catch (OutOfMemoryError e) {
			}
		}
		try {
			// If the time difference cannot be computed, the raw created_at string is shown
			// instead.
			time.setText(GbbHelpClass.dateDiff(feed.getCreated_at(), GbbHelpClass.getTime()) + "前");
		} catch (Exception e) {
			time.setText(feed.getCreated_at());
		}
		if (feed.getTitle().equals("")) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(FaceTextUtils.toSpannableString(getApplicationContext(), feed.getTitle()));
		}
		if (feed.getContent().equals("")) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(FaceTextUtils.toSpannableString(getApplicationContext(), feed.getContent()));
		}
		// Only the first tag is shown; the tag click handler opens that same tag.
		if (feed.getTags().size() > 0) {
			tagText.setVisibility(View.VISIBLE);
			tagText.setText("#" + ((Tag) feed.getTags().get(0)).getName() + "#");
		} else {
			tagText.setVisibility(View.GONE);
		}
		setImages();
		likeNumText.setText(feed.getLikeNum() + "人赞过");
		setButtons();
		adapter = new MyCommentAdapter(this, comments, feed);
		listView.setAdapter(adapter);
		commentNumText.setText("评论(" + feed.getCommentNum() + ")");
		// emptyText lives in the header, so it is the header that shows the no-comments state.
		emptyText.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 动态图片, 点击查看大图
	 */
	private void setImages() {
		imagesLayout.removeAllViews();
		if (feed.getImages().equals("")) {
			imagesLayout.setVisibility(View.GONE);
			return;
		}
		imagesLayout.setVisibility(View.VISIBLE);
		// Images come as one comma-separated string. Each view gets its own index, and a tap
		// passes the whole string plus that index, e.g. "a.jpg,b.jpg" with ID "1" for the second
		// image.
		String[] images = feed.getImages().split(",");
		for (int i = 0; i < images.length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 10);
			iv.setLayoutParams(lp);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final int index = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getApplicationContext(), ListPhotoActivity.class);
					in.putExtra("path", feed.getImages());
					in.putExtra("ID", index + "");
					startActivity(in);
					stackAnimation();
				}
			});
			try {
				imageLoader.displayImage(images[i], iv, options);
			} catch (OutOfMemoryError e) {
			}
			imagesLayout.addView(iv);
		}
	}

	private void setButtons() {
		// Both flags are strings; anything other than "true" shows the not-liked style.
		if (feed.getIsLikes().equals("true")) {
			like_btn.setTextColor(getResources().getColor(R.color.lan));
			like_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
		} else {
			like_btn.setTextColor(getResources().getColor(R.color.hui));
			like_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
		}
		// A count of "0" shows a label instead of the number, so the button is never just "0".
		if (feed.getLikeNum().equals("0")) {
			like_btn.setText("赞");
		} else {
			like_btn.setText(feed.getLikeNum());
		}
		if (feed.getCommentNum().equals("0")) {
			comment_btn.setText("评论");
		} else {
			comment_btn.setText(feed.getCommentNum());
		}
		// Only the exact string "0.00" counts as no bonus; any other value, "0" included, shows
		// the bonus share button.
		if (feed.getBonus().equals("0.00")) {
			share_btn.setVisibility(View.VISIBLE);
			share_money_btn.setVisibility(View.GONE);
		} else {
			// The shared background is only ever set, never reset, which matches the one-way
			// change made in setShareContent.
			if (feed.getShared().equals("true")) {
				share_money_btn.setBackgroundResource(R.drawable.share_ok_btn);
			}
			share_btn.setVisibility(View.GONE);
			share_money_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 喜欢/取消喜欢
	 */
	private void likeHttpRequest() {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			// The endpoint follows the current liked state, so each tap toggles it.
			if (feed.getIsLikes().equals("true")) {
				tou = "feed/unlike";
			} else {
				tou = "feed/like";
			}
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = tou + "feed_id=" + feed.getId() + "&time=" + times + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + times + "&feed_id=" + feed.getId();
			StringRequest request = new StringRequest(url, like_listener, errorListener);
			mQueue.add(request);
		} else {
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> like_listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jo = new JSONObject(response);
				String error = jo.getString("error");
				boolean liked;
				if (error.equals("0")) {
					// Success means the state became whatever the request asked for; a like also
					// triggers the point award.
					liked = tou.equals("feed/like");
					if (liked) {
						AddPointUtil.addPoint(NewFeedInfoActivity.this, "like", "1");
					}
				} else {
					String errorMessage = jo.getString("errorMessage");
					ShowToast(errorMessage);
					// This one server message is treated as proof the feed is already liked, so
					// local state is synced to liked. Any other error returns and leaves the feed
					// unchanged.
					if (errorMessage.equals("你已经喜欢过该动态了")) {
						liked = true;
					} else {
						return;
					}
				}
				// The count only changes when the liked state actually flips. For example, with
				// likeNum "3" and not liked, a successful like gives 4; the clamp keeps an unlike
				// from going below 0. A non-numeric count throws and is caught below.
				if (liked != feed.getIsLikes().equals("true")) {
					int like = Integer.parseInt(feed.getLikeNum()) + (liked ? 1 : -1);
					if (like < 0) {
						like = 0;
					}
					feed.setLikeNum(like + "");
				}
				feed.setIsLikes(liked ? "true" : "false");
				setButtons();
				likeNumText.setText(feed.getLikeNum() + "人赞过");
				// The "like" value in the bs extra lets receiving lists know the change was a
				// like.
				sendRefreshList("like");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			if (dlg != null) dlg.dismiss();
			ShowToast("网络不给力!");
		}
	};

	/**
	 * 通知列表页更新这条动态
	 */
	private void sendRefreshList(String bs) {
		for (String action : REFRESH_LIST_ACTIONS) {
			Intent in = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("TAGLISTFRAGMENTFEED", feed);
			in.putExtras(mBundle);
			in.putExtra("bs", bs);
			in.setAction(action);
			sendBroadcast(in);
		}
	}

	/**
	 * 删除自己的评论或回复，成功后广播 refresh_comment (这里和 CommentListActivity 共用)
	 */
	private void deleteCommentHttpRequest(String comment_id) {
		// Shares this activity's queue and error listener; the result comes back as a
		// refresh_comment broadcast handled by MyReceiver.
		deleteComment(this, mQueue, uid, comment_id, errorListener);
	}

	static void deleteComment(final BaseActivity a, RequestQueue queue, String uid, String comment_id,
			Response.ErrorListener errorListener) {
		if (NetUtil.getAPNType(a) != NetUtil.NO_NETWORK) {
			// The dialog is dismissed in the success listener; on failure it is up to the passed
			// error listener, which here is errorListener.
			a.showLoadingDialog(a);
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = "feed/delete-comment" + "comment_id=" + comment_id + "&time=" + times + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/feed/delete-comment?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + times + "&comment_id=" + comment_id;
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (a.dlg != null) a.dlg.dismiss();
					try {
						JSONObject jo = new JSONObject(response);
						if (jo.getString("error").equals("0")) {
							a.ShowToast("删除成功!");
							// Any registered receiver, including this screen's MyReceiver, reloads
							// comments on this broadcast.
							a.sendBroadcast(new Intent("refresh_comment"));
						} else {
							a.ShowToast(jo.getString("errorMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, errorListener));
		} else {
			a.ShowToast("请检查网络!");
		}
	}

	/**
	 * 评论这条动态
	 */
	private void commentFeed() {
		if (feed == null) {
			return;
		}
		// The title is used as the reply screen's title, or the content when the title is empty.
		String t = feed.getTitle().equals("") ? feed.getContent() : feed.getTitle();
		// An empty comment_id and hint mean a comment on the feed itself rather than a reply; the
		// feed author is passed as visible_uid.
		openReply("", "", t, feed.getUser_id());
	}

	/**
	 * 打开评论/回复输入页
	 */
	private void openReply(String comment_id, String hint, String t, String visible_uid) {
		// Uses feed_id from the intent, not feed.getId(), so it works before the feed has loaded.
		openReply(this, feed_id, uid, comment_id, hint, t, visible_uid);
	}

	static void openReply(Activity a, String feed_id, String uid, String comment_id, String hint, String t,
			String visible_uid) {
		Intent in = new Intent(a.getApplicationContext(), ReplyCommentActivity.class);
		in.putExtra("hint", hint);
		in.putExtra("title", t);
		in.putExtra("comment_id", comment_id);
		in.putExtra("feed_id", feed_id);
		in.putExtra("uid", uid);
		in.putExtra("visible_uid", visible_uid);
		a.startActivity(in);
		stackAnimation(a);
	}

	private void openUser(String user_id) {
		Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
		intent.putExtra("user_id", user_id);
		startActivity(intent);
		stackAnimation();
	}

	private void stackAnimation() {
		stackAnimation(this);
	}

	static void stackAnimation(Activity a) {
		ActivityAnimator animator = new ActivityAnimator();
		try {
			// Looked up by reflection; any failure only prints a stack trace, and the activity has
			// already been started.
			Method method = animator.getClass().getMethod("stackAnimation", Activity.class);
			method.invoke(animator, a);
		} catch (Exception e) {
			e.printStackTrace();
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
			// Without a network the spinner is shown for one second before the failure layout
			// comes back, so the tap still gives visible feedback.
			if (NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);
			} else {
				httpRequest();
			}
			break;
		case R.id.feed_avatar:
		case R.id.feed_nickname:
			if (feed != null && !feed.getIs_anonymous().equals("1")) {
				openUser(feed.getUser_id());
			}
			break;
		case R.id.feed_tag:
			if (feed != null && feed.getTags().size() > 0) {
				Intent intent = new Intent(getApplicationContext(), TagFeedListActivity.class);
				intent.putExtra("tag_id", ((Tag) feed.getTags().get(0)).getId());
				startActivity(intent);
				stackAnimation();
			}
			break;
		case R.id.like_btn:
			// The feed checks stop taps before the first load from acting on a null feed.
			if (feed != null) {
				likeHttpRequest();
			}
			break;
		case R.id.comment_btn:
			commentFeed();
			break;
		case R.id.share_btn:
			if (feed != null) {
				share();
			}
			break;
		case R.id.share_money_btn:
			if (feed != null) {
				setShareContent();
			}
			break;
		}
	}

	/**
	 * 分享动态, 并通知服务器分享数加1
	 */
	private void share() {
		// HTML tags are stripped so the share text is plain.
		String c = GbbHelpClass.delHTMLTag(feed.getContent());
		String t = shareTitle(c);
		String url = ShareUtil.httUrl + feed.getId();
		// The share sheet is opened, and the share-count request is sent straight away whether or
		// not the user finishes sharing.
		ShareUtil.addShare(this, t, c, url, getShareImage());
		// 分享接口
		try {
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String str = "feed/share" + "feed_id=" + feed.getId() + "&time=" + times + "&uid=" + uid + SIGN_SECRET;
			String mUrl = AnalysisJsonUtil.httpUrl + "/feed/share?uid=" + uid + "&sign=" + MD5.getMD5(str) + "&time=" + times + "&feed_id=" + feed.getId();
			StringRequest request = new StringRequest(mUrl, new MyShareAddNum(), new MyShareAddNumError());
			mQueue.add(request);
		} catch (Exception e) {
		}
	}

	/** 分享标题: 动态标题, 没有标题时取内容前 25 字 */
	private String shareTitle(String c) {
		if (!feed.getTitle().equals("")) {
			return feed.getTitle() + ShareUtil.mTitle;
		}
		// With no title, content longer than 25 characters is cut, e.g. 30 characters become the
		// first 25 plus "..." and then ShareUtil.mTitle.
		return (c.length() > 25 ? c.substring(0, 25) + "..." : c) + ShareUtil.mTitle;
	}

	private UMImage getShareImage() {
		if (!feed.getImages().equals("")) {
			String images[] = feed.getImages().split(",");
			// Only the first image is used as the share thumbnail; with no images the app icon is
			// used.
			return new UMImage(getApplicationContext(), images[0]);
		}
		return new UMImage(getApplicationContext(), R.drawable.ic_launcher);
	}

	/**
	 * 有奖励的动态: 未分享过时走微信分享领奖励
	 */
	private void setShareContent() {
		String c = GbbHelpClass.delHTMLTag(feed.getContent());
		if (feed.getTags().size() > 0) {
			// The tag is put in front only when its name is not already in the content, e.g.
			// content "hi" with tag "X" becomes "#X#hi".
			if (c.indexOf(((Tag) feed.getTags().get(0)).getName()) == -1) {
				c = "#" + ((Tag) feed.getTags().get(0)).getName() + "#" + c;
			}
		}
		String t = shareTitle(c);
		String url = ShareUtil.httUrl + feed.getId();
		UMImage mUMImgBitmap = getShareImage();
		// A feed with no bonus, or one already shared, takes the plain share path; only an
		// unclaimed bonus goes through addWeiXinShare2 and its callback.
		if (feed.getBonus().equals("0.00") || feed.getShared().equals("true")) {
			ShareUtil.addShare(this, t, c, url, mUMImgBitmap);
		} else {
			ShareUtil.addWeiXinShare2(this, t, c, url, mUMImgBitmap, feed, uid, feed.getBonus(), new ShareOkInterface() {

				@Override
				public void complete() {
					Toast.makeText(getApplicationContext(), "获得" + feed.getBonus() + "元", Toast.LENGTH_LONG).show();
					// Marking the feed shared makes the next tap take the plain share branch
					// above, and the broadcast passes the new state to the lists.
					feed.setShared("true");
					share_money_btn.setBackgroundResource(R.drawable.share_ok_btn);
					sendRefreshList("share_money");
				}
			});
		}
	}

	/**
	 * 评论列表的点击: 回复(comment_fb)、删除(delete_comment), 以及评论发布后的刷新(refresh_comment)
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh_comment".equals(action)) {
				// Reloads even when this screen is not in front, so a detail screen lower in the
				// stack also refreshes after a comment changes.
				httpRequest();
			} else if ("comment_fb".equals(action)) {
				if (!isFront) {
					return;
				}
				String friendName = intent.getStringExtra("friendName");
				// An "isok" extra of "true" opens the reply box with no hint; otherwise the hint
				// names the person being replied to.
				String hint = "true".equals(intent.getStringExtra("isok")) ? "" : "回复" + friendName + ":";
				openReply(intent.getStringExtra("comment_id"), hint, intent.getStringExtra("title"), intent.getStringExtra("visible_uid"));
			} else if ("delete_comment".equals(action)) {
				if (!isFront) {
					return;
				}
				deleteCommentHttpRequest(intent.getStringExtra("comment_id"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Cancels the pending detail load, if any, so its listener does not run after this screen
		// is gone.
		mQueue.cancelAll(stringRequest);
		// Clears the shared statics only if they still belong to this screen, so a newer detail
		// screen's views stay in place.
		if (addPointLayout == findViewById(R.id.add_point_layout)) {
			addPointLayout = null;
			addPointText = null;
		}
	}
}
