/*
 * Binds each feed in a shared list to a row with a first-image thumbnail, title, bonus amount, and
 * like, comment and share buttons, and wires those buttons per row. The feeds list is held by
 * reference, so the share-reward callback and updateLike both change the caller's list in place
 * before repainting. A like tap only broadcasts a request with action "like_sharemoney"; the row
 * changes when updateLike is later called with the new feed. The user id is read once at
 * construction and passed along with bonus shares.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.feed.adapter.MyBaseAdapter2;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.ShareOkInterface;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 分享赚钱adapter
 */
@SuppressLint("NewApi")
public class MyShareMoneyAdapter extends MyBaseAdapter2 {
	private ArrayList<Feed> feeds = null;
	private int itemSize = 0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private Activity context = null;
	private String uid = "";

	public MyShareMoneyAdapter(Activity context,
			ArrayList<Feed> feeds) {
		this.context = context;
		this.feeds = feeds;
		// Thumbnail side is GbbHelpClass.getWidth divided by 5 with integer division, e.g. 1080
		// gives 216 px, fixed for the adapter's life.
		this.itemSize = (GbbHelpClass.getWidth(context) / 5);
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
		this.uid = new UserDAO(context).findByAll().getId();
	}

	@Override
	public int getCount() {
		return this.feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners below are set again on every bind and capture this final feed, so a recycled
		// row acts on the feed now shown in it.
		final Feed feed = this.feeds.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_share_money, null);
			holder = new ViewHolder();
			// Size and 40 px margins are applied only when a row is inflated; recycled rows keep
			// them, which holds because itemSize never changes.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					this.itemSize, this.itemSize);
			layoutParams.setMargins(40, 40, 40, 40);
			holder.image = ((ImageView) view.findViewById(R.id.image));
			holder.image.setLayoutParams(layoutParams);
			holder.title = ((TextView) view.findViewById(R.id.title));
			holder.money = ((TextView) view.findViewById(R.id.money));
			holder.share_btn = ((TextView) view.findViewById(R.id.share_btn));
			holder.comment_btn = ((Button) view.findViewById(R.id.comment_btn));
			holder.like_btn = ((Button) view.findViewById(R.id.like_btn));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(feed.getTitle());
		holder.money.setText(" +" + feed.getBonus());
		holder.comment_btn.setText(feed.getCommentNum());
		holder.like_btn.setText(feed.getLikeNum());

		// Liked state is a string; only exactly "true" gets the blue highlighted icon, any other
		// value the grey one.
		if (feed.getIsLikes().equals("true")) {
			holder.like_btn.setTextColor(context.getResources().getColor(
					R.color.lan));
			holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ding_icon2, 0, 0, 0);
		} else {
			holder.like_btn.setTextColor(context.getResources().getColor(
					R.color.hui));
			holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ding_icon, 0, 0, 0);
		}
		// A count of exactly "0" shows the padded comment label in place of the number.
		if (feed.getCommentNum().equals("0")) {
			holder.comment_btn.setText("  评论  ");
		} else {
			holder.comment_btn.setText(feed.getCommentNum());
		}

		// Only exactly "false" shows the active share button with a blue bonus; any other value
		// shows the done style in grey.
		if (feed.getShared().equals("false")) {
			holder.share_btn.setBackgroundResource(R.drawable.share_money_share_btn_sty);
			holder.money.setTextColor(context.getResources().getColor(
					R.color.lan));
		} else {
			holder.share_btn.setBackgroundResource(R.drawable.share_ok_btn);
			holder.money.setTextColor(context.getResources().getColor(
					R.color.hui));
		}

		// Only the first comma-separated URL is shown. An empty images string cancels the row's
		// pending load and shows the empty-URI placeholder.
		if (!feed.getImages().equals("")) {
			this.imageLoader.displayImage(feed.getImages().split(",")[0], holder.image, this.options);
		} else {
			this.imageLoader.displayImage(null, holder.image, this.options);
		}
		holder.share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Splitting an empty images string yields one empty element, so imageUrl is then
				// empty rather than an index error.
				String imageUrl = feed.getImages().split(",")[0];
				String content = feed.getContent();
				String title;
				// With no title the content stands in: e.g. 30 characters of content become its
				// first 25, then "...", then ShareUtil.mTitle; 25 or fewer are used whole.
				if (feed.getTitle().equals("")) {
					if (content.length() > 25) {
						title = content.substring(0, 25) + "..." + ShareUtil.mTitle;
					} else {
						title = content + ShareUtil.mTitle;
					}
				} else {
					title = feed.getTitle() + ShareUtil.mTitle;
				}
				String url = ShareUtil.httUrl + feed.getId();
				UMImage mUMImgBitmap = new UMImage(context,imageUrl);
				// Bonus must equal "0.00" exactly to count as no reward; such feeds and feeds
				// already shared get a plain share with no callback, the rest go through the bonus
				// share that reports completion.
				if (feed.getBonus().equals("0.00")
						|| feed.getShared().equals("true")) {
					ShareUtil.addShare(context, title, content, url,
							mUMImgBitmap);
				} else {
					ShareUtil.addWeiXinShare2(context, title, content, url,
							mUMImgBitmap, feed, uid, feed.getBonus(),
							new ShareOkInterface() {
								@Override
								public void complete() {
									try {
										// Reads the feed at position anew, marks it shared and
										// repaints, so the row turns grey and a later tap takes
										// the plain share path.
										Feed eFeed = feeds.get(position);
										Toast.makeText(
												context,
												"获得" + eFeed.getBonus() + "元",
												Toast.LENGTH_LONG).show();
										eFeed.setShared("true");
										feeds.set(position, eFeed);
										notifyDataSetChanged();
									} catch (Exception e) {
									}
								}
							});
				}
			}
		});
		holder.like_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a network the tap does nothing; otherwise the broadcast asks for unlike
				// when the feed is liked and like when not, leaving the list untouched.
				if (NetUtil.getAPNType(context) != NetUtil.NO_NETWORK) {
					Intent intent = new Intent();
					intent.putExtra("feed_id", feed.getId());
					if (feed.getIsLikes().equals("true")) {
						intent.putExtra("tou", "feed/unlike");
					} else {
						intent.putExtra("tou", "feed/like");
					}
					intent.setAction("like_sharemoney");
					context.sendBroadcast(intent);
				}
			}
		});
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the feed detail flagged as reached from the comment button; the transition
				// then runs stackAnimation looked up by name, and a failed lookup only prints a
				// trace since the activity has already started.
				Intent intent = new Intent(context, NewFeedInfoActivity.class);
				intent.putExtra("feed_id", feed.getId());
				intent.putExtra("isClickCommentBtn", "true");
				context.startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, context);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	@Override
	public void updateLike(final ListView mListView,final int mCurrentFirstVisibleItem, final int position, Feed feed) {
		// The child index is position minus first visible, e.g. position 7 with first visible 5
		// gives child 2. A negative result skips everything, list included; a row below the screen
		// updates the list but gets a null child, so it is styled on its next bind.
		if (position - mCurrentFirstVisibleItem >= 0) {
			this.feeds.set(position, feed);
			final View view = mListView.getChildAt(position - mCurrentFirstVisibleItem);
			if (view != null) {
				final ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.like_btn = (Button) view.findViewById(R.id.like_btn);
					if (feed.getIsLikes().equals("true")) {
						holder.like_btn.setTextColor(context.getResources().getColor(R.color.lan));
						holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
					} else {
						holder.like_btn.setTextColor(context.getResources().getColor(R.color.hui));
						holder.like_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
					}
					try {
						// A zero count shows the like label instead of a number, and any exception
						// reading the count falls back to that label.
						if (feed.getLikeNum().equals("0")) {
							holder.like_btn.setText("赞");
						} else {
							holder.like_btn.setText(feed.getLikeNum());
						}
					} catch (Exception e) {
						holder.like_btn.setText("赞");
					}
				}
			}
		}
	}

	public void setShreBtn() {
	}

	/**
	 * Holds a row's views, stored as the row's tag so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		ImageView image;
		TextView title;
		TextView money;
		TextView share_btn;
		Button comment_btn;
		Button like_btn;
	}
}
