/*
 * Runs the feed, post and article screens against the server that ServerTestBase provides,
 * checking both what each screen shows and what the server's state records afterwards. Screens
 * load over the network on other threads, so tests poll with waitUntil for a visible result and
 * call settle() before asserting that nothing more changed. The helpers find list rows by feed id
 * rather than by position, skipping items that are not feeds. They bind each row with a null
 * convertView, so every row has its own listeners. The image picker's selection lives in static
 * collections of DemoApplication, which every test clears before signing in.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.adapter.IndexFragmentPagerAdapter;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.ChooseImages2Activity;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.ListPhotoActivity;
import com.eldera.android.woman.ui.LookFeedIndexActivity;
import com.eldera.android.woman.ui.LookFeedInfoActivity;
import com.eldera.android.woman.ui.MyLikeListActivity;
import com.eldera.android.woman.ui.PublishFeedActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.Store;

/** Jobs B6–B10: share a feed, publish a post, read articles, view photos, the generic feed list. */
public class PostJobsTest extends ServerTestBase {

	/**
	 * The three collections are static, so picks from an earlier test would otherwise carry over
	 * into the picker's counts and numbering.
	 */
	@Before
	public void clearSelection() throws Exception {
		DemoApplication.mSelectedImage.clear();
		DemoApplication.mSelectedIndex.clear();
		DemoApplication.image_ids.clear();
		// Every test here runs signed in, and the server treats this account as user "1", as the
		// assertions on userId and likes show.
		login("xiaomei", "123456");
	}

	// ---- B6 share a feed

	@Test
	public void shareFromFeedRowCountsOneMoreShare() {
		// Feed 3 starts with no shares, which is why its button shows the padded label instead of
		// a number.
		MyLikeListActivity list = openList("feed/newest", null);
		View row = row(list, "3");
		Button share = (Button) row.findViewById(R.id.share_btn);
		assertEquals("  分享  ", share.getText().toString());
		share.performClick();
		// The label updates straight from the click, before the server answers; the server's count
		// is checked separately after polling.
		assertEquals("1", share.getText().toString());
		waitUntil(() -> server.feed("3").shareTimes == 1);
		assertEquals(1, server.feed("3").shareTimes);
	}

	// ---- B7 publish a post

	@Test
	public void publishPostWithTopicEmojiAnonymousAndImages() throws Exception {
		byte[] a = "first picture".getBytes("UTF-8"), b = "second picture".getBytes("UTF-8");
		// The picker lists the images it finds here, so writing exactly two files gives a grid of
		// two.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		Files.write(new File(dir, "a.png").toPath(), a);
		Files.write(new File(dir, "b.png").toPath(), b);

		ActivityController<PublishFeedActivity> pc = Robolectric
				.buildActivity(PublishFeedActivity.class, new Intent().putExtra("tag_name", "")).setup();
		PublishFeedActivity pub = pc.get();
		// topic
		pub.findViewById(R.id.tag_layout).performClick();
		Intent toTags = shadowOf(pub).getNextStartedActivity();
		assertEquals(TagListActivity.class.getName(), toTags.getComponent().getClassName());
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class, toTags).setup().get();
		ListView tagList = (ListView) tags.findViewById(R.id.tag_list);
		// The list gets its adapter only when the topics arrive from the server.
		waitUntil(() -> tagList.getAdapter() != null);
		// The pick reaches the publish screen by broadcast, as
		// topicPickedFromTheListIsKeptWithoutItsMarks shows, and idle() delivers it before the
		// button text is checked.
		clickItem(tagList, tagNames(tagList).indexOf("#备孕交流#"));
		idle();
		assertEquals("#备孕交流#", ((Button) pub.findViewById(R.id.tag_layout)).getText().toString());
		// title, body and an emoji from the panel
		((EditText) pub.findViewById(R.id.edit_publish_title)).setText("我的好孕日记");
		EditText body = (EditText) pub.findViewById(R.id.edit_publish);
		body.setText("今天很开心");
		// With the cursor at the end, the emoji token is appended after the text rather than
		// inserted at the start.
		body.setSelection(body.length());
		pub.findViewById(R.id.face_btn).performClick();
		ViewPager emo = (ViewPager) pub.findViewById(R.id.pager_emo);
		assertEquals(View.VISIBLE, emo.getVisibility());
		// instantiateItem builds the first emoji page outside layout, and clicking its first cell
		// inserts the token checked below.
		GridView faces = (GridView) ((View) emo.getAdapter().instantiateItem(emo, 0)).findViewById(R.id.gridview);
		clickItem(faces, 0);
		assertEquals("今天很开心[微笑]", body.getText().toString());
		// Turns on anonymous posting, which the server records as "1".
		pub.findViewById(R.id.nm_icon).performClick();
		// two pictures from the picker
		pub.findViewById(R.id.photo_image).performClick();
		Intent toPicker = shadowOf(pub).getNextStartedActivity();
		// The publish screen is paused while the picker runs and resumed afterwards, as when
		// leaving it on a device; its image grid is checked only after the resume.
		pc.pause();
		ChooseImages2Activity picker = Robolectric.buildActivity(ChooseImages2Activity.class, toPicker).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.start_choose_grid);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// Each cell is bound with a null convertView and its image is clicked, adding both
		// pictures to the shared selection in that order.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_image).performClick();
		picker.findViewById(R.id.start_choose_ok).performClick();
		assertTrue(picker.isFinishing());
		pc.resume();
		assertEquals(2, ((GridView) pub.findViewById(R.id.image_gridview)).getAdapter().getCount());

		pub.findViewById(R.id.ok_btn).performClick();
		// Publishing uploads the images and posts the feed off the main thread, so the test waits
		// for the screen to move on to the newest list.
		waitUntil(() -> shadowOf(pub).peekNextStartedActivity() != null);
		Intent next = shadowOf(pub).getNextStartedActivity();
		assertEquals(MyLikeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("feed/newest", next.getStringExtra("listTou"));

		// The server appends feeds, so the last one is the post just made.
		Store.Feed made = newestFeed();
		assertEquals("1", made.userId);
		assertEquals("我的好孕日记", made.title);
		// The picked topic, with its marks, is prepended to the body text in the stored content.
		assertEquals("#备孕交流#今天很开心[微笑]", made.content);
		assertEquals("1", made.anonymous);
		assertEquals(List.of("11"), made.tagIds);
		assertEquals(2, made.images.size());
		// Uploaded files are keyed by the image ids the feed holds, and those ids follow the pick
		// order: a first, then b.
		assertEquals(new String(a, "UTF-8"), new String(server.state().files.get(made.images.get(0)), "UTF-8"));
		assertEquals(new String(b, "UTF-8"), new String(server.state().files.get(made.images.get(1)), "UTF-8"));

		MyLikeListActivity newest = Robolectric.buildActivity(MyLikeListActivity.class, next).setup().get();
		ListView lv = waitForList(newest);
		// The new post heads the newest list.
		assertEquals(made.id, feedIds(lv).get(0));
	}

	@Test
	public void publishIsRefusedWithoutTopicOrWithoutContent() {
		PublishFeedActivity noTopic = Robolectric
				.buildActivity(PublishFeedActivity.class, new Intent().putExtra("tag_name", "")).setup().get();
		((EditText) noTopic.findViewById(R.id.edit_publish)).setText("有内容");
		noTopic.findViewById(R.id.ok_btn).performClick();
		// With text but no topic, the publish is refused with a toast.
		assertEquals("请选择话题!", ShadowToast.getTextOfLatestToast());

		PublishFeedActivity empty = Robolectric
				.buildActivity(PublishFeedActivity.class, new Intent().putExtra("tag_name", "孕育")).setup().get();
		// A tag_name extra is shown wrapped in # marks.
		assertEquals("#孕育#", ((Button) empty.findViewById(R.id.tag_layout)).getText().toString());
		((EditText) empty.findViewById(R.id.edit_publish)).setText("   ");
		empty.findViewById(R.id.ok_btn).performClick();
		// Text that is only spaces, with no images picked, counts as empty.
		assertEquals("请输入内容或选择图片!", ShadowToast.getTextOfLatestToast());
		// settle() lets any stray request finish, so a post that slipped past the refusals would
		// raise the feed count; it stays at ten.
		settle();
		assertEquals(10, server.state().feeds.size());
	}

	@Test
	public void failedPublishShowsErrorAndStays() {
		PublishFeedActivity pub = Robolectric
				.buildActivity(PublishFeedActivity.class, new Intent().putExtra("tag_name", "孕育")).setup().get();
		synchronized (server.state()) {
			// Done under the state's lock because the server reads this list on its own thread;
			// the publish then fails on the server's side.
			server.state().users.removeIf(u -> u.id.equals("1")); // the server no longer knows the signed-in user
		}
		((EditText) pub.findViewById(R.id.edit_publish)).setText("发不出去");
		pub.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> "发布失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发布失败!", ShadowToast.getTextOfLatestToast());
		// After the failure toast, no activity is started and the screen stays open.
		assertNull(shadowOf(pub).getNextStartedActivity());
		assertFalse(pub.isFinishing());
	}

	@Test
	public void topicSearchFindsTopicsOrOffersTheTypedName() {
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView list = (ListView) tags.findViewById(R.id.tag_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// Before any search, the list shows three recommended topics.
		assertEquals(List.of("#备孕交流#", "#护肤心得#", "#婆媳关系#"), tagNames(list));

		EditText search = (EditText) tags.findViewById(R.id.tag_name);
		search.setText("辅食");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// A matching search replaces the recommendations with the matches.
		assertEquals(List.of("#宝宝辅食#"), tagNames(list));

		search.setText("新话题");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// When nothing matches, the typed name itself is offered as a topic.
		assertEquals(List.of("#新话题#"), tagNames(list));

		search.setText("");
		// Clearing the text brings the recommendations back at once, without a request, so no wait
		// is needed.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void pickerNumbersPicksAndRefusesATenth() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		// Ten one-byte images, one more than the picker allows.
		for (int i = 0; i < 10; i++) {
			Files.write(new File(dir, "p" + i + ".jpg").toPath(), new byte[] { (byte) i });
		}
		ChooseImages2Activity picker = Robolectric.buildActivity(ChooseImages2Activity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.start_choose_grid);
		waitUntil(() -> grid.getAdapter() != null);
		ListAdapter a = grid.getAdapter();
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < 10; i++) {
			// All ten cells are bound up front with their own views, so later clicks act on fixed
			// cells, as a long grid would hold them.
			cells.add(a.getView(i, null, grid));
		}
		for (int i = 0; i < 10; i++) {
			cells.get(i).findViewById(R.id.id_item_image).performClick();
		}
		// The tenth click is refused with a toast, leaving nine picks numbered 1 to 9.
		assertEquals(9, DemoApplication.mSelectedImage.size());
		assertEquals("最多选择9张图片!", ShadowToast.getTextOfLatestToast());
		// dropping the first pick renumbers the rest from 1
		cells.get(0).findViewById(R.id.id_item_image).performClick();
		assertEquals(8, DemoApplication.mSelectedImage.size());
		// Picks 2 to 9 become 1 to 8, so image 1 in cell 1 now shows 1 and image 8 in cell 8 shows
		// 8.
		assertEquals("1", selectLabel(cells.get(1)));
		assertEquals("8", selectLabel(cells.get(8)));
		// the first pick scrolls off and back, the last pick's cell is recycled for the unpicked image
		a.getView(1, cells.get(1), grid);
		// Cell 8 held pick 8 and is rebound to image 0, which is unpicked, so its label clears.
		a.getView(0, cells.get(8), grid);
		assertEquals("", selectLabel(cells.get(8)));
		// Unpicking image 2 renumbers the rest: image 1 stays 1 and image 3 goes from 3 to 2,
		// while cell 8 stays blank because it now shows image 0, not image 8.
		cells.get(2).findViewById(R.id.id_item_image).performClick();
		assertEquals("1", selectLabel(cells.get(1)));
		assertEquals("2", selectLabel(cells.get(3)));
		assertEquals("", selectLabel(cells.get(8)));
	}

	// ---- B8 article reading

	@Test
	public void readArticleFromCategoryTabAndShareIt() {
		LookFeedIndexActivity index = Robolectric.buildActivity(LookFeedIndexActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) index.findViewById(R.id.tags);
		// Tabs are added when the categories arrive, and three are expected.
		waitUntil(() -> tabs.getChildCount() == 3);
		assertEquals("健康", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("情感", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		ViewPager pager = (ViewPager) index.findViewById(R.id.vPager2);
		// The first tab's fragment holds the article list; its view exists once the pager has
		// built that page.
		View page = ((IndexFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		ListView articles = (ListView) page.findViewById(R.id.start_look_feed_list);
		waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > articles.getHeaderViewsCount());
		// Header views come first in the adapter, so the first article sits right after them.
		int pos = articles.getHeaderViewsCount();
		View item = articles.getAdapter().getView(pos, null, articles);
		assertEquals("孕期饮食指南", ((TextView) item.findViewById(R.id.start_look_feed_title)).getText().toString());
		// performItemClick passes the bound item view, as a tap would.
		articles.performItemClick(item, pos, 0);
		Intent toInfo = shadowOf(index).getNextStartedActivity();
		assertEquals(LookFeedInfoActivity.class.getName(), toInfo.getComponent().getClassName());

		LookFeedInfoActivity info = Robolectric.buildActivity(LookFeedInfoActivity.class, toInfo).setup().get();
		TextView title = (TextView) info.findViewById(R.id.title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("孕期饮食指南", title.getText().toString());
		assertEquals("作者:小助手", ((TextView) info.findViewById(R.id.nickname)).getText().toString());
		String html = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The html loaded into the WebView gives images full width.
		assertTrue(html, html.contains("<img style=\"width:100%\" src=\""));
		// Opening the article counts one view on the server.
		assertEquals(1, server.feed("7").showTimes);
		// a bonus article: sharing to Moments reports the share and credits the bonus
		View shareMoney = info.findViewById(R.id.share_money_btn);
		assertEquals(View.VISIBLE, shareMoney.getVisibility());
		shareMoney.performClick();
		// The toast with the credited amount appears only after the server answers.
		waitUntil(() -> "获得0.50元".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获得0.50元", ShadowToast.getTextOfLatestToast());
		assertEquals(11, server.feed("7").shareTimes);
		assertEquals(2550, server.user("1").bonusCents);
	}

	@Test
	public void plainArticleShareReportsTheShare() {
		// Feed 9 is a plain article, so only the ordinary share button shows.
		LookFeedInfoActivity info = openArticle("9");
		assertEquals("夏季防晒小知识", ((TextView) info.findViewById(R.id.title)).getText().toString());
		View share = info.findViewById(R.id.share_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.share_money_btn).getVisibility());
		share.performClick();
		// One share raises the server's count for feed 9 to 5.
		waitUntil(() -> server.feed("9").shareTimes == 5);
		assertEquals(5, server.feed("9").shareTimes);
	}

	@Test
	public void missingArticleShowsLoadFailure() {
		// No feed has id 999, so loading ends on the failure layout with the loading layout
		// hidden.
		LookFeedInfoActivity info = openArticle("999");
		View fail = info.findViewById(R.id.loading_fail_layout);
		waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, fail.getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.loading_layout).getVisibility());
	}

	// ---- B9 photo viewer

	@Test
	public void tapOnFeedPictureOpensViewerAtThatPicture() {
		MyLikeListActivity list = openList("feed/newest", null);
		View row = row(list, "1");
		((LinearLayout) row.findViewById(R.id.image_layout1)).getChildAt(1).performClick();
		Intent toPhotos = shadowOf(list).getNextStartedActivity();
		assertEquals(ListPhotoActivity.class.getName(), toPhotos.getComponent().getClassName());
		// The viewer receives the feed id as a string extra named ID.
		assertEquals("1", toPhotos.getStringExtra("ID"));

		ListPhotoActivity photos = Robolectric.buildActivity(ListPhotoActivity.class, toPhotos).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager);
		TextView pageNum = (TextView) photos.findViewById(R.id.page_num);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The counter is one-based: page index 1 of 2 reads 2/2.
		assertEquals("2/2", pageNum.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1/2", pageNum.getText().toString());
	}

	@Test
	public void gifPicturesArePagedInAWebView() {
		// path holds the picture URLs joined by commas, and the second one ends in .gif.
		Intent in = new Intent().putExtra("path", server.url() + "/a.png," + server.url() + "/b.gif").putExtra("ID", "0");
		ListPhotoActivity photos = Robolectric.buildActivity(ListPhotoActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager);
		View still = (View) pager.getAdapter().instantiateItem(pager, 0);
		View gif = (View) pager.getAdapter().instantiateItem(pager, 1);
		assertNotNull(still.findViewById(R.id.image));
		// A .gif page holds a WebView as its first child, while a still page has the image view.
		assertTrue(((ViewGroup) gif).getChildAt(0) instanceof WebView);
	}

	// ---- B10 generic feed list

	@Test
	public void likedListShowsTheUsersLikesAndUnlikesFromARow() {
		MyLikeListActivity list = openList("feed/likes", "1");
		ListView lv = waitForList(list);
		// User 1's likes come back as feeds 4 and 2, in that order.
		assertEquals(List.of("4", "2"), feedIds(lv));
		View row = row(list, "4");
		assertEquals("1", ((Button) row.findViewById(R.id.like_btn)).getText().toString());
		// Clicking the like button on a liked feed unlikes it; once the server drops the like, the
		// row's Feed model shows zero likes and not liked.
		row.findViewById(R.id.like_btn).performClick();
		waitUntil(() -> !server.likes("1", "4"));
		settle();
		assertFalse(server.likes("1", "4"));
		assertEquals("0", feedById(lv, "4").getLikeNum());
		assertEquals("false", feedById(lv, "4").getIsLikes());
	}

	@Test
	public void likeAlreadyGivenElsewhereShowsServerMessageAndMarksLiked() {
		MyLikeListActivity list = openList("feed/newest", null);
		View row = row(list, "6");
		// The like already exists on the server before the click, so the server answers with its
		// message instead of recording a new like.
		addLike("6", "1"); // liked meanwhile from another device
		row.findViewById(R.id.like_btn).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("你已经喜欢过该动态了", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) list.findViewById(R.id.like_list);
		// The row is still marked liked with a count of 1, matching the server.
		assertEquals("true", feedById(lv, "6").getIsLikes());
		assertEquals("1", feedById(lv, "6").getLikeNum());
	}

	@Test
	public void followAuthorFromRowMenu() {
		MyLikeListActivity list = openList("feed/newest", null);
		View row = row(list, "6");
		row.findViewById(R.id.more_btn).performClick();
		// The menu opens as a PopupWindow, found through the application's shadow.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("关注", ((TextView) menu.findViewById(R.id.gz_text)).getText().toString());
		// Feed 6 belongs to another user, so the menu offers follow and hides delete; following
		// records user 1 following user 2.
		assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
		menu.findViewById(R.id.gz).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.follows("1", "2"));
	}

	@Test
	public void deleteOwnFeedFromRowMenu() {
		MyLikeListActivity list = openList("feed/newest", null);
		View row = row(list, "1");
		row.findViewById(R.id.more_btn).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View menu = popup.getContentView();
		// On the user's own feed, the menu hides follow and offers delete.
		assertEquals(View.GONE, menu.findViewById(R.id.gz).getVisibility());
		menu.findViewById(R.id.delete).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(server.feed("1"));
		// The deleted feed is gone from both the server and the list's adapter.
		assertNull(feedById((ListView) list.findViewById(R.id.like_list), "1"));
	}

	// ---- helpers

	/** The list as UserInfoActivity (feed/likes) and the home screens (feed/newest) open it. */
	private MyLikeListActivity openList(String listTou, String userId) {
		// Passes the same extras the opening screens pass; user_id is added only when userId is
		// given, as for the likes list.
		Intent in = new Intent().putExtra("listTou", listTou).putExtra("name", "列表").putExtra("nodataString", "")
				.putExtra("tag_id", "").putExtra("isPublish", "false");
		if (userId != null) {
			in.putExtra("user_id", userId);
		}
		MyLikeListActivity list = Robolectric.buildActivity(MyLikeListActivity.class, in).setup().get();
		// Returns only once the list has its adapter.
		waitForList(list);
		return list;
	}

	private LookFeedInfoActivity openArticle(String feedId) {
		Intent in = new Intent().putExtra("feed_id", feedId).putExtra("uid", "1").putExtra("tag_name", "美容");
		LookFeedInfoActivity info = Robolectric.buildActivity(LookFeedInfoActivity.class, in).setup().get();
		View loading = info.findViewById(R.id.loading_layout);
		// The article has finished loading once the loading layout hides, whether it ended in
		// content or in failure.
		waitUntil(() -> loading.getVisibility() == View.GONE);
		return info;
	}

	private ListView waitForList(MyLikeListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.like_list);
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/** A freshly bound row of the list for the feed, with its listeners. */
	private View row(MyLikeListActivity list, String feedId) {
		ListView lv = waitForList(list);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Feed && ((Feed) a.getItem(i)).getId().equals(feedId)) {
				// A null convertView inflates a new row, so each caller gets its own bound view
				// and listeners; adapter items that are not Feed are skipped.
				return a.getView(i, null, lv);
			}
		}
		// Fails the test when the feed is not in the list.
		throw new AssertionError("no row for feed " + feedId);
	}

	private static List<String> feedIds(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Feed) {
				ids.add(((Feed) lv.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	private static Feed feedById(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Feed && ((Feed) o).getId().equals(id)) {
				return (Feed) o;
			}
		}
		// null tells the caller the feed is gone from the list, as the delete test asserts.
		return null;
	}

	/** The topic names the rows show, as "#name#". */
	private static List<String> tagNames(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is inflated anew so its shown name can be read, marks included.
			View row = lv.getAdapter().getView(i, null, lv);
			names.add(((TextView) row.findViewById(R.id.tag_name)).getText().toString());
		}
		return names;
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// The item listener receives a view bound at that position, as a tap would give it.
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, 0);
	}

	private static String selectLabel(View cell) {
		// The pick number is the first child of the cell's choose_layout, and a blank label means
		// unpicked.
		TextView label = (TextView) ((ViewGroup) cell.findViewById(R.id.choose_layout)).getChildAt(0);
		return label.getText().toString();
	}

	private Store.Feed newestFeed() {
		// Reads under the same lock as the other uses of server state, since the server thread
		// changes it; an empty feed list would throw here.
		synchronized (server.state()) {
			List<Store.Feed> feeds = server.state().feeds;
			return feeds.get(feeds.size() - 1);
		}
	}

	// ---- failures

	@Test
	public void articleScreensShowTheirFailureWhenTheServerCannotBeReached() throws Exception {
		// With the server unreachable, both article screens must end on their failure layout, with
		// loading hidden.
		serverDown();
		LookFeedIndexActivity index = Robolectric.buildActivity(LookFeedIndexActivity.class).setup().get();
		LookFeedInfoActivity info = Robolectric.buildActivity(LookFeedInfoActivity.class,
				new Intent().putExtra("feed_id", "9").putExtra("uid", "1")).setup().get();
		for (android.app.Activity a : new android.app.Activity[] { index, info }) {
			View fail = a.findViewById(R.id.loading_fail_layout);
			waitUntil(() -> fail.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		}
	}

	@Test
	public void articleWithColourCodesAndPercentsReachesTheWebViewWhole() {
		String body = "<p style=\"color:#e91e63\">防晒指数50%以上</p><p>涂抹均匀</p>";
		// The body holds # and % characters, and the html loaded must equal it exactly, with
		// nothing encoded or cut off.
		server.feed("9").content = body;
		LookFeedInfoActivity info = openArticle("9");
		String html = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertEquals(body, html);
	}

	@Test
	public void loadMoreWithABannerWithoutAnOrderKeepsTheList() {
		// Adds a banner without a placement order to the list data before the list opens.
		addUnplacedListBanner();
		MyLikeListActivity list = openList("feed/newest", null);
		ListView lv = waitForList(list);
		int shown = feedIds(lv).size();
		loadMore(lv);
		// The load-more request is the second one to feed/newest, and settle() lets its answer be
		// applied before the counts are compared.
		waitUntil(() -> requests("feed/newest") == 2);
		settle();
		// feedIds counts only Feed items, so the banner does not change the number.
		assertEquals(shown, feedIds(lv).size());
	}

	@Test
	public void topicPickedFromTheListIsKeptWithoutItsMarks() {
		PublishFeedActivity pub = Robolectric
				.buildActivity(PublishFeedActivity.class, new Intent().putExtra("tag_name", "")).setup().get();
		// as TagListActivity tells the pick
		app.sendBroadcast(new Intent("set_content").putExtra("tag_name", "备孕交流"), BaseActivity.BROADCAST_PERMISSION);
		idle();
		assertEquals("#备孕交流#", ((Button) pub.findViewById(R.id.tag_layout)).getText().toString());
		((EditText) pub.findViewById(R.id.edit_publish)).setText("好孕");
		pub.findViewById(R.id.ok_btn).performClick();
		// The topic is stored without its # marks, though the button shows them.
		assertEquals("备孕交流", Storage.getString(app, "publish_tag"));
		// Lets the publish finish before the test ends.
		waitUntil(() -> shadowOf(pub).peekNextStartedActivity() != null);
	}

	@Test
	public void sharesFromFeedRowsStartNoNewRequestQueue() {
		MyLikeListActivity list = openList("feed/newest", null);
		Button share = (Button) row(list, "3").findViewById(R.id.share_btn);
		// Counts Volley's NetworkDispatcher threads, which each started RequestQueue adds; the
		// same count after two shares means the shares reused an existing queue.
		long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		share.performClick();
		share.performClick();
		waitUntil(() -> server.feed("3").shareTimes == 2);
		assertEquals(2, server.feed("3").shareTimes);
		assertEquals(before, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
	}

	@Test
	public void topicSearchWithATrailingSpaceNamesTheFoundTopic() {
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView list = (ListView) tags.findViewById(R.id.tag_list);
		waitUntil(() -> list.getAdapter() != null);
		((EditText) tags.findViewById(R.id.tag_name)).setText("辅食 ");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("#宝宝辅食#"), tagNames(list));
	}

	@Test
	public void aRowRecycledForAnAnonymousFeedLoadsNoAvatarOfTheFeedBefore() {
		MyLikeListActivity list = openList("feed/newest", null);
		ListView lv = waitForList(list);
		View row = row(list, "1");
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Feed && ((Feed) lv.getAdapter().getItem(i)).getId().equals("3")) {
				// Feed 1's row is passed as convertView for feed 3, as the list does when it
				// recycles rows while scrolling.
				lv.getAdapter().getView(i, row, lv);
			}
		}
		// No load may be pending for the avatar view: binding feed 3 must not leave feed 1's
		// avatar request attached to the reused row.
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.avatar)));
	}

	@Test
	public void topicSearchRecoversFromFailuresAndShowsOnlyTheLastSearch() throws Exception {
		// Starts with the server down, so the first load of recommendations fails.
		serverDown();
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView list = (ListView) tags.findViewById(R.id.tag_list);
		EditText search = (EditText) tags.findViewById(R.id.tag_name);
		View failed = tags.findViewById(R.id.loading_fail_layout);
		waitUntil(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tags.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, failed.getVisibility());

		// no recommendations yet: a search without results, then cleared text
		AnalysisJsonUtil.httpUrl = server.url();
		search.setText("新话题");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("#新话题#"), tagNames(list));
		search.setText("");
		// No recommendations were ever loaded, so clearing the text leaves the list empty.
		assertEquals(0, list.getAdapter().getCount());

		// recommendations load on retry; a failed search is retried as the search
		failed.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		serverDown();
		search.setText("护肤");
		waitUntil(() -> failed.getVisibility() == View.VISIBLE);
		AnalysisJsonUtil.httpUrl = server.url();
		// The retry repeats the failed search rather than loading recommendations, so only the
		// match shows.
		failed.performClick();
		waitUntil(() -> failed.getVisibility() == View.GONE && tags.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals(List.of("#护肤心得#"), tagNames(list));
		search.setText("");
		assertEquals(3, list.getAdapter().getCount());

		// typing fast: only the last search's results show
		search.setText("护");
		// Two searches in quick succession: only the later answer may fill the list.
		search.setText("护肤");
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// settle() lets the earlier answer arrive as well, so the check shows whether it overwrote
		// the later one.
		settle();
		assertEquals(List.of("#护肤心得#"), tagNames(list));
	}
}
