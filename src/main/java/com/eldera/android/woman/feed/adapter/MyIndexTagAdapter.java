/*
 * Binds feed rows for a single tag's list and turns taps into broadcasts or screen launches. The
 * adapter holds the feed list, the stored user's id read once at construction, the list name and
 * the tag id. convert trims each row's content and links every #tag# to a tag list screen through
 * MyURLSpan2. Like, follow and delete taps do no network work here: they send broadcasts carrying
 * feed_id and listview_name, and updateLike and updateCommentNum later take a changed Feed and
 * patch the visible row in place. Opening the detail, report or tag screens runs
 * ActivityAnimator's stackAnimation by reflection after startActivity.
 */
package com.eldera.android.woman.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.ReportActivity;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagJPFeedListActivity;

import java.util.ArrayList;

/**
 * Adapter for one tag's feed list. Like, follow and delete broadcasts carry tag_id in their action
 * names, e.g. "like_tag_" + tag_id and "delete_feed_tag_" + tag_id.
 */
@SuppressLint("NewApi")
public class MyIndexTagAdapter extends MyBaseAdapter {
	private Activity context = null;
	private ArrayList<Feed> feeds = null;
	/**
	 * Id of the stored user; showMoreDialog compares it with the feed's author to choose between
	 * delete and follow plus report.
	 */
	private String uid = "";
	private String listview_name, tag_id;
	/**
	 * Kept apart from the value given to the base constructor; setRefresh changes only this copy.
	 */
	private boolean isShowTime = false;
	
	public MyIndexTagAdapter(Activity context, ArrayList<Feed> feeds, ArrayList<Banner> banners, final String listview_name, String tag_id, boolean isShowTime) {
		super(context, feeds, banners, isShowTime);
		this.context = context;
		this.feeds = feeds;
		this.listview_name = listview_name;
		// findByAll must return a record, since its id is read without a null check; the id is
		// fetched once, so this adapter does not see a later change of user.
		this.uid = new UserDAO(context).findByAll().getId();
		this.tag_id = tag_id;
		this.isShowTime = isShowTime;
	}

	/**
	 * 是否显示时间
	 * @param isShowTime
	 */
	public void setRefresh(boolean isShowTime) {
		// Stores the flag and asks the list to rebind its visible rows through
		// notifyDataSetChanged.
		this.isShowTime = isShowTime;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 更新喜欢的数量和状态
	 * @param mListView
	 * @param visiblePosition
	 * @param itemIndex
	 * @param feed
	 */
	@Override
	public void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
		// itemIndex - visiblePosition is the row's index among the ListView's current children,
		// e.g. item 12 with first visible 10 gives child 2. A negative value means the row is
		// scrolled above the screen, and then neither the list nor the view is touched.
		if(itemIndex - visiblePosition >= 0) {
	    	// Replacing the stored Feed makes later rebinds of this row show the new like state.
	    	feeds.set(itemIndex, feed);
	    	View view = mListView.getChildAt(itemIndex - visiblePosition);
	    	// getChildAt returns null when the index is past the last visible child, so rows below
	    	// the screen get only the list update.
	    	if(view != null) {
	    		final ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null) {
					// The button is looked up again on the row view instead of relying on the
					// holder's existing reference.
					holder.likeBtn = (Button)view.findViewById(R.id.like_btn);
					if(feed.getIsLikes().equals("true")) {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.lan));
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
					} else {
						holder.likeBtn.setTextColor(context.getResources().getColor(R.color.hui));
						holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
					}
					// A like count of "0", or any failure reading it such as a null count, shows
					// the plain like label instead of a number.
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
	
	/**
	 * 更新评论的数量
	 * @param mListView
	 * @param visiblePosition
	 * @param itemIndex
	 * @param feed
	 */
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
					// A count of "0", or a failing read, shows the padded comment label.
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
		if(feed == null) return; // banner row
		// Content is shown only when non-empty. Without images up to 100 characters and 6 lines
		// are kept; with images, 50 characters and 3 lines. A 120-character text with no image
		// becomes its first 100 characters plus "...".
		if(!feed.getContent().equals("")) {
			viewHolder.content.setVisibility(View.VISIBLE);
			try{
				viewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
				String content = feed.getContent();
				if(feed.getImages().equals("")) {
					if(content.length() > 100) {
						content = content.substring(0, 100) + "...";
					}
					viewHolder.content.setMaxLines(6);
					setContent(content, feed, viewHolder.content);
				} else {
					if(content.length() > 50) {
						content = content.substring(0, 50) + "...";
					}
					viewHolder.content.setMaxLines(3);
					setContent(content, feed, viewHolder.content);
				}
			}catch(Exception e){
				// Any failure while building the spans, for example a #tag# that indexOf cannot
				// find after trimming, shows the full untrimmed content with no links.
				viewHolder.content.setText(feed.getContent());
			}
		} else {
			viewHolder.content.setVisibility(View.GONE);
		}
		
		// Title and content taps both open the detail screen with isClickCommentBtn set to
		// "false".
		viewHolder.title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	openFeedInfo(feed.getId(), "false");
            }
		});
		
		viewHolder.content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	openFeedInfo(feed.getId(), "false");
            }
		});
		
		viewHolder.likeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network the tap does nothing. Otherwise the request path is chosen from
				// the current like state and handed to whatever listens on the tag-specific
				// action; this adapter changes no row state until updateLike is called.
				if(NetUtil.getAPNType(context) != NetUtil.NO_NETWORK) {
					Intent intent = new Intent();
					intent.putExtra("feed_id", feed.getId());
					intent.putExtra("listview_name", listview_name);
					if (feed.getIsLikes().equals("true")) {
						intent.putExtra("tou", "feed/unlike");
					} else {
						intent.putExtra("tou", "feed/like");
					}
					intent.setAction("like_tag_" + tag_id);
					context.sendBroadcast(intent);
				}
			}
		});
		
		viewHolder.more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow action name includes tag_id, so the popup's follow broadcast is
				// addressed to this tag's list only.
				MyIndexTagAdapter.showMoreDialog(viewHolder.more_btn, context, feed, uid, listview_name, "follow_tag_" + tag_id, tag_id);
			}
		});
	}
	
	/**
	 * Shows a popup menu under menu_btn for one feed: the user's own feed gets only delete, anyone
	 * else's gets follow or unfollow plus report. Follow sends gzBroadcast, delete sends the
	 * tag-specific delete action, and each item dismisses the popup before acting.
	 */
	public static void showMoreDialog(final ImageButton menu_btn, final Activity mActivity, final Feed feed, final String uid, final String listview_name, final String gzBroadcast, final String tag_id) {
		final int width = GbbHelpClass.getWidth(mActivity);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        View menu_view = layoutInflater.inflate(R.layout.view_feed_list, null);
        // The popup is one third of the screen width and is shifted right by the remaining width.
        // For example, a 1080-pixel screen gives a 360-pixel popup offset 720 from the anchor's
        // left edge.
        final PopupWindow popupWindow = new PopupWindow(menu_view, width / 3, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for the outside-touch setting to dismiss the popup on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int xPos = GbbHelpClass.getWidth(mActivity) - popupWindow.getWidth();
        popupWindow.showAsDropDown(menu_btn, xPos, 0);
        LinearLayout gz = (LinearLayout) menu_view.findViewById(R.id.gz);
        TextView gz_text = (TextView) menu_view.findViewById(R.id.gz_text);
        TextView jb = (TextView) menu_view.findViewById(R.id.jb);
        TextView delete = (TextView) menu_view.findViewById(R.id.delete);
        if (feed.getUser_id().equals(uid)) {
        	gz.setVisibility(View.GONE);
        	jb.setVisibility(View.GONE);
        	delete.setVisibility(View.VISIBLE);
        	delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.putExtra("feed_id", feed.getId());
					intent.putExtra("listview_name", listview_name);
					intent.setAction("delete_feed_tag_" + tag_id);
					mActivity.sendBroadcast(intent);
				}
			});
        } else {
        	gz.setVisibility(View.VISIBLE);
        	jb.setVisibility(View.VISIBLE);
        	delete.setVisibility(View.GONE);
        	// Relationship "1" or "3" counts as already followed, which switches both the label
        	// and the request path to unfollow.
        	if (feed.getRelationship().equals("1") || feed.getRelationship().equals("3")) {
				gz_text.setText("取消关注");
			} else {
				gz_text.setText("关注");
			}
        	gz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.putExtra("user_id", feed.getUser_id());
					intent.putExtra("feed_id", feed.getId());
					intent.putExtra("listview_name", listview_name);
					if (feed.getRelationship().equals("1") || feed.getRelationship().equals("3")) {
						intent.putExtra("gz_tou", "friend/unfollow");
					} else {
						intent.putExtra("gz_tou", "friend/follow");
					}
					intent.setAction(gzBroadcast);
					mActivity.sendBroadcast(intent);
				}
			});
        }
        // The report listener is attached even for the user's own feed, where the item is hidden.
        jb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent in = new Intent(mActivity, ReportActivity.class);
				in.putExtra("feed_id", feed.getId());
				in.putExtra("uid", uid);
				mActivity.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// stackAnimation is looked up by name at run time, so if the method cannot be
					// found the transition is skipped and only a stack trace is printed.
					activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
	
	/**
	 * 设置内容的点击链接
	 * @param content
	 * @param feed
	 * @param textView
	 */
	private void setContent(String content, Feed feed, TextView textView) {
		// Builds the spannable through FaceTextUtils, then wraps the first "#name#" of each tag in
		// a MyURLSpan2. With no tag list, the feed's own tag name, id and property are used
		// instead.
		SpannableString spannableString = FaceTextUtils.toSpannableString(context, content);
		ArrayList<Tag> tags = feed.getTags();
		if(tags == null) {
			String name = "#" + feed.getTagName() + "#";
			// indexOf gives -1 when the name is absent, for example when trimming cut it off;
			// setSpan then throws, and convert catches it.
			int indexStart = content.indexOf(name);
			int indexEnd = indexStart + name.length();
			MyURLSpan2 myURLSpan = new MyURLSpan2(feed.getTagId(), context, feed.getProperty());
			spannableString.setSpan(myURLSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			for (Tag tag : tags) {
				String name = "#" + tag.getName() + "#";
				int indexStart = content.indexOf(name);
				int indexEnd = indexStart + name.length();
				MyURLSpan2 myURLSpan = new MyURLSpan2(tag.getId(), context, tag.getProperty());
				spannableString.setSpan(myURLSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(spannableString);
		// LinkMovementMethod is what delivers taps to the ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Link span for one tag: drawn in the lan color without underline, and on tap it opens that
	 * tag's feed list.
	 */
	public class MyURLSpan2 extends ClickableSpan {
		private String tag_id, property;
		private Activity activity;
		
	  	public MyURLSpan2(String tag_id, Activity activity, String property) {
	  		this.tag_id = tag_id;
	  		this.activity = activity;
	  		this.property = property;
	  	}
	  	
	  	@Override
	  	public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(R.color.lan)); 
			ds.setUnderlineText(false);
	  	}
	  	
	  	@SuppressWarnings("unused")
		@Override
	  	public void onClick(View widget) {
	  		try {
	  			// property is parsed as a decimal int and masked with 4. For example, "6" gives 4
	  			// and opens TagJPFeedListActivity, while "3" gives 0 and opens
	  			// TagFeedListActivity. A null or non-numeric property is swallowed by the outer
	  			// catch, and the tap does nothing.
	  			Intent in;
	  			// bit 4 of the tag property selects the featured tag list
				if ((Integer.parseInt(property) & 4) == 4) {
					in = new Intent(activity, TagJPFeedListActivity.class);
		  		} else {
		  			in = new Intent(activity, TagFeedListActivity.class);
		  		}
	  			in.putExtra("tag_id", tag_id);
		  		activity.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
	  		} catch (Exception e) {
	  		}
	  	}
	}
	
	/**
	 * Opens NewFeedInfoActivity for feed_id; isClickCommentBtn is passed as a string, and both
	 * callers here pass "false".
	 */
	private void openFeedInfo(String feed_id, String isClickCommentBtn) {
		Intent intent = new Intent(context, NewFeedInfoActivity.class);
		intent.putExtra("feed_id", feed_id);
		intent.putExtra("isClickCommentBtn", isClickCommentBtn);
		context.startActivity(intent);
		
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
