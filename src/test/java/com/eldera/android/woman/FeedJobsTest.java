/*
 * End-to-end Robolectric tests that launch the real home, category, detail, reply and report
 * screens against a test server, and check both what the screens show and what the server
 * receives. Each test signs in the same user and clears the home list that DemoApplication holds
 * in static fields, so nothing carries over between tests. Rows are addressed by list position
 * with header views counted: the home list puts feeds after two headers, hence 2 + index, and
 * category lists put them after three. Server state changes are made inside blocks locked on
 * server.state(), and a null in the home feed list marks the banner slot.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.android.woman.db.FeedDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.CommentListActivity;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.ReplyCommentActivity;
import com.eldera.android.woman.ui.ReportActivity;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagJPFeedListActivity;
import com.eldera.android.woman.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.Store;

/**
 * Jobs B1–B5: the featured home, a category tab, feed detail and comments, like, the row menu. A
 * tall screen keeps every row of the small lists on screen.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class FeedJobsTest extends ServerTestBase {

	/**
	 * Runs before each test; clearing adapter also lets openHome tell a newly built list from an
	 * earlier one.
	 */
	@Before
	public void signInAndClearHomeList() throws Exception {
		login("xiaomei", "123456"); // every test here is xiaomei's
		// the home list lives in DemoApplication's static fields
		DemoApplication.adapter = null;
		DemoApplication.feeds = new ArrayList<Feed>();
	}

	// ------------------------------------------------------------------ B1 featured home

	@Test
	public void homeShowsFeaturedFeedsBannerSlotColourTagsAndCarouselRoutes() throws Exception {
		MainActivity main = openHome();
		// Only featured feeds reach the home list: feed 3 is absent until a later test marks it
		// featured, and the null at index 2 is the banner slot.
		assertEquals("[5, 4, null, 2, 1]", ids(DemoApplication.feeds));
		// Two headers plus index 2 put the banner row at position 4.
		View bannerRow = row(DemoApplication.listView, 2 + 2);
		assertEquals("夏日护肤季", ((TextView) bannerRow.findViewById(R.id.banner_title)).getText().toString());
		assertEquals(View.VISIBLE, bannerRow.findViewById(R.id.banner_layout).getVisibility());
		// Position 2 is the first feed, feed 5.
		assertEquals("夏季通勤穿搭", ((TextView) row(DemoApplication.listView, 2).findViewById(R.id.title)).getText().toString());
		// a tap on the banner's title opens the banner
		tap(DemoApplication.listView, 2 + 2, R.id.banner_title);
		// The banner's title is passed on as the name extra.
		assertEquals("夏日护肤季", shadowOf(main).getNextStartedActivity().getStringExtra("name"));

		// For header positions the list adapter hands back the header view itself, so this is the
		// live carousel header.
		View top = header(DemoApplication.listView, 1);
		ViewGroup tags = (ViewGroup) top.findViewById(R.id.tag_list_layout);
		// The tags load apart from the feeds, so the test waits for the three tag buttons.
		waitUntil(() -> tags.getChildCount() == 3);
		assertEquals("备孕交流", ((TextView) tags.getChildAt(0)).getText().toString());

		ViewPager vp = (ViewPager) top.findViewById(R.id.vp);
		waitUntil(() -> vp.getAdapter() != null);
		// Four carousel pages, each routed by its type: a tag list, the other tag list screen, a
		// feed detail and a web page.
		assertEquals(4, vp.getAdapter().getCount());
		assertRoute(main, vp, 0, TagFeedListActivity.class, "tag_id", "11");
		assertRoute(main, vp, 1, TagJPFeedListActivity.class, "tag_id", "22");
		assertRoute(main, vp, 2, NewFeedInfoActivity.class, "feed_id", "2");
		// The web page URL is passed on exactly as the server sends it, placeholder included.
		assertRoute(main, vp, 3, WebViewActivity.class, "url", server.url() + "/web/activity.html?uid={uid}");
	}

	@Test
	public void homeExchangeTagsAskForNineRandomTagsAtMostEveryThreeSeconds() throws Exception {
		openHome();
		View top = header(DemoApplication.listView, 1);
		// Two clicks in a row; the single request counted below shows that the second click was
		// ignored.
		top.findViewById(R.id.new_tag_btn).performClick();
		top.findViewById(R.id.new_tag_btn).performClick();
		settle();
		// Advancing the main looper by 600 ms lets any delayed work run before the requests are
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, requests("tag/all?limit=9&order=rand&property=2"));
		assertEquals(3, ((ViewGroup) top.findViewById(R.id.tag_list_layout)).getChildCount());
	}

	@Test
	public void homeLoadsMoreAtTheFooterAndPullDownReloadsPageOne() throws Exception {
		synchronized (server.state()) {
			// Eight featured copies of feed 4 with ids 400 to 407, each created a day after the
			// one before, which makes twelve featured feeds with the four originals.
			for (int i = 0; i < 8; i++) {
				server.state().feeds.add(copyOf(server.feed("4"), "40" + i, "2015-05-0" + (i + 1) + " 08:00:00"));
			}
		}
		openHome();
		assertEquals(11, DemoApplication.feeds.size()); // ten feeds and the banner slot
		ListAdapter la = DemoApplication.listView.getAdapter();
		// The second page brings the two remaining feeds, 11 + 2 = 13, and the oldest copy, 400,
		// comes last.
		loadMore(DemoApplication.listView);
		waitUntil(() -> DemoApplication.feeds.size() == 13);
		assertEquals("400", DemoApplication.feeds.get(12).getId());

		synchronized (server.state()) {
			server.feed("3").featured = true;
		}
		// The pull goes to the list's parent, which handles pull-down refresh for this list.
		pull((View) DemoApplication.listView.getParent());
		// Going back to 11 shows that the refresh replaced the list with page one instead of
		// appending to it.
		waitUntil(() -> DemoApplication.feeds.size() == 11);
		// Feed 3, now featured, appears on page one, and 407 is the newest copy.
		assertTrue(ids(DemoApplication.feeds).startsWith("[5, 4, null, 3, 2, 1, 407"));
	}

	// ------------------------------------------------------------------ B2 category tab

	@Test
	public void categoryTabShowsTopicFeedsAndTilesThenShowsThemFromTheCache() throws Exception {
		MainActivity main = openHome();
		Fragment tab = openCategoryTab(main, 1);
		ListView list = (ListView) tab.getView().findViewById(R.id.jx_feed_list);
		// Six rows are three headers, the two feeds of topic 1 and the footer.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// Position 3 is the first feed row.
		assertEquals("南瓜小米粥", ((TextView) row(list, 3).findViewById(R.id.title)).getText().toString());
		LinearLayout tiles = (LinearLayout) header(list, 1).findViewById(R.id.image_layout1);
		waitUntil(() -> tiles.getChildCount() == 2);
		// The tiles request asks for six random tags of property 1 under parent 1.
		assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("tag/all?limit=6&order=rand&property=1")
				&& q.endsWith("parent_id=1")));
		// The tab stores its two feeds under tag 1.
		assertEquals(2, new FeedDAO(app).findByAll("1").size());

		// the next start shows the stored feeds and asks the server for nothing
		synchronized (server.state()) {
			// With feed 4 gone from the server, the count of 6 below can only come from the stored
			// copy.
			server.state().feeds.remove(server.feed("4"));
		}
		int before = requests("feed/tag?");
		MainActivity again = openHome();
		Fragment tab2 = openCategoryTab(again, 1);
		ListView list2 = (ListView) tab2.getView().findViewById(R.id.jx_feed_list);
		waitUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 6);
		// The unchanged count shows that no new feed/tag request was made.
		assertEquals(before, requests("feed/tag?"));
	}

	@Test
	public void categoryTabRowsLeaveRoomForTheBannerOfAFullPage() throws Exception {
		// a topic with four featured feeds: the list banner (order 3) takes a slot
		synchronized (server.state()) {
			server.state().feeds.add(copyOf(server.feed("4"), "41", "2015-05-01 08:00:00"));
			server.state().feeds.add(copyOf(server.feed("4"), "42", "2015-05-02 08:00:00"));
		}
		MainActivity main = openHome();
		Fragment tab = openCategoryTab(main, 1);
		ListView list = (ListView) tab.getView().findViewById(R.id.jx_feed_list);
		// Four feeds, the banner slot and the four other rows make nine.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		// getView builds a fresh row for banner index 3, which comes after the three headers.
		View bannerRow = list.getAdapter().getView(3 + 3, null, list);
		assertEquals("话题推荐", ((TextView) bannerRow.findViewById(R.id.banner_title)).getText().toString());
		tap(list, 3 + 3, R.id.banner_title);
		Intent banner = shadowOf(main).getNextStartedActivity();
		// A list banner opens the web screen and passes its name.
		assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("话题推荐", banner.getStringExtra("name"));
	}

	// ------------------------------------------------------------------ B3 feed detail

	@Test
	public void rowTapOpensFeedDetailWhereACommentIsPostedAndShown() throws Exception {
		MainActivity main = openHome();
		// Position 2 + 4 is feed 1, because the banner slot sits at index 2.
		DemoApplication.listView.performItemClick(row(DemoApplication.listView, 2 + 4), 2 + 4, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("feed_id"));
		NewFeedInfoActivity info = Robolectric.buildActivity(NewFeedInfoActivity.class, open).setup().get();
		TextView commentNum = (TextView) info.findViewById(R.id.feed_comment_num);
		// A non-empty comment count means the detail has loaded.
		waitUntil(() -> commentNum.getText().length() > 0);
		assertEquals("今天试了新的面膜，皮肤水水的[微笑]", ((TextView) info.findViewById(R.id.feed_content)).getText().toString());
		// The label counts two while the list holds one top-level comment, so the second comment
		// is a reply.
		assertEquals("评论(2)", commentNum.getText().toString());
		ListView comments = (ListView) info.findViewById(R.id.comment_list);
		assertEquals(2, comments.getAdapter().getCount()); // header and one top-level comment

		info.findViewById(R.id.comment_btn).performClick();
		Intent reply = shadowOf(info).getNextStartedActivity();
		assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
		// The reply screen is built from the intent the detail screen started.
		ReplyCommentActivity write = Robolectric.buildActivity(ReplyCommentActivity.class, reply).setup().get();
		((EditText) write.findViewById(R.id.content)).setText("我也想试试");
		write.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> write.isFinishing());
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		// The new comment is the server's third for feed 1.
		assertEquals("我也想试试", server.comments("1").get(2).content);
		waitUntil(() -> comments.getAdapter().getCount() == 3);
		// The detail screen shows the new comment and count without the test rebuilding it.
		assertEquals("评论(3)", commentNum.getText().toString());
	}

	@Test
	public void replyButtonOpensTheCommentThreadAndAReplyGoesUnderThatComment() throws Exception {
		NewFeedInfoActivity info = openDetail("1");
		ListView comments = (ListView) info.findViewById(R.id.comment_list);
		// Position 0 is the comments header, so 1 is the first comment.
		View first = comments.getAdapter().getView(1, null, comments);
		first.findViewById(R.id.reply_btn).performClick();
		Intent thread = shadowOf(info).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), thread.getComponent().getClassName());

		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, thread).setup().get();
		assertEquals("1楼", ((TextView) list.findViewById(R.id.comment_list_title)).getText().toString());
		// Building the thread screen starts the reply screen at once, aimed at comment 1.
		Intent reply = shadowOf(list).getNextStartedActivity();
		assertEquals("1", reply.getStringExtra("comment_id"));
		ReplyCommentActivity write = Robolectric.buildActivity(ReplyCommentActivity.class, reply).setup().get();
		((EditText) write.findViewById(R.id.content)).setText("谢谢分享");
		write.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> write.isFinishing());
		Store.Comment posted = server.comments("1").get(2);
		assertEquals("1", posted.parentId);
		// The reply is stored under comment 1 with friendId 3.
		assertEquals("3", posted.friendId);
		ListView replies = (ListView) list.findViewById(R.id.comment_reply_list);
		// The first reply row now holds two child replies.
		waitUntil(() -> ((ViewGroup) replies.getAdapter().getView(0, null, replies)
				.findViewById(R.id.comment_child_layout)).getChildCount() == 2);
	}

	@Test
	public void feedDetailOfAFeedTheServerNoLongerHasShowsItsErrorMessage() throws Exception {
		// Feed 999 is not on the server.
		Intent in = new Intent(app, NewFeedInfoActivity.class).putExtra("feed_id", "999").putExtra("isClickCommentBtn", "false");
		NewFeedInfoActivity info = Robolectric.buildActivity(NewFeedInfoActivity.class, in).setup().get();
		// The toast carries the server's own error message.
		waitUntil(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, info.findViewById(R.id.loading_fail_layout).getVisibility());
	}

	@Test
	public void writingAnEmptyCommentSendsNothing() throws Exception {
		// These extras, built by hand, supply what the reply screen reads; the content field stays
		// empty.
		Intent in = new Intent(app, ReplyCommentActivity.class).putExtra("feed_id", "1").putExtra("uid", "1")
				.putExtra("title", "t").putExtra("hint", "").putExtra("comment_id", "");
		ReplyCommentActivity write = Robolectric.buildActivity(ReplyCommentActivity.class, in).setup().get();
		write.findViewById(R.id.ok_btn).performClick();
		settle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The server still holds only its two comments for feed 1.
		assertEquals(2, server.comments("1").size());
	}

	// ------------------------------------------------------------------ B4 like / unlike

	@Test
	public void likeFromARowCountsUpAddsAPointAndUnlikeCountsDown() throws Exception {
		openHome();
		Button like = (Button) row(DemoApplication.listView, 2).findViewById(R.id.like_btn); // feed 5, one like
		assertEquals("1", like.getText().toString());
		like.performClick();
		// A like also raises the user's points on the server, to 121.
		waitUntil(() -> server.user("1").point == 121);
		// likeButton reads the row again each time, because the list may rebind its views after
		// the like.
		waitUntil(() -> "2".equals(likeButton(0).getText().toString()));
		assertTrue(server.likes("1", "5"));
		// A liked row shows its count in R.color.lan, and after the unlike it goes back to
		// R.color.hui.
		assertEquals(app.getResources().getColor(R.color.lan), likeButton(0).getCurrentTextColor());

		likeButton(0).performClick();
		waitUntil(() -> "1".equals(likeButton(0).getText().toString()));
		assertFalse(server.likes("1", "5"));
		assertEquals(app.getResources().getColor(R.color.hui), likeButton(0).getCurrentTextColor());
	}

	@Test
	public void likeTheServerAlreadyHoldsShowsItsMessageAndMarksTheRowLiked() throws Exception {
		openHome();
		// The like is put on the server first, so the app's request is refused.
		addLike("5", "1");
		likeButton(0).performClick();
		waitUntil(() -> "你已经喜欢过该动态了".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		// Even though the request was refused, the row is marked liked and counts the existing
		// like, giving 2.
		assertEquals("true", DemoApplication.feeds.get(0).getIsLikes());
		assertEquals("2", likeButton(0).getText().toString());
	}

	@Test
	public void unlikeInACategoryTabUpdatesTheRowAndTheStoredCopy() throws Exception {
		MainActivity main = openHome();
		ListView list = (ListView) openCategoryTab(main, 1).getView().findViewById(R.id.jx_feed_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		Button like = (Button) row(list, 3).findViewById(R.id.like_btn); // feed 4, liked by xiaomei alone
		assertEquals("1", like.getText().toString());
		like.performClick();
		// At zero likes the button shows its label text instead of a number.
		waitUntil(() -> "赞".equals(((Button) row(list, 3).findViewById(R.id.like_btn)).getText().toString()));
		assertFalse(server.likes("1", "4"));
		Feed stored = null;
		for (Feed f : new FeedDAO(app).findByAll("1")) {
			if (f.getId().equals("4")) {
				stored = f;
			}
		}
		// The stored copy in the feed cache is updated too, so a later display from the cache
		// stays in step.
		assertEquals("0", stored.getLikeNum());
		assertEquals("false", stored.getIsLikes());
	}

	// ------------------------------------------------------------------ B5 row menu

	@Test
	public void rowMenuFollowsTheAuthorOfSomeoneElsesFeed() throws Exception {
		openHome();
		PopupWindow menu = openRowMenu(DemoApplication.listView, 2 + 1); // feed 4 by user 4
		// The feed is by another user, so the menu offers follow and hides delete.
		assertEquals("关注", ((TextView) menu.getContentView().findViewById(R.id.gz_text)).getText().toString());
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.delete).getVisibility());
		menu.getContentView().findViewById(R.id.gz).performClick();
		waitUntil(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.follows("1", "4"));
		// The feed's relationship in the shared list becomes 1 once the author is followed.
		assertEquals("1", DemoApplication.feeds.get(1).getRelationship());
	}

	@Test
	public void categoryRowMenuUnfollowsAnAuthorAlreadyFollowed() throws Exception {
		MainActivity main = openHome();
		Fragment tab = openCategoryTab(main, 1);
		ListView list = (ListView) tab.getView().findViewById(R.id.jx_feed_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		PopupWindow menu = openRowMenu(list, 4); // feed 2 by user 3, followed
		// The author is already followed, so the menu offers to unfollow.
		assertEquals("取消关注", ((TextView) menu.getContentView().findViewById(R.id.gz_text)).getText().toString());
		menu.getContentView().findViewById(R.id.gz).performClick();
		waitUntil(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.follows("1", "3"));
	}

	@Test
	public void rowMenuDeletesOwnFeed() throws Exception {
		openHome();
		PopupWindow menu = openRowMenu(DemoApplication.listView, 2 + 4); // feed 1 by xiaomei
		// On the user's own feed the menu hides follow and offers delete.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.gz).getVisibility());
		menu.getContentView().findViewById(R.id.delete).performClick();
		waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.feed("1"));
		// The deleted feed leaves the list, and the banner slot stays in place.
		assertEquals("[5, 4, null, 2]", ids(DemoApplication.feeds));
	}

	@Test
	public void rowMenuReportNeedsAReasonThenSendsIt() throws Exception {
		MainActivity main = openHome();
		PopupWindow menu = openRowMenu(DemoApplication.listView, 2 + 3); // feed 2 by user 3
		menu.getContentView().findViewById(R.id.jb).performClick();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), in.getComponent().getClassName());
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, in).setup().get();

		// Sending without a reason only shows a toast, and no request reaches feed/report.
		report.findViewById(R.id.ok_btn).performClick();
		settle();
		assertEquals("请选择一个理由!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("feed/report"));

		// layout3 picks a reason, and its text is sent as the content field.
		report.findViewById(R.id.layout3).performClick();
		report.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.submissions("report").size());
		assertEquals("2", server.submissions("report").get(0).fields.get("feed_id"));
		assertEquals("不当言论", server.submissions("report").get(0).fields.get("content"));
		// The report screen closes after a successful report.
		assertTrue(report.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity openHome() {
		// Cleared here too, so the wait below passes only for the adapter this activity builds.
		DemoApplication.adapter = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> DemoApplication.adapter != null && DemoApplication.listView.getAdapter() != null);
		idle();
		return main;
	}

	private Fragment openCategoryTab(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.start_main_pager);
		// The pager must hold all four pages before one can be selected.
		waitUntil(() -> pager.getAdapter().getCount() == 4);
		pager.setCurrentItem(position);
		frame();
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// tag finds the page's fragment.
		waitUntil(() -> main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.start_main_pager + ":" + position) != null);
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.start_main_pager + ":" + position);
		// The fragment exists before its view, and the lists can be found only once its view is
		// built.
		waitUntil(() -> f.getView() != null);
		return f;
	}

	private NewFeedInfoActivity openDetail(String feedId) {
		Intent in = new Intent(app, NewFeedInfoActivity.class).putExtra("feed_id", feedId).putExtra("isClickCommentBtn", "false");
		NewFeedInfoActivity info = Robolectric.buildActivity(NewFeedInfoActivity.class, in).setup().get();
		TextView commentNum = (TextView) info.findViewById(R.id.feed_comment_num);
		waitUntil(() -> commentNum.getText().length() > 0);
		return info;
	}

	/** The on-screen row view at a list position (header views counted). */
	private View row(ListView list, int position) {
		frame();
		// Only on-screen rows are children, offset by the first visible position; this is why the
		// test asks for a tall screen.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not on screen", v);
		return v;
	}

	private Button likeButton(int feedIndex) {
		return (Button) row(DemoApplication.listView, 2 + feedIndex).findViewById(R.id.like_btn);
	}

	private View header(ListView list, int position) {
		// For header positions this returns the header view itself; for any other position it
		// returns a fresh row that is not attached.
		return list.getAdapter().getView(position, null, list);
	}

	private PopupWindow openRowMenu(ListView list, int position) {
		row(list, position).findViewById(R.id.more_btn).performClick();
		// The menu is read from the application's shadow as the most recent popup.
		return shadowOf(app).getLatestPopupWindow();
	}

	private void assertRoute(Activity main, ViewPager vp, int page, Class<?> screen, String extra, String value) {
		// instantiateItem with the pager as container gives the page's view, and the route is
		// taken when that view is clicked.
		View image = (View) vp.getAdapter().instantiateItem((ViewGroup) vp, page);
		image.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(extra));
	}


	private static String ids(List<Feed> feeds) {
		List<String> out = new ArrayList<String>();
		for (Feed f : feeds) {
			// A banner slot prints as null, which gives strings like [5, 4, null, 2, 1].
			out.add(f == null ? "null" : f.getId());
		}
		return out.toString();
	}

	private static Store.Feed copyOf(Store.Feed src, String id, String createdAt) {
		Store.Feed f = new Store.Feed();
		f.id = id;
		f.userId = src.userId;
		// Each title gains its id so the copies differ, and featured is set so they reach the home
		// list.
		f.title = src.title + id;
		f.content = src.content;
		f.type = src.type;
		f.anonymous = src.anonymous;
		f.createdAt = createdAt;
		f.updatedAt = createdAt;
		f.images.addAll(src.images);
		f.tagIds.addAll(src.tagIds);
		f.featured = true;
		return f;
	}

	// ------------------------------------------------------------------ failures

	@Test
	public void reportWithTheServerDownLetsGoOfTheDialog() throws Exception {
		Intent in = new Intent(app, ReportActivity.class).putExtra("feed_id", "2").putExtra("uid", "1");
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, in).setup().get();
		// The server goes down after the screen is built, so only the sending fails.
		serverDown();
		report.findViewById(R.id.layout1).performClick();
		report.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> "网络不给力!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is dismissed after the network failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void privateReplyKeepsItsReaderAfterAnEmptyTry() throws Exception {
		Intent in = new Intent(app, ReplyCommentActivity.class).putExtra("feed_id", "1").putExtra("uid", "1")
				.putExtra("title", "t").putExtra("hint", "").putExtra("comment_id", "").putExtra("visible_uid", "3");
		ReplyCommentActivity write = Robolectric.buildActivity(ReplyCommentActivity.class, in).setup().get();
		write.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The private-reply toggle is pressed after the failed empty send, and the posted comment
		// must still carry reader 3.
		write.findViewById(R.id.visible_btn).performClick();
		((EditText) write.findViewById(R.id.content)).setText("悄悄话");
		write.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> write.isFinishing());
		assertEquals("3", server.comments("1").get(2).visibleUid);
	}

	// ------------------------------------------------------------------ B1/B2: failures, header and banner taps

	@Test
	public void homeFailureShowsRetryAndHeaderBannerTapsAndLaterPagesAreSafe() throws Exception {
		// With the server down from the start, the home shows its failure layout and hides the
		// loading one.
		serverDown();
		MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
		View fail = down.findViewById(R.id.loading_fail_layout);
		waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, fail.getVisibility());
		assertEquals(View.GONE, down.findViewById(R.id.loading_layout).getVisibility());

		// Points the app's base URL back at the running test server.
		AnalysisJsonUtil.httpUrl = server.url();
		synchronized (server.state()) {
			for (int i = 0; i < 8; i++) {
				server.state().feeds.add(copyOf(server.feed("4"), "40" + i, "2015-05-0" + (i + 1) + " 08:00:00"));
			}
			// The fourth carousel page gets an absolute URL in place of a tag id, and the route
			// passes it on as it is.
			server.state().carousel.get(3).tagId = "https://example.org/summer";
		}
		MainActivity main = openHome();
		// the carousel header and the banner slot open no feed
		DemoApplication.listView.performItemClick(null, 1, 0);
		DemoApplication.listView.performItemClick(null, 2 + 2, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		ViewPager vp = (ViewPager) header(DemoApplication.listView, 1).findViewById(R.id.vp);
		waitUntil(() -> vp.getAdapter() != null);
		assertRoute(main, vp, 3, WebViewActivity.class, "url", "https://example.org/summer");

		// a banner without an order, as page 1 takes it, on page 2
		synchronized (server.state()) {
			server.state().banners.get(0).order = "";
		}
		pull((View) DemoApplication.listView.getParent());
		// Ten rows and no null: a banner with an empty order takes no slot in page one.
		waitUntil(() -> DemoApplication.feeds.size() == 10);
		ListAdapter la = DemoApplication.listView.getAdapter();
		loadMore(DemoApplication.listView);
		// Page two adds the last two feeds.
		waitUntil(() -> DemoApplication.feeds.size() == 12);
		assertEquals("400", DemoApplication.feeds.get(11).getId());
	}

	@Test
	public void categoryTabSurvivesTapsRefusalsFailuresAndPageSwitches() throws Exception {
		synchronized (server.state()) { // four featured feeds: the list banner (order 3) takes a slot
			for (String id : new String[] {"41", "42"}) {
				server.state().feeds.add(copyOf(server.feed("4"), id, "2015-05-01 08:00:00"));
			}
		}
		addUnplacedListBanner();
		MainActivity main = openHome();
		Fragment tab = openCategoryTab(main, 1);
		ListView list = (ListView) tab.getView().findViewById(R.id.jx_feed_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		assertEquals("话题推荐", ((TextView) list.getAdapter().getView(3 + 3, null, list).findViewById(R.id.banner_title)).getText().toString());
		// the two headers and the banner slot open no feed
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 3 + 3, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// a refused follow of a feed the list no longer holds
		main.sendBroadcast(new Intent("follow_tag_1").putExtra("feed_id", "999").putExtra("user_id", "999")
				.putExtra("gz_tou", "friend/follow"));
		// The toast starts with the failure text and may carry the server's message after it;
		// String.valueOf keeps a missing toast from throwing.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("关注失败!"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("关注失败!"));

		serverDown();
		// btn2 on the tab's second header reloads from the server, which is now down.
		header(list, 2).findViewById(R.id.btn2).performClick();
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View fail = tab.getView().findViewById(R.id.loading_fail_layout);
		waitUntil(() -> !loading.isShowing() && fail.getVisibility() == View.VISIBLE);
		assertFalse(loading.isShowing());
		assertEquals(View.VISIBLE, fail.getVisibility());
		// After the failure the other header button can be used again.
		assertTrue(header(list, 2).findViewById(R.id.btn1).isEnabled());
		AnalysisJsonUtil.httpUrl = server.url();
		// Tapping the failure layout retries, this time against the running server.
		fail.performClick();
		waitUntil(() -> fail.getVisibility() == View.GONE);
		settle();

		// shown again: the stored feeds, and a tap opens the feed its row shows
		ViewPager pager = (ViewPager) main.findViewById(R.id.start_main_pager);
		// Going to page 2 and back without animation shows the tab again.
		pager.setCurrentItem(2, false);
		frame();
		pager.setCurrentItem(1, false);
		frame();
		settle();
		// The rows then come from the stored feeds.
		assertEquals(new FeedDAO(app).findByAll("1").size(), rowsAdapter(list).getCount());
		String shown = ((Feed) rowsAdapter(list).getItem(0)).getId();
		// Position 3 is the first feed row, and the tap must open the feed that row shows.
		list.performItemClick(null, 3, 0);
		assertEquals(shown, shadowOf(main).getNextStartedActivity().getStringExtra("feed_id"));

		// its view built again: one like request per broadcast
		pager.setCurrentItem(3, false);
		frame();
		pager.setCurrentItem(1, false);
		frame();
		settle();
		main.sendBroadcast(new Intent("like_tag_1").putExtra("feed_id", shown).putExtra("tou", "feed/like"));
		settle();
		assertEquals(1, requests("feed/like?"));
	}
}
