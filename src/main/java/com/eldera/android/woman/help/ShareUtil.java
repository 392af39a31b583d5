/*
 * All shares go through the one UMSocialService held by DemoApplication. Each call sets the text
 * and picture, registers the WeChat, Moments or QQ handler with the platform keys and fills that
 * platform's content object through fill, then either opens the share board or shares straight to
 * Moments. Because the controller is shared, the last call's content replaces the earlier content.
 * Direct Moments shares go through shareToCircle, which runs its Runnable only on status 200. The
 * bonus path then sends a signed Volley GET to feed/share and, on error "0", adds the bonus to the
 * stored user.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.DemoApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

/**
 * 分享: puts a title, text, link and picture on the share platforms (WeChat, WeChat Moments, QQ)
 * and opens the share board or shares straight to Moments.
 */
public class ShareUtil {

	/** 分享标题后缀 */
	public static String mTitle = " | 来自闺蜜们的分享";
	/** 帖子分享链接, followed by the feed id */
	public static String httUrl = "http://m.app.example/feed/view?id=";
	/** 话题分享链接, followed by the tag id */
	public static String tagHttUrl = "http://m.app.example/tag/view?id=";
	/** 邀请分享 */
	public static String yqUrl = "http://m.app.example/invite";
	/**
	 * Title and text for invitation shares, used together with yqUrl.
	 */
	public static String mTitle_yq = "闺蜜邀你一起来聊天";
	public static String mContent_yq = "和闺蜜们一起聊心事、晒生活，分享还能赚零花钱，快来加入吧！";

	/** Platform keys: placeholders, the stand-in share service does not check them. */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Opens the share board with the content on every platform.
	 */
	public static void addShare(Activity activity, String title, String content, String url, UMImage image) {
		// The controller is shared across the app, so the content set here stays in place for
		// later shares until a new call replaces it.
		UMSocialService controller = DemoApplication.mController;
		controller.setShareContent(content);
		controller.setShareImage(image);
		// Each add call registers one platform and sets a content object for that platform type on
		// the same controller, so all three carry the same title, text, picture and link.
		addWXPlatform(controller, activity, title, content, image, url);
		addWXPYQPlatform(controller, activity, title, content, image, url);
		addQQShare(controller, activity, title, content, image, url);
		controller.openShare(activity, false);
	}

	/**
	 * Shares straight to WeChat Moments and tells the result.
	 */
	public static void addWeiXinShare(final Activity activity, String title, String content, String url,
			UMImage image) {
		shareToCircle(activity, title, content, url, image, new Runnable() {
			@Override
			public void run() {
				// Share-task points are asked for only after a status-200 share, since
				// shareToCircle shows a failure toast instead of running this.
				AddPointUtil.addPoint(activity, "share", "3");
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shares a bonus feed straight to WeChat Moments; once that succeeds the share is reported to
	 * the server with the bonus, and when the server has credited it the stored balance grows by
	 * the bonus and shareOkInterface is told. The share task's points are asked for once the
	 * server has answered, so the user that answer carries already holds the bonus.
	 */
	public static void addWeiXinShare2(final Activity activity, String title, String content, String url,
			UMImage image, final Feed feed, final String uid, final String bonus,
			final ShareOkInterface shareOkInterface) {
		shareToCircle(activity, title, content, url, image, new Runnable() {
			@Override
			public void run() {
				// The bonus is claimed only after the share itself succeeds; a failed share sends
				// nothing to the server.
				shareBonusHttpRequest(activity, feed, uid, bonus, shareOkInterface);
			}
		});
	}

	/**
	 * Shares straight to WeChat Moments: when the share went out onSuccess runs, else a toast
	 * tells it failed.
	 */
	private static void shareToCircle(final Activity activity, String title, String content, String url,
			UMImage image, final Runnable onSuccess) {
		UMSocialService controller = DemoApplication.mController;
		controller.setShareContent(content);
		controller.setShareImage(image);
		// Only Moments content is set, because directShare skips the board and goes straight to
		// WEIXIN_CIRCLE.
		addWXPYQPlatform(controller, activity, title, content, image, url);
		controller.directShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// 200 is the only status treated as success; every other code shows a failure
				// toast and onSuccess never runs.
				if (stCode == 200) {
					onSuccess.run();
				} else {
					Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static void shareBonusHttpRequest(final Activity activity, Feed feed, String uid, String bonus,
			final ShareOkInterface shareOkInterface) {
		// The time is formatted once and used in both the signature and the query, so the two
		// carry the same value.
		String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
		// The signed text is the path followed by the parameters sorted by name (bonus, feed_id,
		// time, uid) and a fixed suffix, then hashed with MD5. Changing the order or any value
		// here without changing the query breaks the match.
		String sign = "feed/share" + "bonus=" + bonus + "&feed_id=" + feed.getId() + "&time=" + time + "&uid=" + uid
				+ "YOUR_SIGN_SECRET";
		// The query repeats the signed values and adds the sign as 32 lowercase hex digits; the
		// suffix itself is never sent.
		String path = AnalysisJsonUtil.httpUrl + "/feed/share?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time="
				+ time + "&feed_id=" + feed.getId() + "&bonus=" + bonus;
		RequestQueue mQueue = Volley.newRequestQueue(activity);
		StringRequest stringRequest = new StringRequest(path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Share points are asked for on every server answer, whether or not the bonus is
				// credited, and the error listener asks for them too.
				AddPointUtil.addPoint(activity, "share", "3");
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A body without an error field, or one that is not JSON, throws and falls to
					// the catch, which shows 领取失败!.
					if (jsonObject.getString("error").equals("0")) {
						// 服务器已加上红包, 本地余额同步加上
						UserDAO dao = new UserDAO(activity);
						User user = dao.findByAll();
						// The balance is kept as text. For example, stored "1.5" plus bonus "0.5"
						// gives 2.0, which is saved as "2.0". A value that is not a number throws
						// and lands in the catch, so nothing is saved and complete is not called.
						user.setBonus((Float.parseFloat(user.getBonus()) + Float.parseFloat(bonus)) + "");
						dao.updateUser(user);
						shareOkInterface.complete();
					} else {
						// When the server returns an error code, its errorMessage is shown and the
						// stored balance is left unchanged.
						Toast.makeText(activity, jsonObject.optString("errorMessage"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, "领取失败!", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure still asks for the share points before telling the user.
				AddPointUtil.addPoint(activity, "share", "3");
				Toast.makeText(activity, "网络不给力!", Toast.LENGTH_LONG).show();
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * WeChat Moments: the title, text, picture and link shown there.
	 */
	public static void addWXPYQPlatform(UMSocialService controller, Activity activity, String title, String content,
			UMImage image, String url) {
		// setToCircle makes this handler post to Moments instead of a WeChat chat.
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, WX_APP_ID, WX_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// Moments gets its own content object, filled with the same four values as the other
		// platforms.
		controller.setShareMedia(fill(new CircleShareContent(), title, content, image, url));
	}

	/**
	 * WeChat friends: the title, text, picture and link shown there.
	 */
	public static void addWXPlatform(UMSocialService controller, Activity activity, String title, String content,
			UMImage image, String url) {
		UMWXHandler wxHandler = new UMWXHandler(activity, WX_APP_ID, WX_APP_SECRET);
		wxHandler.addToSocialSDK();
		controller.setShareMedia(fill(new WeiXinShareContent(), title, content, image, url));
	}

	/**
	 * QQ: the title, text, picture and link shown there.
	 */
	public static void addQQShare(UMSocialService controller, Activity activity, String title, String content,
			UMImage image, String url) {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY);
		// The QQ handler also receives the link directly, besides the target link on its content
		// object.
		qqSsoHandler.setTargetUrl(url);
		qqSsoHandler.addToSocialSDK();
		controller.setShareMedia(fill(new QQShareContent(), title, content, image, url));
	}

	/**
	 * Sets the same text, title, picture and link on any platform's content object and returns
	 * that object, so it can be passed straight to setShareMedia.
	 */
	private static BaseShareContent fill(BaseShareContent media, String title, String content, UMImage image,
			String url) {
		media.setShareContent(content);
		media.setTitle(title);
		media.setShareImage(image);
		media.setTargetUrl(url);
		return media;
	}
}
