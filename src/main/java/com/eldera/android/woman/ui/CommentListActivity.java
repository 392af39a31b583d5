/*
 * Shows one comment with its replies and lets the user reply to them or delete them. onCreate
 * seeds the list with the comment passed in, registers for three app broadcasts, and fetches the
 * full thread. The response replaces the list, and its first item becomes the comment the reply
 * button answers. Replying and deleting are delegated to NewFeedInfoActivity, and isFront, kept by
 * onResume and onPause, decides whether the reply and delete broadcasts are acted on.
 */
package com.eldera.android.woman.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.adapter.MyComment2Adapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.model.Feed;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论及其全部回复
 */
public class CommentListActivity extends BaseActivity {

	/**
	 * Appended to the signed string before hashing and never placed in the URL.
	 */
	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private ListView listView;
	private TextView title;
	private MyComment2Adapter adapter;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private Comment comment;
	private Feed feed;
	private MyReceiver receiver;
	private String comment_id = "";
	private String feed_id = "";
	private String uid = "";
	/**
	 * The caller sets this to "true" to open the reply input as soon as the page starts.
	 */
	private String isshow = "false";
	private String titleString = "";
	/**
	 * True only between onResume and onPause.
	 */
	private boolean isFront = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		comment = (Comment) getIntent().getSerializableExtra("COMMENT");
		feed = (Feed) getIntent().getSerializableExtra("COMMENTFEED");
		comment_id = getIntent().getStringExtra("comment_id");
		if (getIntent().getStringExtra("isshow") != null) {
			isshow = getIntent().getStringExtra("isshow");
		}
		if (getIntent().getStringExtra("title") != null) {
			titleString = getIntent().getStringExtra("title");
		}
		if (feed != null) {
			feed_id = feed.getId();
		}
		if (comment != null) {
			// Showing the passed comment first means the list is not empty while the request is in
			// flight.
			comments.add(comment);
		}
		// The logged-in user's id, sent as uid and signed in every request.
		uid = new UserDAO(this).findByAll().getId();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_fb2");
		filter.addAction("delete_comment");
		filter.addAction("refresh_comment");
		// On Android 13 and above the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		init();
		httpRequest();
		// 从"回复"按钮进入时直接打开回复输入
		if (isshow.equals("true") && comment != null) {
			openReply("", comment.getContent(), comment.getUser_id());
		}
	}

	@Override
	public void initLayout() {
		title = (TextView) findViewById(R.id.comment_list_title);
		title.setText(titleString);
		listView = (ListView) findViewById(R.id.comment_reply_list);
		adapter = new MyComment2Adapter(this, comments, comment_id);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.reply_comment_btn).setOnClickListener(this);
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
	 * 获取这条评论的全部回复
	 */
	private void httpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK) {
			ShowToast("请检查网络!");
		} else {
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The sign input is the path without its slash, then the query parameters in
			// alphabetical order, then the secret, all hashed with MD5. The URL carries the same
			// values in another order plus the hash, so a new parameter must be added to both.
			String str = "feed/comments" + "comment_id=" + comment_id + "&feed_id=" + feed_id + "&order=" + "created_at" + "&time=" + times + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/feed/comments?uid=" + uid + "&sign=" + MD5.getMD5(str) + "&time=" + times + "&feed_id=" + feed_id + "&comment_id=" + comment_id + "&order=" + "created_at";
			stringRequest = new StringRequest(url, responseListener, errorListener);
			// An 8-second timeout with one retry; the multiplier of 1.0 keeps the retry's timeout
			// at 8 seconds as well.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
			mQueue.add(stringRequest);
		}
	}

	Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// An error of "0" means success, and any other code shows the server's
				// errorMessage. Malformed JSON is only logged.
				if (jsonObject.getString("error").equals("0")) {
					ArrayList<Comment> list = AnalysisJsonUtil.analysisCommentList(response);
					comments.clear();
					comments.addAll(list);
					// An empty reply list clears the page but keeps the previous comment for the
					// reply button.
					if (list.size() > 0) {
						comment = list.get(0);
					}
					adapter.notifyDataSetChanged();
				} else {
					ShowToast(jsonObject.getString("errorMessage"));
				}
			} catch (JSONException e) {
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

	private void deleteCommentHttpRequest(String id) {
		NewFeedInfoActivity.deleteComment(this, mQueue, uid, id, errorListener);
	}

	/**
	 * 打开回复输入页, 回复发在这条评论下
	 */
	private void openReply(String hint, String t, String visible_uid) {
		NewFeedInfoActivity.openReply(this, feed_id, uid, comment_id, hint, t, visible_uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.reply_comment_btn:
			if (comment != null) {
				openReply("", comment.getContent(), comment.getUser_id());
			}
			break;
		}
	}

	/**
	 * 回复(comment_fb2)、删除(delete_comment), 以及回复发布后的刷新(refresh_comment)
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh is handled even in the background, so the thread is current when the page
			// comes back.
			if ("refresh_comment".equals(action)) {
				httpRequest();
			} else if ("comment_fb2".equals(action)) {
				// Only the foreground instance reacts, so an instance lower in the back stack does
				// not also open a reply or send a delete.
				if (!isFront) {
					return;
				}
				String friendName = intent.getStringExtra("friendName");
				// When isok is "true" the input gets no prefix; otherwise it starts with a
				// reply-to prefix naming friendName.
				String hint = "true".equals(intent.getStringExtra("isok")) ? "" : "回复" + friendName + ":";
				openReply(hint, intent.getStringExtra("title"), intent.getStringExtra("visible_uid"));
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
		// Matches the registration in onCreate, and the pending list request is cancelled along
		// with it.
		unregisterReceiver(receiver);
		mQueue.cancelAll(stringRequest);
	}
}
