/*
 * Static helpers shared across the app's screens, grouped by section. The time helpers produce the
 * current time, the Unix-seconds timestamp and the age text shown in rows. getSign and getUrl
 * build a signed request from one ordered param array, so both must be given the same array. The
 * refresh section keeps the home list in DemoApplication (feeds, adapter, listView) in step with
 * changes made elsewhere, matching feeds by id. showMoreDialog opens the row menu, which only
 * broadcasts intents and leaves the requests to the host screen's receivers.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.android.woman.feed.adapter.MyBaseAdapter;
import com.eldera.android.woman.feed.adapter.MyBaseAdapter2;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.ReportActivity;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 公共帮助类: request time and signing, screen size, dates, text checks, files, and the shared
 * refresh of feed lists and their row menu.
 */
public class GbbHelpClass {

	/** Format of getTime() and of the server's created_at. */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Format of getTime2() and of the dates compare_date reads. */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** Name of the home (精选) list, the one list kept app-wide in DemoApplication.feeds. */
	private static final String JX_LIST = "jx";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Lowest point count of each rank, from rank 1 up; a user has the highest rank whose
	 * threshold the points reach.
	 */
	private static final int[] RANK_POINTS = { 0, 100, 500, 2000, 5000 };
	/**
	 * Rank icons in the same order as RANK_POINTS; the two arrays must stay the same length.
	 */
	private static final int[] RANK_ICONS = { R.drawable.gbb_rank_1, R.drawable.gbb_rank_2,
			R.drawable.gbb_rank_3, R.drawable.gbb_rank_4, R.drawable.gbb_rank_5 };

	// ------------------------------------------------------------------ 时间

	/**
	 * 当前时间, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 当前日期, "yyyy-MM-dd".
	 */
	public static String getTime2() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * Turns a getTime() text into the Unix timestamp in seconds that requests send as "time".
	 * A text that does not parse gives the current timestamp.
	 */
	public static String setTime(String time) {
		long millis;
		try {
			// Parsed in the device's default time zone. The millisecond remainder is dropped by
			// millis / 1000; for example, 1500 ms gives "1".
			millis = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			millis = System.currentTimeMillis();
		}
		return String.valueOf(millis / 1000);
	}

	/**
	 * How long ago startTime was at endTime (both "yyyy-MM-dd HH:mm:ss"), in the largest whole
	 * unit: "3天", "5小时", "12分钟" or "8秒"; callers append "前". Empty when either does not
	 * parse.
	 */
	public static String dateDiff(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
		long diff;
		try {
			diff = sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// A start after the end, as when the server's clock is ahead of the device's, is clamped
		// to 0 and reads "0秒".
		if (diff < 0) {
			diff = 0;
		}
		long seconds = diff / 1000;
		// Each unit is taken from the total, not the remainder, and only the largest non-zero one
		// is returned: 100000 s gives days 1, so "1天"; 5400 s gives days 0 and hours 1, so "1小时".
		long days = seconds / (24 * 60 * 60);
		long hours = seconds / (60 * 60);
		long minutes = seconds / 60;
		if (days > 0) {
			return days + "天";
		} else if (hours > 0) {
			return hours + "小时";
		} else if (minutes > 0) {
			return minutes + "分钟";
		}
		return seconds + "秒";
	}

	/**
	 * Whole calendar days from smdate to bdate (negative when bdate is earlier); the time of day
	 * is ignored.
	 */
	public static long daysBetween(Date smdate, Date bdate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		// Formatting and then parsing drops the time of day, leaving midnight of each date in the
		// default time zone.
		long start = sdf.parse(sdf.format(smdate)).getTime();
		long end = sdf.parse(sdf.format(bdate)).getTime();
		// Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
		return Math.round((end - start) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Compares two "yyyy-MM-dd" dates (month and day may lack the leading zero): 1 when date1 is
	 * later, -1 when it is earlier, 0 when they are the same day or either does not parse.
	 */
	public static int compare_date(String date1, String date2) {
		// The formatter is lenient by default, so single-digit months and days parse, and an
		// out-of-range month rolls into the next year instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		try {
			Date d1 = sdf.parse(date1);
			Date d2 = sdf.parse(date2);
			if (d1.getTime() > d2.getTime()) {
				return 1;
			} else if (d1.getTime() < d2.getTime()) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// ------------------------------------------------------------------ 签名与地址

	/**
	 * The text a request's sign is made from: the path, then the params ("key=value") joined
	 * with "&" in the order given, no separator between them. Callers append the key and take
	 * the MD5.
	 */
	public static String getSign(String path, String[] datas) {
		// Values go in raw here, while getUrl encodes them. For example, path "feed/all" with
		// {"page=2","uid=7"} gives "feed/allpage=2&uid=7".
		StringBuilder sb = new StringBuilder(path);
		for (int i = 0; i < datas.length; i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(datas[i]);
		}
		return sb.toString();
	}

	/**
	 * The request address for path with the same params as getSign, each value URL-encoded;
	 * callers append "&sign=...".
	 */
	public static String getUrl(String path, String[] datas) {
		// The base address comes from AnalysisJsonUtil.httpUrl. For example, path "feed/all" with
		// {"page=2","q=a b"} gives httpUrl + "/feed/all?page=2&q=a+b".
		StringBuilder sb = new StringBuilder(AnalysisJsonUtil.httpUrl);
		sb.append("/").append(path).append("?");
		for (int i = 0; i < datas.length; i++) {
			if (i > 0) {
				sb.append("&");
			}
			String data = datas[i];
			// Only the part after the first "=" is encoded, so a value may itself contain "="; an
			// entry without "=" is copied as it is.
			int eq = data.indexOf('=');
			if (eq < 0) {
				sb.append(data);
			} else {
				sb.append(data.substring(0, eq + 1)).append(encode(data.substring(eq + 1)));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this branch exists only to satisfy the checked
			// exception.
			return value;
		}
	}

	// ------------------------------------------------------------------ 屏幕

	/**
	 * 屏幕宽度 (px).
	 */
	public static int getWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/**
	 * 屏幕高度 (px).
	 */
	public static int getHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Status bar text: type 1 dark (for the light title bars), any other type light. Needs
	 * Android 6.0; older systems keep their own colour.
	 */
	public static void setStatusBarTextColor(Activity activity, int type) {
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. Only that one bit is toggled, so any
		// other flags set on the decor view are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (type == 1) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Puts the rank icon for point at the right of the nickname, replacing any icon a recycled
	 * row had there.
	 */
	public static void setRankToTextView(TextView textView, int point) {
		// Keeps the last threshold reached, so the highest one wins: 750 points pass 0, 100 and
		// 500, giving index 2 and the third icon. A negative count stays at index 0.
		int rank = 0;
		for (int i = 0; i < RANK_POINTS.length; i++) {
			if (point >= RANK_POINTS[i]) {
				rank = i;
			}
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, RANK_ICONS[rank], 0);
	}

	// ------------------------------------------------------------------ 文本

	/**
	 * 去掉HTML标签: drops script and style blocks, then every tag, and trims.
	 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null) {
			return "";
		}
		// Non-greedy and case-insensitive, so each script block is cut up to its own closing tag
		// and its code never survives as text.
		String text = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE).matcher(htmlStr).replaceAll("");
		text = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE).matcher(text).replaceAll("");
		// Entities such as &amp; are not decoded here.
		text = Pattern.compile("<[^>]+>").matcher(text).replaceAll("");
		return text.trim();
	}

	/**
	 * 邮箱格式是否正确.
	 */
	public static boolean isEmail(String email) {
		// Trimmed before matching, so surrounding spaces are tolerated; null gives false.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 验证邮箱 (the feedback form's check; same rule as isEmail).
	 */
	public static boolean verifyEmail(String email) {
		return isEmail(email);
	}

	/**
	 * True when str is one or more digits 0-9.
	 */
	public static boolean isNumeric(String str) {
		// The empty string gives false because + needs at least one digit; signs and decimal
		// points are rejected too.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * Drops repeated entries, keeping the first of each in its place.
	 */
	public static <T> ArrayList<T> removeDuplicateWithOrder(ArrayList<T> list) {
		HashSet<T> seen = new HashSet<T>();
		ArrayList<T> result = new ArrayList<T>();
		for (T item : list) {
			// HashSet.add returns false for an element already seen, using equals and hashCode, so
			// [a,b,a,c,b] gives [a,b,c]; the input list is left unchanged.
			if (seen.add(item)) {
				result.add(item);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ 文件

	/**
	 * SD卡根目录, or "" when no card is mounted.
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}

	/**
	 * Size of a file or of everything under a folder, in MB; 0 when it does not exist.
	 */
	public static double getFolderSize(File file) {
		// For example, 1572864 bytes give 1.5.
		return getBytes(file) / (1024.0 * 1024.0);
	}

	private static long getBytes(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error or when the folder cannot be read; such a folder
		// counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getBytes(child);
			}
		}
		return size;
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a folder that is not empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is skipped silently.
		file.delete();
	}

	// ------------------------------------------------------------------ 动态列表刷新

	/**
	 * Puts feed (matched by id, so a copy from an Intent works too) into feeds and redraws it:
	 * type "like" just its row's like button, any other type the whole list.
	 */
	public static void refreshListView(ListView listView, MyBaseAdapter adapter, ArrayList<Feed> feeds, Feed feed, String type) {
		// replace returns -1 when the feed is not in this list, and then nothing is redrawn.
		int index = replace(adapter, feeds, feed);
		if (index >= 0 && "like".equals(type)) {
			// Only the like button is updated in place, which avoids a full notifyDataSetChanged.
			adapter.updateLike(listView, visiblePosition(listView), index, feed);
		} else if (index >= 0) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * refreshListView for the share-money list's adapter.
	 */
	public static void refreshListView2(ListView listView, MyBaseAdapter2 adapter, ArrayList<Feed> feeds, Feed feed, String type) {
		int index = replace(adapter, feeds, feed);
		if (index >= 0 && "like".equals(type)) {
			adapter.updateLike(listView, visiblePosition(listView), index, feed);
		} else if (index >= 0) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * refreshListView for a topic's feed list.
	 */
	public static void refreshTagListView(ListView listView, MyBaseAdapter adapter, ArrayList<Feed> feeds, Feed feed, String type) {
		refreshListView(listView, adapter, feeds, feed, type);
	}

	/**
	 * refreshListView for the category and profile feed lists.
	 */
	public static void refreshJxListView(ListView listView, MyBaseAdapter adapter, ArrayList<Feed> feeds, Feed feed, String type) {
		refreshListView(listView, adapter, feeds, feed, type);
	}

	/**
	 * Redraws feed's row in the home list: "like" its like button, "gz" the whole list (the
	 * author's follow state shows on all their feeds).
	 */
	public static void addRefresh(Feed feed, String type) {
		if ("like".equals(type)) {
			// Goes through refreshListView, which does nothing while the home adapter is not yet
			// set.
			refreshListView(DemoApplication.listView, DemoApplication.adapter, DemoApplication.feeds, feed, type);
		} else if (DemoApplication.adapter != null) {
			DemoApplication.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The feed with this id in the named list, or null.
	 */
	public static Feed getFeed(String listViewName, String feed_id) {
		ArrayList<Feed> feeds = getFeeds(listViewName);
		if (feeds == null) {
			return null;
		}
		int index = indexOf(feeds, feed_id);
		// Also null when the id is null or the name is not the home list's.
		return index < 0 ? null : feeds.get(index);
	}

	/**
	 * Removes the feed with this id from the named list and redraws the list.
	 */
	public static void deleteFeed(String listViewName, String feed_id) {
		ArrayList<Feed> feeds = getFeeds(listViewName);
		if (feeds == null) {
			return;
		}
		int index = indexOf(feeds, feed_id);
		if (index >= 0) {
			feeds.remove(index);
			// The home adapter draws from DemoApplication.feeds, so redrawing it shows the
			// removal.
			if (DemoApplication.adapter != null) {
				DemoApplication.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Marks every home-list feed by this user as followed (relationship "1").
	 */
	public static void setGz(String user_id) {
		setRelationship(user_id, "1");
	}

	/**
	 * Marks every home-list feed by this user as not followed (relationship "2").
	 */
	public static void setQxGz(String user_id) {
		setRelationship(user_id, "2");
	}

	/**
	 * Changes the home list's feed objects in place and redraws nothing; addRefresh with a type
	 * other than "like" does the redraw.
	 */
	private static void setRelationship(String user_id, String relationship) {
		if (DemoApplication.feeds == null || user_id == null) {
			return;
		}
		for (Feed feed : DemoApplication.feeds) {
			// Banner slots are null entries.
			if (feed != null && user_id.equals(feed.getUser_id())) {
				feed.setRelationship(relationship);
			}
		}
	}

	/**
	 * The list a list name stands for; only the home list is kept app-wide.
	 */
	private static ArrayList<Feed> getFeeds(String listViewName) {
		if (JX_LIST.equals(listViewName)) {
			return DemoApplication.feeds;
		}
		return null;
	}

	/**
	 * Puts feed in place of the entry with its id: that entry's index, or -1 when there is none
	 * (or no adapter to redraw).
	 */
	private static int replace(BaseAdapter adapter, ArrayList<Feed> feeds, Feed feed) {
		// Without an adapter there is nothing to redraw, so the list is not touched either.
		if (adapter == null || feeds == null || feed == null) {
			return -1;
		}
		int index = indexOf(feeds, feed.getId());
		if (index >= 0) {
			// The given object replaces the stored one, so later changes to that list entry go to
			// the caller's object.
			feeds.set(index, feed);
		}
		return index;
	}

	/**
	 * A linear search for the first non-null entry with this id; null entries (banner slots) are
	 * skipped.
	 */
	private static int indexOf(ArrayList<Feed> feeds, String feed_id) {
		if (feed_id == null) {
			return -1;
		}
		for (int i = 0; i < feeds.size(); i++) {
			Feed f = feeds.get(i);
			if (f != null && feed_id.equals(f.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * First visible row counted in adapter positions (the list's header views taken off), as
	 * the adapters' update methods expect.
	 */
	private static int visiblePosition(ListView listView) {
		// For example, with one header and row 3 showing first, this gives adapter position 2.
		return listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
	}

	// ------------------------------------------------------------------ 对话框

	/**
	 * The row menu of a feed list. On one's own feed it offers 删除, which broadcasts the
	 * list's delete action; on others' it offers 关注/取消关注 (broadcast gzBroadcast with
	 * "gz_tou" friend/follow or friend/unfollow) and 举报 (ReportActivity). The host screen's
	 * receivers send the requests.
	 */
	public static void showMoreDialog(final ImageButton menu_btn, final Activity mActivity, final Feed feed, final String uid, final String listview_name, final String gzBroadcast) {
		final int width = getWidth(mActivity);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu_view = layoutInflater.inflate(R.layout.view_feed_list, null);
		// A third of the screen wide. For example, a 1080 px screen gives a 360 px popup offset
		// 720 px to the right of the button's left edge.
		final PopupWindow popupWindow = new PopupWindow(menu_view, width / 3, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is what lets the focusable popup close on outside touches and the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int xPos = width - popupWindow.getWidth();
		popupWindow.showAsDropDown(menu_btn, xPos, 0);
		LinearLayout gz = (LinearLayout) menu_view.findViewById(R.id.gz);
		TextView gz_text = (TextView) menu_view.findViewById(R.id.gz_text);
		TextView jb = (TextView) menu_view.findViewById(R.id.jb);
		TextView delete = (TextView) menu_view.findViewById(R.id.delete);
		// Own feeds get only delete; other users' feeds get follow and report, and never delete.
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
					intent.setAction(deleteBroadcast(gzBroadcast));
					mActivity.sendBroadcast(intent);
				}
			});
		} else {
			gz.setVisibility(View.VISIBLE);
			jb.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			// Relationship "1" or "3" means the author is already followed.
			final boolean followed = "1".equals(feed.getRelationship()) || "3".equals(feed.getRelationship());
			gz_text.setText(followed ? "取消关注" : "关注");
			gz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.putExtra("user_id", feed.getUser_id());
					intent.putExtra("feed_id", feed.getId());
					intent.putExtra("listview_name", listview_name);
					// The toggle is fixed when the menu opens: a followed author gets
					// "friend/unfollow" even if the state changes while the menu is showing.
					intent.putExtra("gz_tou", followed ? "friend/unfollow" : "friend/follow");
					intent.setAction(gzBroadcast);
					mActivity.sendBroadcast(intent);
				}
			});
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
						activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, mActivity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The delete action a list listens on, paired with its follow action: "follow" -> "delete_feed",
	 * "follow_like" -> "delete_feed_like", "follow_tag_feed" -> "delete_feed_tag_feed",
	 * "follow_jp_tag_feed" -> "delete_feed_jp_tag_feed", "userinfo_gz" -> "delete_feed_userinfo".
	 */
	private static String deleteBroadcast(String gzBroadcast) {
		// Plain "follow" leaves an empty suffix, giving "delete_feed".
		if (gzBroadcast.startsWith("follow")) {
			return "delete_feed" + gzBroadcast.substring("follow".length());
		}
		if (gzBroadcast.endsWith("_gz")) {
			return "delete_feed_" + gzBroadcast.substring(0, gzBroadcast.length() - "_gz".length());
		}
		// Any other action is appended as it is; for example, "x" gives "delete_feed_x".
		return "delete_feed_" + gzBroadcast;
	}

	/**
	 * After a post is published: tells the user it is up and offers to share it (when its
	 * feed_id is known). 不再提示 stores "dialog_publish_ok_is_choose" so the list screen stops
	 * showing it.
	 */
	public static void showDialog(final Activity activity, final String title, final String tag, final String content, final String feed_id) {
		// Nulls become empty strings, so the checks and the share text below need no null tests.
		final String mTitle = title == null ? "" : title;
		final String mContent = content == null ? "" : content;
		StringBuilder message = new StringBuilder("发布成功!");
		if (tag != null && !tag.equals("")) {
			message.append("\n").append(tag);
		}
		// The message adds the title, else the content, never both.
		if (!mTitle.equals("")) {
			message.append("\n").append(mTitle);
		} else if (!mContent.equals("")) {
			message.append("\n").append(mContent);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(message.toString());
		// There is no share button without a feed id, because the share link is built from it.
		if (feed_id != null && !feed_id.equals("")) {
			builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String str;
					// Same share text as after publishing: the title, else the first 25
					// characters of the body.
					if (mTitle.equals("")) {
						// For example, a 30-character body shares its first 25 characters, then
						// "..." and ShareUtil.mTitle.
						if (mContent.length() > 25) {
							str = mContent.substring(0, 25) + "..." + ShareUtil.mTitle;
						} else {
							str = mContent + ShareUtil.mTitle;
						}
					} else {
						str = mTitle + ShareUtil.mTitle;
					}
					UMImage image = new UMImage(activity, R.drawable.ic_launcher);
					// The app icon is the share picture, and the link is ShareUtil.httUrl with the
					// feed id appended.
					ShareUtil.addShare(activity, str, mContent, ShareUtil.httUrl + feed_id, image);
				}
			});
		}
		builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Storage.saveString(activity, "dialog_publish_ok_is_choose", "true");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
