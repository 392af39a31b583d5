/*
 * Feed adapter that builds on MyBaseAdapter with post times shown. It keeps its own references to
 * the activity and to the same feeds list as the base class. The row-refresh hooks use them to
 * replace a feed and redraw only the like or comment button of a visible row. convert wires the
 * like button to a broadcast and the more button to a shared dialog.
 */
package com.eldera.android.woman.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyGzFeedAdapter extends MyBaseAdapter {
	/** 上下文对象 */
	private Activity context = null;
	/** 当前列表数据源 */
	private ArrayList<Feed> feeds = null;
	/** 哪个界面用到 */
	private String listview_name;
	private String uid = "";

	/**
	 * listview_name is sent with the like broadcast and passed to the more dialog.
	 */
	public MyGzFeedAdapter(Activity context, ArrayList<Feed> feeds, ArrayList<Banner> banners, String listview_name) {
		super(context, feeds, banners, true);
		this.context = context;
		this.listview_name = listview_name;
		// Same list object the base class holds, so a set here changes what the base getView
		// reads.
		this.feeds = feeds;
		
		
		uid = new UserDAO(context).findByAll().getId();
	}

	@Override
	public void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// The on-screen child index is itemIndex minus the first visible position: with 5 first
		// visible and item 7, child 2 is redrawn. A negative difference skips even the list
		// update, and getChildAt returns null for an index past the last visible child.
		if (itemIndex - visiblePosition >= 0) {
			feeds.set(itemIndex, feed);
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			if (view != null) {
				MyBaseAdapter.ViewHolder viewHolder = (MyBaseAdapter.ViewHolder) view.getTag();
				if (viewHolder != null) {
					// The button is looked up again from the row view rather than taken from the
					// holder's cached field.
					viewHolder.likeBtn = (Button) view.findViewById(R.id.like_btn);
					if (feed.getIsLikes().equals("true")) {
						viewHolder.likeBtn.setTextColor(context.getResources().getColor(R.color.lan));
						viewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
					} else {
						viewHolder.likeBtn.setTextColor(context.getResources().getColor(R.color.hui));
						viewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
					}
					try {
						if (feed.getLikeNum().equals("0")) {
							viewHolder.likeBtn.setText("赞");
						} else {
							viewHolder.likeBtn.setText(feed.getLikeNum());
						}
					} catch (Exception e) {
						// A null like count falls back to the "赞" label.
						viewHolder.likeBtn.setText("赞");
					}
				}
			}
		}
	}

	@Override
	public void updateCommentNum(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		if (itemIndex - visiblePosition >= 0) {
			feeds.set(itemIndex, feed);
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			if (view != null) {
				MyBaseAdapter.ViewHolder viewHolder = (MyBaseAdapter.ViewHolder) view.getTag();
				if (viewHolder != null) {
					viewHolder.commentBtn = (Button) view.findViewById(R.id.comment_btn);
					try {
						if (feed.getCommentNum().equals("0")) {
							viewHolder.commentBtn.setText("  评论  ");
						} else {
							viewHolder.commentBtn.setText(feed.getCommentNum());
						}
					} catch (Exception e) {
						viewHolder.commentBtn.setText("  评论  ");
					}
				}
			}
		}
	}

	@Override
	public void convert(final MyBaseAdapter.ViewHolder viewHolder, final Feed feed) {
		
		viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts only when a network is reported; otherwise the tap does nothing. The "like"
				// broadcast carries the feed id, the list name and "feed/unlike" if the post is
				// already liked, else "feed/like".
				if (NetUtil.getAPNType(context) != NetUtil.NO_NETWORK) {
					Intent intent = new Intent();
					intent.putExtra("feed_id", feed.getId());
					intent.putExtra("listview_name", listview_name);
					if (feed.getIsLikes().equals("true")) {
						intent.putExtra("tou", "feed/unlike");
					} else {
						intent.putExtra("tou", "feed/like");
					}
					intent.setAction("like");
					context.sendBroadcast(intent);
				}
			}
		});
		
		viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the local user id, the list name and the fixed text "follow" to the
				// shared dialog.
				GbbHelpClass.showMoreDialog(viewHolder.more_btn, context, feed, uid, listview_name, "follow");
			}
		});
	

	}


}
