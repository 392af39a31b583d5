/*
 * Exercises the topic screens end to end: a topic's page, the column variant, the per-user hub,
 * followed topics, browsing and search, categories, the discover tab and the in-app web page. Each
 * test logs in, opens or follows activities with intents built from extras, waits for the server's
 * answers, and asserts on list rows, labels, started intents, toasts and the requests or
 * submissions the server recorded. Server state is shared with the server side and is edited only
 * inside synchronized blocks on server.state(). Later sections cut the server off with
 * serverDown(), then point AnalysisJsonUtil.httpUrl back at it to check failure views, paging and
 * repeated instances.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.EditUserInfoActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.MyTagListActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.PublishFeedActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.SqActivity;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagIndexActivity;
import com.eldera.android.woman.ui.TagJPFeedListActivity;
import com.eldera.android.woman.ui.TagNewListActivity;
import com.eldera.android.woman.ui.TagTypeListActivity;
import com.eldera.android.woman.ui.TagTypeTagListActivity;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apiserver.Store;

/** Jobs C1–C8: topic pages, the topics hub, browsing, categories, discover tab, in-app web page. */
public class TopicJobsTest extends ServerTestBase {

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T open(Class<T> cls, String... extras) {
		// Extras come in key/value pairs; an odd count fails on extras[k + 1]. For example,
		// ("tag_id", "12", "uid", "1") puts two extras, at k = 0 and k = 2.
		Intent i = new Intent(app, cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Builds the activity the given one started last, from the intent it sent. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// next(from, cls) supplies the intent the earlier screen sent, so the new activity sees
		// exactly the extras the app chose.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	private static View row(AdapterView<?> list, int i) {
		// Asks the adapter for a fresh view of position i with no recycled view, so rows that are
		// not laid out on screen can still be read.
		return rowsAdapter(list).getView(i, null, list);
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			// Each row is expected to carry an R.id.tag_name TextView; a row without it throws a
			// NullPointerException here.
			out.add(((TextView) row(list, i).findViewById(R.id.tag_name)).getText().toString());
		}
		return out;
	}

	/** A view of the screen's own bars: the feed rows carry views with the same ids. */
	private static View bar(Activity a, int id) {
		// The content frame's first child is the layout's root; its direct children are searched
		// rather than the whole tree.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			View c = root.getChildAt(i);
			// The swipe-refresh child is skipped because feed rows inside it reuse the same ids,
			// and a search of the whole tree could return a row's button.
			if (c.getId() != R.id.swipeRefreshLayout && c.findViewById(id) != null) {
				return c.findViewById(id);
			}
		}
		// Null when no bar holds the id, which makes the caller's performClick throw.
		return null;
	}

	/** The list of the hub's page i (0 followed, 1 posted, 2 created topics). */
	private static ListView hubList(TagIndexActivity hub, int i) {
		ViewPager pager = hub.findViewById(R.id.vPager2);
		// getView() is null until the page fragment has built its view, so this only works once
		// the hub is set up.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.gz_feed_list);
	}

	private TagFeedListActivity topic(String tagId) {
		TagFeedListActivity t = open(TagFeedListActivity.class, "tag_id", tagId);
		// A non-empty topic name means the topic's header answer has been applied, so its buttons
		// show their real state.
		waitUntil(() -> text(t, R.id.tag_name).length() > 0);
		return t;
	}

	// ---------------------------------------------------------------- C1 topic page

	@Test
	public void topicSubscribeShowsSubscribedAndServerListsIt() throws Exception {
		login("xiaomei", "123456");
		TagFeedListActivity t = topic("12");
		assertEquals("宝宝辅食", text(t, R.id.tag_name));
		assertEquals("订阅", text(t, R.id.subscription_btn));

		// The first click subscribes and the second unsubscribes; the label and the server's
		// follow record must agree after each.
		t.findViewById(R.id.subscription_btn).performClick();
		waitUntil(() -> "已订阅".equals(text(t, R.id.subscription_btn)));
		assertEquals("已订阅", text(t, R.id.subscription_btn));
		assertTrue(server.followsTag("1", "12"));

		t.findViewById(R.id.subscription_btn).performClick();
		waitUntil(() -> "订阅".equals(text(t, R.id.subscription_btn)));
		assertFalse(server.followsTag("1", "12"));
	}

	@Test
	public void topicSubscribeRefusedByServerShowsFailureAndKeepsButton() throws Exception {
		login("xiaomei", "123456");
		TagFeedListActivity t = topic("12");
		// Marking user 1 as a follower directly in the store, while the screen still shows the
		// unsubscribed label, makes the server refuse the next subscribe.
		synchronized (server.state()) {
			server.state().tag("12").followers.put("1", "2015-07-01 00:00:00");
		}
		t.findViewById(R.id.subscription_btn).performClick();
		waitUntil(() -> "失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("失败!", ShadowToast.getTextOfLatestToast());
		// After the refusal the button keeps its old label and stays visible, so the user can try
		// again.
		assertEquals("订阅", text(t, R.id.subscription_btn));
		assertEquals(View.VISIBLE, t.findViewById(R.id.subscription_btn).getVisibility());
	}

	@Test
	public void topicTabsListNewestFeaturedAndRelated() throws Exception {
		login("xiaomei", "123456");
		TagFeedListActivity t = topic("22");
		ListView list = t.findViewById(R.id.feed_list);
		// Topic 22 has two newest posts, one featured and one related topic, matching the counts
		// in the three tab labels.
		waitUntil(() -> count(list) == 2);
		assertEquals("最新(2)", text(t, R.id.tag_new_feed_text));
		assertEquals("精华(1)", text(t, R.id.tag_jx_feed_text));
		assertEquals("相关话题(1)", text(t, R.id.tag_user_text));

		t.findViewById(R.id.tag_jx_feed).performClick();
		waitUntil(() -> count(list) == 1);
		assertEquals(1, count(list));
		// Position 3 is the position these lists map to their first row; here it must open feed 5,
		// the only featured post.
		list.performItemClick(null, 3, 0);
		assertEquals("5", next(t, NewFeedInfoActivity.class).getStringExtra("feed_id"));

		t.findViewById(R.id.tag_user).performClick();
		// The related tab swaps the list's rows for topic rows, which is why names() can read
		// tag_name from them.
		assertEquals(List.of("#护肤心得#"), names(list));
		list.performItemClick(null, 3, 0);
		assertEquals("21", next(t, TagFeedListActivity.class).getStringExtra("tag_id"));
	}

	@Test
	public void topicShareAndPostCarryTheTopic() throws Exception {
		login("xiaomei", "123456");
		TagFeedListActivity t = topic("12");
		// Clearing the share content first means the assertion can only see what the share click
		// set.
		DemoApplication.mController.setShareContent(null);
		bar(t, R.id.share_btn).performClick();
		// The content is read through reflection because the controller is checked through its
		// shareContent field.
		Field f = DemoApplication.mController.getClass().getDeclaredField("shareContent");
		f.setAccessible(true);
		assertEquals("闺蜜们正在热议话题#宝宝辅食#,快来参与吧。", f.get(DemoApplication.mController));

		bar(t, R.id.publish_btn).performClick();
		assertEquals("宝宝辅食", next(t, PublishFeedActivity.class).getStringExtra("tag_name"));

		// The creator's avatar opens that user's profile, user 4 for topic 12.
		t.findViewById(R.id.creator_image).performClick();
		assertEquals("4", next(t, UserInfoActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void applyFormChecksEachFieldBeforeSending() throws Exception {
		login("xiaomei", "123456");
		TagFeedListActivity t = topic("12");
		t.findViewById(R.id.sq_btn).performClick();
		SqActivity sq = follow(t, SqActivity.class);
		// Each row breaks one field in order (reason, email, qq) and ends with the toast that
		// field's check shows.
		String[][] bad = {
				{"", "me@example.com", "12345", "请输入申请理由!"},
				{"我想主持", "not-an-email", "12345", "输入的邮箱有误!"},
				{"我想主持", "me@example.com", "qq12", "输入的qq有误!"}};
		for (String[] c : bad) {
			fill(sq, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// After settling, neither a stored submission nor any request path mentioning tag/apply
		// may exist, so every rejection happened before sending.
		settle();
		assertTrue(server.submissions("tag_apply").isEmpty());
		for (String r : server.requests()) {
			assertFalse(r, r.contains("tag/apply"));
		}

		fill(sq, "我想主持", "me@example.com", "12345");
		// A valid form is sent and the screen closes itself; the single stored submission carries
		// the email, qq and the topic id taken from the intent.
		waitUntil(sq::isFinishing);
		assertTrue(sq.isFinishing());
		assertEquals(1, server.submissions("tag_apply").size());
		assertEquals("me@example.com", server.submissions("tag_apply").get(0).fields.get("email"));
		assertEquals("12345", server.submissions("tag_apply").get(0).fields.get("qq"));
		assertEquals("12", server.submissions("tag_apply").get(0).fields.get("tag_id"));
	}

	@Test
	public void applyTwiceShowsServerRefusal() throws Exception {
		login("xiaomei", "123456");
		SqActivity first = open(SqActivity.class, "tag_id", "12", "uid", "1");
		fill(first, "我想主持", "me@example.com", "12345");
		waitUntil(first::isFinishing);
		SqActivity again = open(SqActivity.class, "tag_id", "12", "uid", "1");
		fill(again, "再申请", "me@example.com", "12345");
		// String.valueOf guards against a null toast text while waiting for the refusal.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请失败"));
		assertEquals("申请失败你已经申请过了,请耐心等待审核", ShadowToast.getTextOfLatestToast());
		// On refusal the form stays open, and the server still holds only the first submission.
		assertFalse(again.isFinishing());
		assertEquals(1, server.submissions("tag_apply").size());
	}

	/**
	 * Every call sets all three fields and clicks OK, so each call is one full submission attempt.
	 */
	private static void fill(SqActivity sq, String reason, String email, String qq) {
		((EditText) sq.findViewById(R.id.sq_edit)).setText(reason);
		((EditText) sq.findViewById(R.id.email_edit)).setText(email);
		((EditText) sq.findViewById(R.id.qq_edit)).setText(qq);
		sq.findViewById(R.id.ok_btn).performClick();
	}

	// ---------------------------------------------------------------- C2 column topic

	@Test
	public void columnTopicSplitsCheckedAuthorsFromEveryone() throws Exception {
		login("xiaomei", "123456");
		TagJPFeedListActivity t = open(TagJPFeedListActivity.class, "tag_id", "22");
		ListView list = t.findViewById(R.id.feed_list);
		// Waiting on both the header name and one row keeps the asserts from racing the two
		// separate answers.
		waitUntil(() -> text(t, R.id.tag_name).length() > 0 && count(list) == 1);
		assertEquals("穿搭专栏", text(t, R.id.tag_name));
		assertEquals("专栏(1)", text(t, R.id.tag_new_feed_text));
		assertEquals("大家聊(1)", text(t, R.id.tag_jx_feed_text));
		list.performItemClick(null, 3, 0);
		assertEquals("5", next(t, NewFeedInfoActivity.class).getStringExtra("feed_id"));

		t.findViewById(R.id.tag_jx_feed).performClick();
		// Waiting for a request with checked=0 confirms the second tab sent its own query;
		// settle() then lets the answer reach the list before the click.
		waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("checked=0")) && count(list) == 1);
		settle();
		list.performItemClick(null, 3, 0);
		assertEquals("6", next(t, NewFeedInfoActivity.class).getStringExtra("feed_id"));

		t.findViewById(R.id.subscription_btn).performClick();
		waitUntil(() -> "已订阅".equals(text(t, R.id.subscription_btn)));
		assertTrue(server.followsTag("1", "22"));
	}

	// ---------------------------------------------------------------- C3 topics hub

	@Test
	public void profileOpensHubWithFollowedPostedAndCreatedTopics() throws Exception {
		login("xiaomei", "123456");
		UserInfoActivity profile = open(UserInfoActivity.class, "user_id", "2");
		// The profile's name label changing to the expected user shows the profile answer has
		// arrived before the topics entry is tapped.
		waitUntil(() -> "丽丽".equals(text(profile, R.id.name2)));
		profile.findViewById(R.id.tag_layout).performClick();
		TagIndexActivity hub = follow(profile, TagIndexActivity.class);
		// All three pages load on their own; the hub is only checked once every page has its
		// expected count (followed 1, posted 3, created 1).
		waitUntil(() -> count(hubList(hub, 0)) == 1 && count(hubList(hub, 1)) == 3 && count(hubList(hub, 2)) == 1);
		assertEquals(List.of("#穿搭专栏#"), names(hubList(hub, 0)));
		assertEquals(List.of("#恋爱日记#", "#穿搭专栏#", "#婆媳关系#"), names(hubList(hub, 1)));
		assertEquals(List.of("#恋爱日记#"), names(hubList(hub, 2)));

		((RadioGroup) hub.findViewById(R.id.tags)).getChildAt(2).performClick();
		assertEquals(2, ((android.support.v4.view.ViewPager) hub.findViewById(R.id.vPager2)).getCurrentItem());
		// In hub lists, position 1 maps to the first row, here topic 32.
		hubList(hub, 2).performItemClick(null, 1, 0);
		assertEquals("32", next(hub, TagFeedListActivity.class).getStringExtra("tag_id"));
	}

	// ---------------------------------------------------------------- C4 my topics

	@Test
	public void myTopicsListsFollowsWithUnreadBadgeClearedByVisit() throws Exception {
		login("xiaomei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_tags).performClick();
		MyTagListActivity mine = follow(main, MyTagListActivity.class);
		ListView list = mine.findViewById(R.id.gz_feed_list);
		waitUntil(() -> count(list) == 2);
		assertEquals("我的话题", text(mine, R.id.title));
		assertEquals(List.of("#备孕交流#", "#护肤心得#"), names(list));
		// Row 0 must show a visible unread badge with count 2 before the topic is visited.
		TextView badge = row(list, 0).findViewById(R.id.new_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		list.performItemClick(null, 1, 0);
		TagFeedListActivity t = follow(mine, TagFeedListActivity.class);
		waitUntil(() -> "备孕交流".equals(text(t, R.id.tag_name)));

		// A new list screen reloads from the server, so a hidden badge there shows the visit
		// cleared the unread count on the server side.
		MyTagListActivity again = open(MyTagListActivity.class, "user_id", "1", "title", "我的话题");
		ListView list2 = again.findViewById(R.id.gz_feed_list);
		waitUntil(() -> count(list2) == 2);
		assertEquals(View.GONE, row(list2, 0).findViewById(R.id.new_num).getVisibility());
	}

	@Test
	public void myTopicsEmptyOffersBrowsingOnlyToTheOwner() throws Exception {
		login("yueyue", "123456");
		MyTagListActivity mine = open(MyTagListActivity.class, "user_id", "5", "title", "我的话题");
		// User 5 follows nothing, so the empty view appears with the owner's prompt.
		waitUntil(() -> mine.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("您还没有订阅话题,去看看吧!", text(mine, R.id.nodata_text));
		mine.findViewById(R.id.nodata_text).performClick();
		next(mine, TagNewListActivity.class);

		// For another user's list the empty text changes wording, set by the title extra and user
		// id.
		MyTagListActivity hers = open(MyTagListActivity.class, "user_id", "2", "title", "她的话题");
		assertEquals("她还没有订阅话题!", text(hers, R.id.nodata_text));
	}

	// ---------------------------------------------------------------- C5 browse and search

	@Test
	public void browseThenSearchListsOnlyMatchesHighlighted() throws Exception {
		login("xiaomei", "123456");
		TagNewListActivity b = open(TagNewListActivity.class);
		ListView list = b.findViewById(R.id.tag_list);
		// With no search text the browse list holds all six seeded topics.
		waitUntil(() -> count(list) == 6);
		assertEquals(6, count(list));

		((EditText) b.findViewById(R.id.content_edit)).setText("护肤");
		waitUntil(() -> count(list) == 1);
		TextView name = row(list, 0).findViewById(R.id.tag_name);
		assertEquals("#护肤心得#", name.getText().toString());
		Spanned s = (Spanned) name.getText();
		ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		// The highlight span starts at 1 and ends at 3: in the shown name, index 0 is the leading
		// '#', the two matched characters sit at 1 and 2, and the end is exclusive.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(3, s.getSpanEnd(spans[0]));
		tap(list, 1, R.id.tag_name);
		assertEquals("21", next(b, TagFeedListActivity.class).getStringExtra("tag_id"));
		// pull-to-refresh and retry keep the search
		int searches = requests("tag/search");
		pull(b.findViewById(R.id.swipeRefreshLayout));
		b.findViewById(R.id.loading_fail_layout).performClick();
		waitUntil(() -> requests("tag/search") == searches + 2);
		settle();
		assertEquals(1, requests("tag/all"));
		assertEquals(List.of("#护肤心得#"), names(list));

		((EditText) b.findViewById(R.id.content_edit)).setText("没有这个");
		// A search with no match empties the list; clearing the text brings back all six topics.
		waitUntil(() -> count(list) == 0);
		assertEquals(0, count(list));
		((EditText) b.findViewById(R.id.content_edit)).setText("");
		waitUntil(() -> count(list) == 6);
		assertEquals(6, count(list));

		// eleven matches: the next page asks the search again
		synchronized (server.state()) {
			// Eleven matching topics exceed one page of ten, so the first answer shows 10 and
			// load-more must send the search again for the eleventh, not fall back to the full
			// list.
			for (int i = 0; i < 11; i++) {
				Store.Tag t = new Store.Tag();
				t.id = "9" + i;
				t.name = "瑜伽" + i;
				t.parentId = "2";
				t.type = "2";
				t.content = "";
				server.state().tags.add(t);
			}
		}
		((EditText) b.findViewById(R.id.content_edit)).setText("瑜伽");
		waitUntil(() -> count(list) == 10);
		loadMore(list);
		waitUntil(() -> count(list) > 10);
		settle();
		assertEquals(11, count(list));
		// Every row after paging must still be a match, showing page 2 came from the search.
		assertTrue(names(list).stream().allMatch(n -> n.startsWith("#瑜伽")));
	}

	// ---------------------------------------------------------------- C6 categories

	@Test
	public void categoriesOpenTheirTopics() throws Exception {
		login("xiaomei", "123456");
		TagTypeListActivity types = open(TagTypeListActivity.class);
		GridView grid = types.findViewById(R.id.tag_list);
		// Three categories come back; tapping the second one's image opens its topics with its
		// name as the title.
		waitUntil(() -> count(grid) == 3);
		assertEquals(List.of("孕育", "美丽", "情感"), names(grid));
		row(grid, 1).findViewById(R.id.tag_image).performClick();
		TagTypeTagListActivity sub = follow(types, TagTypeTagListActivity.class);
		ListView list = sub.findViewById(R.id.gz_feed_list);
		waitUntil(() -> count(list) == 2);
		assertEquals("美丽", text(sub, R.id.title));
		assertEquals(List.of("#护肤心得#", "#穿搭专栏#"), names(list));
	}

	// ---------------------------------------------------------------- C7 discover tab

	@Test
	public void discoverTabBannersOpenWebPageAndTilesOpenTopics() throws Exception {
		login("xiaomei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_tab_find).performClick();
		// idle() runs the work the tab click posted, so the discover view and its requests exist
		// before the views are looked up.
		idle();
		View find = main.findViewById(R.id.start_main_find);
		GridView grid = find.findViewById(R.id.tag_list);
		waitUntil(() -> count(grid) == 6);
		assertEquals(6, count(grid));
		assertEquals("备孕交流", ((TextView) row(grid, 0).findViewById(R.id.tag_name)).getText().toString());
		assertEquals(View.VISIBLE, find.findViewById(R.id.viewpage_view).getVisibility());

		android.support.v4.view.ViewPager vp = find.findViewById(R.id.vp);
		assertEquals(2, vp.getAdapter().getCount());
		// instantiateItem builds the banner page directly; clicking it must open the web screen
		// with the banner's name and URL.
		View banner = (View) vp.getAdapter().instantiateItem(vp, 0);
		banner.performClick();
		Intent web = next(main, WebViewActivity.class);
		assertEquals("晒出你的好孕", web.getStringExtra("name"));
		// The URL still holds the {uid} placeholder in the intent; the web screen fills it in, as
		// the next test checks.
		assertEquals(server.url() + "/web/activity.html?uid={uid}", web.getStringExtra("url"));

		row(grid, 0).findViewById(R.id.tag_image).performClick();
		assertEquals("11", next(main, TagFeedListActivity.class).getStringExtra("tag_id"));

		// The category button on the discover tab opens the category list.
		find.findViewById(R.id.type_btn).performClick();
		next(main, TagTypeListActivity.class);
	}

	// ---------------------------------------------------------------- C8 in-app web page

	@Test
	public void webPageLoadsForUserWithAuthAndBridgeOpensTopic() throws Exception {
		login("xiaomei", "123456");
		WebViewActivity w = open(WebViewActivity.class, "name", "晒出你的好孕",
				"url", server.url() + "/web/activity.html?uid={uid}", "image", server.url() + "/attachments/banner2.png");
		assertEquals("晒出你的好孕", text(w, R.id.title));
		ShadowWebView web = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview));
		// The loaded URL has {uid} replaced with the logged-in user's id, 1.
		assertEquals(server.url() + "/web/activity.html?uid=1", web.getLastLoadedUrl());
		String auth = new String(Base64.decode(web.getLastAdditionalHttpHeaders().get("auth"), Base64.DEFAULT),
				StandardCharsets.UTF_8);
		// The regex pulls out whatever time value the app used, so the expected string can be
		// rebuilt without knowing the clock.
		String time = auth.replaceAll(".*time=([^&]*).*", "$1");
		// The sign covers the same values in a different order: with time 100, the header must
		// read "uid=1&time=100&sign=" followed by the MD5 of "time=100&uid=1".
		assertEquals("uid=1&time=" + time + "&sign=" + MD5.getMD5("time=" + time + "&uid=1"), auth);

		Object bridge = web.getJavascriptInterface("buttonListner");
		// The bridge object is reached through Robolectric's record of registered JavaScript
		// interfaces, and its method is invoked the way page script would call it.
		bridge.getClass().getMethod("openTagActivity", String.class).invoke(bridge, "22");
		assertEquals("22", next(w, TagFeedListActivity.class).getStringExtra("tag_id"));
	}

	@Test
	public void webShareAsksForPhoneFirstWhenUserHasNone() throws Exception {
		login("lili", "123456");
		WebViewActivity w = open(WebViewActivity.class, "name", "活动", "url", server.url() + "/web/activity.html", "image", "");
		Object bridge = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getJavascriptInterface("buttonListner");
		Method share = bridge.getClass().getMethod("shareActivity", String.class);
		share.invoke(bridge, "http://share.example/a");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// This user has no phone number, so the dialog's no button leads to editing the profile,
		// with isinpage set to me.
		d.findViewById(R.id.no).performClick();
		assertEquals("me", next(w, EditUserInfoActivity.class).getStringExtra("isinpage"));
	}

	@Test
	public void webShareWithPhoneSharesTheActivityLink() throws Exception {
		login("xiaomei", "123456");
		WebViewActivity w = open(WebViewActivity.class, "name", "活动", "url", server.url() + "/web/activity.html", "image", "");
		Object bridge = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getJavascriptInterface("buttonListner");
		bridge.getClass().getMethod("shareActivity", String.class).invoke(bridge, "http://share.example/a");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请确认手机号是否正确，方便官方联系您领取奖品，不会泄露隐私。",
				((TextView) d.findViewById(R.id.content)).getText().toString());
		// With a phone number on file, the yes2 button closes the dialog and shares; idle() runs
		// the posted work that shows the toast.
		d.findViewById(R.id.yes2).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- failures, paging, second instances

	private static boolean failShown(Activity a) {
		// frame() runs first so the visibility read reflects the latest posted UI work.
		frame();
		return a.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
	}

	@Test
	public void topicScreensShowFailureWhenTopicIsGoneOrServerIsDown() throws Exception {
		login("xiaomei", "123456");
		// Topic 99 does not exist on the server, so both topic screens must end on the failure
		// view rather than staying on loading.
		for (Activity a : List.of(open(TagFeedListActivity.class, "tag_id", "99"),
				open(TagJPFeedListActivity.class, "tag_id", "99"))) {
			waitUntil(() -> failShown(a));
			assertTrue(a.getClass().getSimpleName(), failShown(a));
		}
		// With the server down, every list screen must reach the same failure state: failure
		// layout visible and loading layout gone.
		serverDown();
		List<Activity> screens = List.of(open(TagFeedListActivity.class, "tag_id", "22"),
				open(TagJPFeedListActivity.class, "tag_id", "22"),
				open(MyTagListActivity.class, "user_id", "1", "title", "我的话题"),
				open(TagNewListActivity.class), open(TagTypeListActivity.class),
				open(TagTypeTagListActivity.class, "parent_id", "2", "title", "美丽"));
		for (Activity a : screens) {
			waitUntil(() -> failShown(a));
			assertTrue(a.getClass().getSimpleName(), failShown(a));
		}
		// a subscribe that can't reach the server gives its button back
		for (Class<? extends Activity> cls : List.of(TagFeedListActivity.class, TagJPFeedListActivity.class)) {
			// Each loop pass puts the base URL back, because the previous pass ended with
			// serverDown.
			AnalysisJsonUtil.httpUrl = server.url();
			Activity a = open(cls, "tag_id", "12");
			waitUntil(() -> text(a, R.id.tag_name).length() > 0);
			serverDown();
			a.findViewById(R.id.subscription_btn).performClick();
			waitUntil(() -> failShown(a));
			assertEquals(cls.getSimpleName(), View.VISIBLE, a.findViewById(R.id.subscription_btn).getVisibility());
			// After a failed subscribe, the button is visible again and its progress spinner is
			// hidden.
			assertEquals(View.GONE, a.findViewById(R.id.subscription_pro).getVisibility());
		}
	}

	/** Load-more fails with the server down, then is asked again with the server back: the same page is asked. */
	private void failedPageIsAskedAgain(ListView list, String path) throws Exception {
		// Precondition: the list already shows a full first page, so load-more would ask for page
		// 2.
		serverDown();
		loadMore(list);
		settle();
		AnalysisJsonUtil.httpUrl = server.url();
		int before = requests(path);
		loadMore(list);
		waitUntil(() -> requests(path) > before);
		// The retry must ask for page=2 again, so the failed attempt must not have moved the page
		// counter.
		assertTrue(lastRequest(path), lastRequest(path).contains("page=2"));
	}

	@Test
	public void failedLoadMoreAsksTheSamePageAndTabsStartAtPageOne() throws Exception {
		login("xiaomei", "123456");
		MyTagListActivity mine = open(MyTagListActivity.class, "user_id", "1", "title", "我的话题");
		ListView mineList = mine.findViewById(R.id.gz_feed_list);
		waitUntil(() -> count(mineList) == 2);
		failedPageIsAskedAgain(mineList, "tag/following");

		TagFeedListActivity t = topic("22");
		ListView list = t.findViewById(R.id.feed_list);
		waitUntil(() -> count(list) == 2);
		failedPageIsAskedAgain(list, "feed/tag");
		// the topic is gone: a tab reloads into an error reply after the related tab dropped the adapter
		synchronized (server.state()) {
			server.state().tags.removeIf(x -> x.id.equals("22"));
		}
		t.findViewById(R.id.tag_user).performClick();
		t.findViewById(R.id.tag_new_feed).performClick();
		waitUntil(() -> failShown(t));
		assertTrue(failShown(t));
		// reset() restores the seeded state for the steps that follow.
		server.reset();

		TagJPFeedListActivity jp = open(TagJPFeedListActivity.class, "tag_id", "22");
		ListView jpList = jp.findViewById(R.id.feed_list);
		waitUntil(() -> count(jpList) == 1);
		failedPageIsAskedAgain(jpList, "feed/special");
		settle();
		jp.findViewById(R.id.tag_jx_feed).performClick();
		waitUntil(() -> lastRequest("feed/special").contains("checked=0") && count(jpList) == 1);
		// Switching tabs starts again at page=1, even right after the retried page=2 request.
		assertTrue(lastRequest("feed/special"), lastRequest("feed/special").contains("page=1"));
		assertEquals(1, count(jpList));

		synchronized (server.state()) {
			for (int i = 0; i < 10; i++) { // a full first page under 美丽
				Store.Tag x = new Store.Tag();
				x.id = "8" + i;
				x.name = "美妆" + i;
				x.parentId = x.type = "2";
				server.state().tags.add(x);
			}
		}
		TagTypeTagListActivity sub = open(TagTypeTagListActivity.class, "parent_id", "2", "title", "美丽");
		ListView subList = sub.findViewById(R.id.gz_feed_list);
		// The category held two topics before, so ten more give twelve, of which the first page
		// shows ten.
		waitUntil(() -> count(subList) == 10);
		failedPageIsAskedAgain(subList, "tag/all");
	}

	@Test
	public void screensOpenedTwiceEachUpdateTheirOwnViews() throws Exception {
		login("xiaomei", "123456");
		MyTagListActivity mine = open(MyTagListActivity.class, "user_id", "1", "title", "我的话题");
		MyTagListActivity hers = open(MyTagListActivity.class, "user_id", "5", "title", "她的话题");
		TagNewListActivity browse = open(TagNewListActivity.class);
		// Second instances are opened and kept alive only so that each first instance has a live
		// twin while it reloads.
		open(TagNewListActivity.class);
		TagTypeListActivity types = open(TagTypeListActivity.class);
		open(TagTypeListActivity.class);
		TagTypeTagListActivity sub = open(TagTypeTagListActivity.class, "parent_id", "2", "title", "美丽");
		org.robolectric.android.controller.ActivityController<TagTypeTagListActivity> other = Robolectric
				.buildActivity(TagTypeTagListActivity.class,
						new Intent(app, TagTypeTagListActivity.class).putExtra("parent_id", "3")).setup();
		ListView mineList = mine.findViewById(R.id.gz_feed_list);
		ListView hersList = hers.findViewById(R.id.gz_feed_list);
		ListView browseList = browse.findViewById(R.id.tag_list);
		GridView grid = types.findViewById(R.id.tag_list);
		ListView otherList = other.get().findViewById(R.id.gz_feed_list);
		waitUntil(() -> count(mineList) == 2 && count(browseList) == 6 && count(grid) == 3
				&& count(sub.findViewById(R.id.gz_feed_list)) == 2 && count(otherList) == 2
				&& hers.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);

		// the first of each pair reloads while the second is open
		mine.findViewById(R.id.loading_fail_layout).performClick();
		types.findViewById(R.id.loading_fail_layout).performClick();
		sub.findViewById(R.id.loading_fail_layout).performClick();
		((EditText) browse.findViewById(R.id.content_edit)).setText("护肤");
		// Only the browse search is awaited directly; settle() then covers the three retries
		// clicked above.
		waitUntil(() -> count(browseList) == 1);
		settle();
		assertEquals(2, count(mineList));
		// The other user's list stays empty, so an answer for user 1 did not land in it.
		assertEquals(0, count(hersList));
		assertEquals(1, count(browseList));
		assertEquals(3, count(grid));
		// The parent 3 screen keeps its own topics even though the parent 2 screen reloaded
		// meanwhile.
		assertEquals(List.of("#婆媳关系#", "#恋爱日记#"), names(otherList));

		// a closed screen no longer reloads on the refresh broadcast
		other.pause().stop().destroy();
		int before = requests("tag/all");
		app.sendBroadcast(new Intent("pyq_refreshList"), BaseActivity.BROADCAST_PERMISSION);
		settle();
		// Only one tag/all request follows the broadcast, so the destroyed parent 3 screen no
		// longer reacts to it.
		assertEquals(before + 1, requests("tag/all"));

		TagIndexActivity hub = open(TagIndexActivity.class, "user_id", "2");
		open(TagIndexActivity.class, "user_id", "2");
		((RadioGroup) hub.findViewById(R.id.tags)).getChildAt(2).performClick();
		assertEquals(2, ((android.support.v4.view.ViewPager) hub.findViewById(R.id.vPager2)).getCurrentItem());
	}

	@Test
	public void webBridgeCallsFromThePageThreadShowOnScreen() throws Exception {
		login("xiaomei", "123456");
		WebViewActivity w = open(WebViewActivity.class, "name", "活动", "url", server.url() + "/web/activity.html", "image", "");
		Object bridge = shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getJavascriptInterface("buttonListner");
		// The one-slot array lets the thread hand any exception back, since a lambda can only
		// capture effectively final locals.
		Throwable[] failed = new Throwable[1];
		Thread page = new Thread(() -> {
			try {
				bridge.getClass().getMethod("shareActivity", String.class).invoke(bridge, "http://share.example/a");
				bridge.getClass().getMethod("shareActivity2", String.class).invoke(bridge, "http://share.example/b");
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		page.start();
		// join() waits for both bridge calls; idle() then runs the UI work they posted to the main
		// thread.
		page.join();
		idle();
		assertEquals(null, failed[0]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}


	// ---------------------------------------------------------------- C3 hub: failures, paging, resume

	@Test
	public void hubPagesRecoverFromFailuresAndResumeWithoutDuplicates() throws Exception {
		login("xiaomei", "123456");
		synchronized (server.state()) {
			// Each added topic is created by user 2, followed by user 2 and tagged on a post by
			// user 2, so it appears on all three hub pages.
			Store.Feed posted = server.state().feeds.stream().filter(f -> "2".equals(f.userId)).findFirst().get();
			// Eleven extra topics raise the pages from 1, 3 and 1 rows to 12, 14 and 12, more than
			// one page of ten each.
			for (int i = 0; i < 11; i++) {
				Store.Tag t = new Store.Tag();
				t.id = "8" + i;
				t.name = "瑜伽" + i;
				t.content = "";
				t.parentId = t.type = t.creatorId = "2";
				t.followers.put("2", "2015-06-01 00:00:00");
				server.state().tags.add(t);
				posted.tagIds.add(t.id);
			}
		}
		serverDown();
		org.robolectric.android.controller.ActivityController<TagIndexActivity> c = Robolectric.buildActivity(
				TagIndexActivity.class, new Intent(app, TagIndexActivity.class).putExtra("user_id", "2")).setup();
		TagIndexActivity hub = c.get();
		// With the server down, every page must end on its own failure view.
		waitUntil(() -> failShown(hub, 0) && failShown(hub, 1) && failShown(hub, 2));
		assertTrue(failShown(hub, 0) && failShown(hub, 1) && failShown(hub, 2));

		AnalysisJsonUtil.httpUrl = server.url();
		for (int i = 0; i < 3; i++) {
			// Each page's failure layout retries only that page; all three then show a first page
			// of ten.
			page(hub, i).findViewById(R.id.loading_fail_layout).performClick();
		}
		waitUntil(() -> count(hubList(hub, 0)) == 10 && count(hubList(hub, 1)) == 10 && count(hubList(hub, 2)) == 10);

		// a failed load-more asks for the same page again
		serverDown();
		for (int i = 0; i < 3; i++) {
			loadMore(hubList(hub, i));
		}
		settle();
		AnalysisJsonUtil.httpUrl = server.url();
		for (int i = 0; i < 3; i++) {
			loadMore(hubList(hub, i));
		}
		// Page 2 adds the remainder: 2, 4 and 2 rows, for totals of 12, 14 and 12.
		waitUntil(() -> count(hubList(hub, 0)) == 12 && count(hubList(hub, 1)) == 14 && count(hubList(hub, 2)) == 12);
		assertEquals(12, count(hubList(hub, 0)));
		assertEquals(14, count(hubList(hub, 1)));
		assertEquals(12, count(hubList(hub, 2)));

		// back on the hub: the first page again, no row twice
		c.pause().resume();
		settle();
		for (int i = 0; i < 3; i++) {
			List<String> names = names(hubList(hub, i));
			assertEquals(10, names.size());
			assertEquals(10, names.stream().distinct().count());
		}
	}

	private static View page(TagIndexActivity hub, int i) {
		ViewPager pager = hub.findViewById(R.id.vPager2);
		// Like hubList, this needs the fragment's view to exist already.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static boolean failShown(TagIndexActivity hub, int i) {
		return page(hub, i).findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE
				&& page(hub, i).findViewById(R.id.loading_layout).getVisibility() == View.GONE;
	}

	@Test
	public void twoHubsKeepTheirOwnListsAndARebuiltPageListensOnce() throws Exception {
		login("xiaomei", "123456");
		Intent i = new Intent(app, TagIndexActivity.class).putExtra("user_id", "2");
		TagIndexActivity first = Robolectric.buildActivity(TagIndexActivity.class, i).setup().get();
		org.robolectric.android.controller.ActivityController<TagIndexActivity> c = Robolectric.buildActivity(TagIndexActivity.class, i).setup();
		// Both hubs must load their own created-topics page before the second one is destroyed.
		waitUntil(() -> count(hubList(first, 2)) == 1 && count(hubList(c.get(), 2)) == 1);
		assertEquals(List.of("#恋爱日记#"), names(hubList(first, 2)));
		assertEquals(List.of("#恋爱日记#"), names(hubList(c.get(), 2)));
		c.pause().stop().destroy();

		android.support.v4.app.Fragment created = ((FragmentPagerAdapter) ((ViewPager) first.findViewById(R.id.vPager2)).getAdapter()).getItem(2);
		// Detaching and attaching the page fragment rebuilds its view, which registers its refresh
		// listener again.
		first.getSupportFragmentManager().beginTransaction().detach(created).commit();
		idle();
		first.getSupportFragmentManager().beginTransaction().attach(created).commit();
		idle();
		waitUntil(() -> count(hubList(first, 2)) == 1);
		settle();
		int before = requests("tag/created?");
		first.sendBroadcast(new Intent("pyq_refreshList"));
		settle();
		// Exactly one tag/created request follows the broadcast: the rebuilt page answered once,
		// and the destroyed hub did not answer at all.
		assertEquals(before + 1, requests("tag/created?"));
	}

	@Test
	public void discoverTabFailureClosesDialogAndLeavingBeforeAnswersIsSafe() throws Exception {
		login("xiaomei", "123456");
		serverDown();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_tab_find).performClick();
		idle();
		// The discover tab shows a loading dialog; the failed request must close it.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		assertFalse(loading.isShowing());

		AnalysisJsonUtil.httpUrl = server.url();
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The tab clicks and the teardown run while the test holds the store's monitor, the same
		// lock the tests take when editing server state, so destroy happens before answers that
		// need that lock.
		synchronized (server.state()) {
			c.get().findViewById(R.id.start_tab_find).performClick();
			c.get().findViewById(R.id.start_tab_message).performClick();
			idle();
			c.pause().stop().destroy();
		}
		settle();
		// The test only needs the activity to end destroyed with no exception from the late
		// answers.
		assertTrue(c.get().isDestroyed());
	}
}
