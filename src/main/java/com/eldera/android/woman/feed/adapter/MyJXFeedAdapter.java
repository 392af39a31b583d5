/*
 * Binds rows for a list whose base adapter is built with isShowTime false, and turns like and
 * follow taps into broadcasts on the plain actions "like" and "follow". The stored user's id is
 * read once at construction and passed to GbbHelpClass.showMoreDialog. updateLike and
 * updateCommentNum store a changed Feed in the list and redraw only the matching row if it is
 * currently on screen.
 */
package com.eldera.android.woman.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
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
public class MyJXFeedAdapter extends MyBaseAdapter {
	private Activity context = null;
	private ArrayList<Feed> feeds = null;
	private String uid = "";
	private String listview_name;
	
	public MyJXFeedAdapter(Activity context, ArrayList<Feed> feeds, ArrayList<Banner> banners, final String listview_name) {
		// The base adapter always receives isShowTime false here, and this class has no setter to
		// change it.
		super(context, feeds, banners, false);
		this.context = context;
		this.listview_name = listview_name;
		this.feeds = feeds;
		// findByAll must return a record; the id is read once for the adapter's lifetime.
		this.uid = new UserDAO(context).findByAll().getId();
	}

	@Override
	public void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// The child index is itemIndex minus the first visible position, e.g. 9 - 4 = 5. A
		// negative result means the row is above the screen, and nothing is updated.
		if(itemIndex - visiblePosition >= 0) {
	    	feeds.set(itemIndex, feed);
	    	View view = mListView.getChildAt(itemIndex - visiblePosition);
	    	// A null child means the row is below the screen, so only the stored Feed changes.
	    	if(view != null) {
	    		final ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null) {
					holder.likeBtn = (Button)view.findViewById(R.id.like_btn);
					if(feed.getIsLikes().equals("true")) {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.lan));
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
					} else {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.hui));
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
					}
					// A like count of "0", or any failure reading it, shows the plain like label.
					try {
						if(feed.getLikeNum().equals("0")) {
							holder.likeBtn.setText("赞");
						} else {
							holder.likeBtn.setText(feed.getLikeNum());
						}
					} catch(Exception e) {
						holder.likeBtn.setText("赞");
					}
				}
	    	}
	    }
	}

	@Override
	public void updateCommentNum(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// Same child-index rule as updateLike; only the comment button text is refreshed.
		if(itemIndex - visiblePosition >= 0) {
	    	feeds.set(itemIndex, feed);
	    	View view = mListView.getChildAt(itemIndex - visiblePosition);
	    	if(view != null) {
	    		final ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null) {
					holder.commentBtn = (Button)view.findViewById(R.id.comment_btn);
					try {
						if(feed.getCommentNum().equals("0")) {
							holder.commentBtn.setText("  评论  ");
						} else {
							holder.commentBtn.setText(feed.getCommentNum());
						}
					} catch(Exception e) {
						holder.commentBtn.setText("  评论  ");
					}
				}
	    	}
	    }
	}

	@Override
	public void convert(final ViewHolder viewHolder, final Feed feed) {
		// convert here wires only the like and more buttons, each reading the Feed captured at
		// bind time.
		viewHolder.likeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network the tap is ignored. Otherwise isLikes "true" selects the unlike
				// path, and the request goes out on the shared "like" action.
				if(NetUtil.getAPNType(context) != NetUtil.NO_NETWORK) {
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
		
		viewHolder.more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the plain "follow" action, so the popup's follow broadcast is not tied to
				// a tag.
				GbbHelpClass.showMoreDialog(viewHolder.more_btn, context, feed, uid, listview_name, "follow");
			}
		});
	}
}
