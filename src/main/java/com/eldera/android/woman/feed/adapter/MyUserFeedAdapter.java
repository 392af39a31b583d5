/*
 * Keeps feed rows in step with like and comment changes and wires each row's buttons. Each update
 * method writes the new Feed into the list, then restyles the matching row only if it is visible.
 * convert disables the avatar and nickname, makes the like button broadcast action like_userinfo
 * with the feed id and a like or unlike path, and makes the more button open
 * GbbHelpClass.showMoreDialog tagged userinfo_gz, passing the user id read once at construction.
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

/**
 *         个人信息动态Adapter
 * 
 */

@SuppressLint("NewApi")
public class MyUserFeedAdapter extends MyBaseAdapter {

	private Activity context = null;
	private ArrayList<Feed> feeds = null;
	// 记录点赞时候的listview
	private String listview_name;
	private String uid = "";

	public MyUserFeedAdapter(Activity context, ArrayList<Feed> feeds, ArrayList<Banner> banners, String listview_name) {
		super(context, feeds, banners, true);
		this.context = context;
		this.listview_name = listview_name;
		this.feeds = feeds;

		// A stored user must exist, because getId() is called on findByAll()'s result immediately.
		uid = new UserDAO(context).findByAll().getId();
	}

	// 点赞
	@Override
	public void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// 最新的数据载入到adapter显示
		if (itemIndex - visiblePosition >= 0) {
			// 这里注意数据要存放在adpter适配器中
			feeds.set(itemIndex, feed);

			// The child index is itemIndex minus the first visible position: 6 minus 3 gives child
			// 3. A row below the visible range makes getChildAt return null, so only the list
			// entry is replaced.
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.likeBtn = (Button) view.findViewById(R.id.like_btn);
					// Only the string "true" counts as liked; other values get the unliked color
					// and icon.
					if (feed.getIsLikes().equals("true")) {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.lan));// 改变颜色
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
					} else {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.hui));// 改变颜色
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
					}

					try {
						// "0" shows the placeholder label, and "20" is shown as 20. A null count
						// throws in equals, and the catch sets the placeholder.
						if (feed.getLikeNum().equals("0")) {
							holder.likeBtn.setText("赞");
						} else {
							holder.likeBtn.setText(feed.getLikeNum());

						}

					} catch (Exception e) {
						holder.likeBtn.setText("赞");
					}

				}
			}
		}

	}

	// 评论
	@Override
	public void updateCommentNum(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// 最新的数据载入到adapter显示
		if (itemIndex - visiblePosition >= 0) {
			// 这里注意数据要存放在adpter适配器中
			feeds.set(itemIndex, feed);
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.commentBtn = (Button) view.findViewById(R.id.comment_btn);
					try {
						// The same zero and null rule as the like count, ending on the padded
						// comment label.
						if (feed.getCommentNum().equals("0")) {
							holder.commentBtn.setText("  评论  ");
						} else {
							holder.commentBtn.setText(feed.getCommentNum());

						}

					} catch (Exception e) {
						holder.commentBtn.setText("  评论  ");
					}

				}
			}
		}
	}

	@Override
	public void convert(final ViewHolder viewHolder, final Feed feed) {

		// 个人页中头像和昵称不可点击
		viewHolder.avatar.setEnabled(false);
		viewHolder.nickname.setEnabled(false);



		viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测网络情况
				// -1 is taken as no connection. The tap is then dropped with no message.
				if (NetUtil.getAPNType(context) != NetUtil.NO_NETWORK) {
					Intent myintent = new Intent();
					myintent.putExtra("feed_id", feed.getId());
					myintent.putExtra("listview_name", listview_name);
					// The state at tap time picks tou: feed/unlike when already liked, feed/like
					// otherwise.
					if (feed.getIsLikes().equals("true")) {
						myintent.putExtra("tou", "feed/unlike");
					} else {
						myintent.putExtra("tou", "feed/like");
					}
					// Receivers of like_userinfo get feed_id, listview_name and tou. Nothing is
					// redrawn here, since the row changes only when updateLike is called.
					myintent.setAction("like_userinfo");
					context.sendBroadcast(myintent);
				}
			}
		});

		viewHolder.more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GbbHelpClass.showMoreDialog(viewHolder.more_btn, context, feed, uid, listview_name, "userinfo_gz");
			}
		});
	}

}
