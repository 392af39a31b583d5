/*
 * Binds a list of feed posts, with banner slots mixed in, into rows of one layout that holds both
 * a feed section and a banner section, and shows one of the two per row. getView fills or reuses a
 * ViewHolder and draws either the banner or the post: author, images, shortened text with
 * clickable tags, counts and share state. It then attaches click handlers for the current position
 * and passes the row to the subclass's convert hook. Taps open the post detail, the author's
 * profile or the banner's web page. Sharing also raises the local share count and sends a signed
 * request through the adapter's Volley queue.
 */
package com.eldera.android.woman.feed.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.MyURLSpan;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.SetListImageUtil;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.httpReturnListener.MyShareAddNum;
import com.eldera.android.woman.httpReturnListener.MyShareAddNumError;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.ui.WebViewActivity;
import com.eldera.android.woman.view.CircleImageView;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 * Subclasses supply convert and the one-row refresh hooks, and read each row's views back through
 * the ViewHolder stored as its tag.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	private String KEY = "feed";
	/** 上下文对象 */
	private Activity context = null;
	/** 图片下载器 */
	private ImageLoader imageLoader = null;
	/** 图片加载配置对象 */
	private DisplayImageOptions options = null, options2 = null;
	/** 当前列表数据源 */
	private ArrayList<Feed> feeds = null;
	/**
	 * Banners that fill the null slots of feeds; may be null, in which case banner rows are never
	 * filled.
	 */
	private ArrayList<Banner> banners;
	/** view高宽度 */
	private int w = 0, w2 = 0, w3 = 0;
	/**
	 * Id of the stored local user, read once in the constructor and used to sign share requests.
	 */
	private String uid = "";
	/** 是否显示时间 */
	private boolean isShowTime;
	private int maxLines = 0;
	/**
	 * feeds is kept by reference, so any set on it by the caller or a subclass is what getCount
	 * and getView read.
	 */
	public MyBaseAdapter(Activity context, ArrayList<Feed> feeds, ArrayList<Banner> banners,boolean isShowTime) {
		this.context = context;
		this.feeds = feeds;
		this.banners = banners;
		this.isShowTime=isShowTime;
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		options2 = Options.getListOptions2();
		// Sizes come from the screen width by integer division: on a 1080-pixel-wide screen w is
		// 77, w2 is 120 and w3 is 810.
		w = GbbHelpClass.getWidth(context) / 14;
		w2 = GbbHelpClass.getWidth(context) / 9;
		w3 = GbbHelpClass.getWidth(context) * 3 / 4;
		// Requires a stored user record, since the result of findByAll is dereferenced at once.
		uid = new UserDAO(context).findByAll().getId();
		// One request queue per adapter, used by the share click to report the new count.
		mQueue = Volley.newRequestQueue(context);
	}

	@Override
	public int getCount() {
		// Banner slots count as rows too, since they are null entries in feeds.
		return feeds.size();
	}

	@Override
	public Feed getItem(int position) {
		// Returns null for banner slots.
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up only when a new row is inflated and cached in a ViewHolder on the
		// row's tag; a recycled row reuses them.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_feed_jx, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
			// Square avatar whose side is w2, a ninth of the screen width, with margins in raw
			// pixels.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(w2, w2);
			layoutParams.setMargins(20, 30, 0, 20);
			viewHolder.avatar.setLayoutParams(layoutParams);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.nickname = (TextView) view.findViewById(R.id.nickname);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.more_btn = (ImageButton) view.findViewById(R.id.more_btn);
			viewHolder.feedLayout = (LinearLayout) view.findViewById(R.id.feed_layout);
			viewHolder.bannerLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
			viewHolder.bannerTitle = (TextView) view.findViewById(R.id.banner_title);
			// Banner image height is 4/9 of the screen width, for example 480 pixels on a
			// 1080-wide screen.
			android.widget.LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GbbHelpClass.getWidth(context) * 4 / 9);
			viewHolder.bannerImage = (ImageView) view.findViewById(R.id.banner_image);
			viewHolder.bannerImage.setLayoutParams(lp4);
			viewHolder.imageLayout1 = (LinearLayout) view.findViewById(R.id.image_layout1);
			viewHolder.imageLayout2 = (LinearLayout) view.findViewById(R.id.image_layout2);
			viewHolder.imageLayout3 = (LinearLayout) view.findViewById(R.id.image_layout3);
			viewHolder.likeBtn = (Button) view.findViewById(R.id.like_btn);
			viewHolder.commentBtn = (Button) view.findViewById(R.id.comment_btn);
			viewHolder.shareBtn = (Button) view.findViewById(R.id.share_btn);
			viewHolder.share_money_btn = (TextView) view.findViewById(R.id.share_money_btn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final Feed feed = feeds.get(position);

		// A null feed is a banner slot. The banner whose getOrder parses to this list position
		// fills it, so order counts positions in feeds, nulls included. A banner without an order
		// (empty or "null") has no slot and is passed over, as the lists do when they place the
		// slots. If no banner matches, the recycled row keeps whatever visibility it had.
		if (feed == null) {
			if (banners != null) {
				for (final Banner banner : banners) {
					if (banner != null && banner.getOrder() != null && !banner.getOrder().equals("") && !banner.getOrder().equals("null")) {
						// order must be numeric text here; any other value makes parseInt throw
						// out of getView.
						int index = Integer.parseInt(banner.getOrder());
						if (position == index) {
							viewHolder.bannerTitle.setText(banner.getTitle());
							try {
								// An out-of-memory error while starting the load is swallowed, and
								// the image view keeps its previous content.
								imageLoader.displayImage(banner.getImage(), viewHolder.bannerImage, options);
							} catch (OutOfMemoryError E) {

							}
							// The listener closes over this banner, so it is set again on each
							// bind to match the row's current banner.
							viewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, WebViewActivity.class);
									intent.putExtra("name", banner.getTitle());
									intent.putExtra("url", banner.getUrl());
									intent.putExtra("image", banner.getImage());
									context.startActivity(intent);
									ActivityAnimator activityAnim = new ActivityAnimator();
									try {
										// stackAnimation is found by reflection and called with
										// the activity after the new screen is started; a failure
										// only prints the trace.
										activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							viewHolder.feedLayout.setVisibility(View.GONE);
							viewHolder.bannerLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else {
			// Both sections are set on each bind because a recycled row may have last shown a
			// banner.
			viewHolder.feedLayout.setVisibility(View.VISIBLE);
			viewHolder.bannerLayout.setVisibility(View.GONE);
			
			try {
				// An is_anonymous of "1" hides the author; any other value shows the nickname and
				// avatar. An exception anywhere in this block, such as a null flag, skips the rest
				// of it and leaves the recycled row's author views as they were.
				if (feed.getIs_anonymous().equals("1")) {
					viewHolder.nickname.setText("匿名");
					// Cancels any pending avatar load on this recycled view so it cannot later
					// overwrite the default icon.
					imageLoader.cancelDisplayTask(viewHolder.avatar);
					viewHolder.avatar.setImageResource(R.drawable.ic_launcher);
					
				} else {
					viewHolder.nickname.setText(feed.getNickname());
					try {
						// Checked users get a badge drawable at the end of the name; others get a
						// rank from their numeric point. A null user or a non-numeric point is
						// swallowed.
						if(feed.getUser().getChecked().equals("1")){
							//如果认证了，用一张认证的图
							viewHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.checked_icon, 0);
						}else{
							GbbHelpClass.setRankToTextView(viewHolder.nickname,Integer.parseInt(feed.getUser().getPoint()));
						}
					} catch (Exception e) {
					}
					try {
						imageLoader.displayImage(feed.getAvatar(), viewHolder.avatar, options2);
					} catch (OutOfMemoryError E) {

					}
				}
			} catch (Exception e) {
			}
			

			// images is a comma-separated list; an empty string means no images and hides all
			// three image rows.
			if (!feed.getImages().equals("")) { 

				String[] images = feed.getImages().split(","); 
				
				SetListImageUtil setListImageUtil=new SetListImageUtil(context, imageLoader, options);
				setListImageUtil.setImageView(feed, images, viewHolder.imageLayout1, viewHolder.imageLayout2, viewHolder.imageLayout3);
				
			} else {
				viewHolder.imageLayout1.setVisibility(View.GONE);
				viewHolder.imageLayout2.setVisibility(View.GONE);
				viewHolder.imageLayout3.setVisibility(View.GONE);
			}

			if (!feed.getTitle().equals("")) {
				viewHolder.title.setText(feed.getTitle());
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			if (!feed.getContent().equals("")) {
				viewHolder.content.setVisibility(View.VISIBLE);
				try {
					viewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
					String htmlStr = feed.getContent();
					// With images the text is cut to 50 characters and 3 lines, without them to
					// 100 characters and 6 lines; a 120-character post with images shows its first
					// 50 characters plus "...".
					if (!feed.getImages().equals("")) {
						if (htmlStr.length() > 50) {
							htmlStr = htmlStr.substring(0, 50) + "...";
						}
						viewHolder.content.setMaxLines(3);
						setContent(htmlStr, feed, viewHolder.content);
					}else{
						if (htmlStr.length() > 100) {
							htmlStr = htmlStr.substring(0, 100) + "...";
						}
						viewHolder.content.setMaxLines(6);
						setContent(htmlStr, feed, viewHolder.content);
					}
					
				} catch (Exception e) {
					// If building the spans fails, for instance when the tag list is null, the
					// full uncut content is shown as plain text.
					viewHolder.content.setText(feed.getContent());

				}
			} else {
				viewHolder.content.setVisibility(View.GONE);
			}
			// When the time is not shown, the time view is left as the layout or the recycled row
			// had it.
			if (isShowTime) {
				viewHolder.time.setText(GbbHelpClass.dateDiff(feed.getCreated_at(), GbbHelpClass.getTime()) + "前");
			}
			
			
			// isLikes is compared as text; only "true" gives the highlighted colour and icon.
			if (feed.getIsLikes().equals("true")) {
				viewHolder.likeBtn.setTextColor(context.getResources().getColor(R.color.lan));
				viewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon2, 0, 0, 0);
			} else {
				viewHolder.likeBtn.setTextColor(context.getResources().getColor(R.color.hui));
				viewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ding_icon, 0, 0, 0);
			}
			// Counts are strings; "0" shows a label in place of the number.
			if (feed.getCommentNum().equals("0")) {
				viewHolder.commentBtn.setText("  评论  ");
			} else {
				viewHolder.commentBtn.setText(feed.getCommentNum());
			}
			if (feed.getLikeNum().equals("0")) {
				viewHolder.likeBtn.setText("赞");
			} else {
				viewHolder.likeBtn.setText(feed.getLikeNum());
			}

			// bonus is matched as the exact text "0.00"; any other text, even "0", shows the money
			// button in place of the share count.
			if(feed.getBonus().equals("0.00")){
				viewHolder.shareBtn.setVisibility(View.VISIBLE);
				viewHolder.share_money_btn.setVisibility(View.GONE);
				try {
					if (feed.getShareNum().equals("0")) {
						viewHolder.shareBtn.setText("  分享  ");
					} else {
						viewHolder.shareBtn.setText(feed.getShareNum());
					}
				} catch (Exception E) {
					viewHolder.shareBtn.setText("  分享  ");
				}
			}else{
				
				viewHolder.share_money_btn.setVisibility(View.VISIBLE);
				viewHolder.shareBtn.setVisibility(View.GONE);
			}
			

			// Listeners are set on each bind so they capture this row's current position and feed.
			// The money button opens the post detail rather than sharing.
			viewHolder.share_money_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openFeedInfo(position, feed.getId(), "false");
				}
			});
			
			viewHolder.nickname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The profile opens only when the flag is exactly "0".
					if(feed.getIs_anonymous().equals("0")){
						Intent in = new Intent(context, UserInfoActivity.class);
						in.putExtra("user_id", feed.getUser_id());
						context.startActivity(in);
						ActivityAnimator activityAnim = new ActivityAnimator();
						try {
							activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(feed.getIs_anonymous().equals("0")){
						Intent in = new Intent(context, UserInfoActivity.class);
						in.putExtra("user_id", feed.getUser_id());
						context.startActivity(in);
						ActivityAnimator activityAnim = new ActivityAnimator();
						try {
							activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			// Final copy so the share listener can update this row's button.
			final ViewHolder holder = viewHolder;
			viewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String htmlStr = feed.getContent();

					String title;
					// Without a title, the share title is the first 25 characters of the content
					// plus "..." and ShareUtil.mTitle; a 40-character post gives 25 characters,
					// "...", then the suffix.
					if (feed.getTitle().equals("")) {
						if (htmlStr.length() > 25) {
							title = htmlStr.substring(0, 25) + "..." + ShareUtil.mTitle;
						} else {
							title = htmlStr + ShareUtil.mTitle;
						}
					} else {
						title = feed.getTitle() + ShareUtil.mTitle;
					}
					String url = ShareUtil.httUrl + feed.getId();
					UMImage mUMImgBitmap = null;
					// The first listed image becomes the share thumbnail; with no images the
					// launcher icon is used.
					if (!feed.getImages().equals("")) {
						String[] images = feed.getImages().split(",");
						mUMImgBitmap = new UMImage(context, images[0]);
					} else {
						mUMImgBitmap = new UMImage(context, R.drawable.ic_launcher);
					}
					ShareUtil.addShare(context, title, htmlStr, url, mUMImgBitmap);
					// The count is raised locally before the request: a share count of "4" is
					// shown and stored as "5". A null or non-numeric count throws here, which
					// skips both the display change and the request.
					try {
						int shareNum = Integer.parseInt(feed.getShareNum());
						holder.shareBtn.setText(shareNum + 1 + "");
						feed.setShareNum((shareNum + 1) + "");
						// Writes the feed back at the same position, so the list entry holds the
						// new count.
						feeds.set(position, feed);
						String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
						// The signature input is the endpoint "feed/share" followed directly by
						// feed_id, time and uid in that order and a fixed suffix; only its MD5 is
						// sent, with the same time, uid and feed id as query parameters.
						String sign = "feed/sharefeed_id=" + feed.getId() + "&time=" + time + "&uid=" + uid + "YOUR_SIGN_SECRET";
						String path = AnalysisJsonUtil.httpUrl + "/feed/share?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time + "&feed_id=" + feed.getId();
						// Responses and errors go to MyShareAddNum and MyShareAddNumError.
						StringRequest stringRequest = new StringRequest(path, new MyShareAddNum(), new MyShareAddNumError());
						mQueue.add(stringRequest);
					} catch (Exception e) {

					}

				}
			});
			viewHolder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openFeedInfo(position, feed.getId(), "false");
				}
			});
			viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the comment button passes "true" as isClickCommentBtn.
					openFeedInfo(position, feed.getId(), "true");
				}
			});
			viewHolder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openFeedInfo(position, feed.getId(), "false");
				}
			});

		}
		// Runs for banner rows too, where getItem returns null, so convert receives a null feed
		// there.
		convert(viewHolder, getItem(position));
		return view;
	}

	/**
	 * position is not used; the detail screen gets only the feed id and isClickCommentBtn as the
	 * text "true" or "false".
	 */
	private void openFeedInfo(int position, String feed_id, String isClickCommentBtn) {
		Intent intent = new Intent(context, NewFeedInfoActivity.class);
		intent.putExtra("feed_id", feed_id);
		intent.putExtra("isClickCommentBtn", isClickCommentBtn);
		context.startActivity(intent);
		ActivityAnimator animator = new ActivityAnimator();
		try {
			animator.getClass().getMethod("stackAnimation", Activity.class).invoke(animator, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the text with FaceTextUtils, then links the first occurrence of each tag written as
	 * "#name#": a tag "abc" found at offset 3 spans offsets 3 to 8. LinkMovementMethod makes those
	 * spans respond to taps.
	 */
	private void setContent(String htmlStr, Feed feed, TextView textView) {
		SpannableString spannableString = FaceTextUtils.toSpannableString(context, htmlStr);
		for (Tag tag : feed.getTags()) {
			String name = "#" + tag.getName() + "#";
			int start = htmlStr.indexOf(name);
			// the tag may have been cut off by the truncation
			if (start < 0) {
				continue;
			}
			int end = start + name.length();
			MyURLSpan myURLSpan = new MyURLSpan(tag.getId(), context, tag);
			spannableString.setSpan(myURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannableString);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Views of one row, stored as the row's tag; subclasses read it back from visible children to
	 * change one row in place.
	 */
	public class ViewHolder {
		CircleImageView avatar;
		TextView title, content, nickname, time, share_money_btn, bannerTitle;
		LinearLayout imageLayout1, imageLayout2, imageLayout3, feedLayout, bannerLayout;
		Button likeBtn, commentBtn, shareBtn;
		ImageButton more_btn;
		ImageView bannerImage;

	}

	/**
	 * Empty here; a subclass may override it to refresh one visible row.
	 */
	public void updateGz(ListView mListView, int visiblePosition, int itemIndex, Feed feed) {
	}

	public abstract void convert(ViewHolder viewHolder, Feed feed);

	/**
	 * Redraws the like state of one row in place; itemIndex is the feed's index in the list and
	 * visiblePosition the first visible index.
	 */
	public abstract void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed);

	/**
	 * Same contract as updateLike, for the comment count.
	 */
	public abstract void updateCommentNum(ListView mListView, int visiblePosition, int itemIndex, Feed feed);
	/* volley */
	public RequestQueue mQueue;
	public StringRequest stringRequest;


}
