/*
 * Drives the app's people screens (profiles, following and fans lists, user search, the message
 * centre and profile editing) as Robolectric activities against the test server from
 * ServerTestBase. It checks both what the widgets show and what the server stored. Each test logs
 * in and builds screens with start(), either from a fresh Intent or from the Intent a click
 * queued, read with next(). Asynchronous loads are waited on with await(). List rows are found by
 * their text with rowWith and holds, and their buttons are reached with rowButton. Location system
 * properties and DemoApplication's picked-image list are static, so clearLocation resets them
 * after every test.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.ui.ChooseImageActivity;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.EditUserInfoActivity;
import com.eldera.android.woman.ui.FsListActivity;
import com.eldera.android.woman.ui.GzListActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.MessageCommentListActivity;
import com.eldera.android.woman.ui.MessageLikeListActivity;
import com.eldera.android.woman.ui.MyLikeListActivity;
import com.eldera.android.woman.ui.PointActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.SearchActivity;
import com.eldera.android.woman.ui.SettingActivity;
import com.eldera.android.woman.ui.TagIndexActivity;
import com.eldera.android.woman.ui.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apiserver.Store;

/** Jobs D1–D5: profiles, following, user search, the message centre, editing one's profile. */
public class PeopleJobsTest extends ServerTestBase {

	/**
	 * Runs after every test, because the location properties and the static picked-image list
	 * would otherwise carry over into the next test.
	 */
	@After
	public void clearLocation() {
		System.clearProperty("baidu.lat");
		System.clearProperty("baidu.lng");
		System.clearProperty("baidu.city");
		DemoApplication.mSelectedImage.clear();
	}

	// ---- D1 profile

	@Test
	public void ownProfileFromMainShowsHeaderAndLinks() throws Exception {
		login("xiaomei", "123456");
		addLike("1", "5"); // her likes received (3) differ from the topics she follows (2)
		// setup() takes the activity through create, start and resume, so the screen is live
		// before its profile entry is tapped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_profile).performClick();
		// next(main) returns the Intent the tap queued, and start() re-targets it with setClass
		// and builds that activity.
		UserInfoActivity info = start(UserInfoActivity.class, next(main));
		// The name fills in only after the profile request answers, so the count checks below must
		// wait for it first.
		await(() -> text(info, R.id.name).equals("小美"));
		assertEquals("1", text(info, R.id.fb_num_text));
		assertEquals("关注 2", text(info, R.id.gz_num_text));
		assertEquals("粉丝 3", text(info, R.id.fs_num_text));
		assertEquals("2", text(info, R.id.tag_text));

		// Each pair maps a tappable header view to the activity it must open. The loop taps each
		// one in turn and inspects the Intent that was queued.
		Object[][] links = { { R.id.gz_num_text, GzListActivity.class }, { R.id.fs_num_text, FsListActivity.class },
				{ R.id.like_layout, MyLikeListActivity.class }, { R.id.tag_layout, TagIndexActivity.class },
				{ R.id.point_layout, PointActivity.class } };
		for (Object[] link : links) {
			info.findViewById((Integer) link[0]).performClick();
			Intent in = next(info);
			assertEquals(((Class<?>) link[1]).getName(), in.getComponent().getClassName());
			// The points screen is opened without a user id, so the id check applies only to the
			// other links.
			if (link[1] != PointActivity.class) {
				assertEquals("1", in.getStringExtra("user_id"));
			}
			// Only the likes list is told which feed path to load, through the listTou extra.
			if (link[1] == MyLikeListActivity.class) {
				assertEquals("feed/likes", in.getStringExtra("listTou"));
			}
		}
	}

	/**
	 * Picks an avatar and then a background from two own-profile screens while user 2's profile is
	 * also open. It checks that each pick changes only its own field on the server.
	 */
	@Test
	public void ownProfileChangesAvatarAndBackgroundThroughThePicker() throws Exception {
		login("xiaomei", "123456");
		UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("user_id", "1"));
		// another profile screen open at the same time must not act on the pick
		UserInfoActivity other = start(UserInfoActivity.class, new Intent().putExtra("user_id", "2"));
		await(() -> text(info, R.id.name).equals("小美") && text(other, R.id.name).equals("丽丽"));
		// Writes a small file into external storage's Pictures folder so the picker's grid has an
		// entry at position 0 to tap.
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pick.png"))) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		}
		// The old values are read before picking so the awaits below can notice when the server's
		// copy changes.
		String oldAvatar = server.user("1").avatar;
		String oldBg = server.user("1").bg;

		pick(info, R.id.item_popupwindows_Photo, "user_logo");
		// The upload finishes off the main thread, so the server is polled until the avatar
		// differs. The new value is a stored attachment path.
		await(() -> !server.user("1").avatar.equals(oldAvatar));
		assertTrue(server.user("1").avatar.startsWith("attachments/"));
		settle();
		// The new avatar is recorded after settling so the background pick below can be shown to
		// leave it alone.
		String avatar = server.user("1").avatar;
		assertEquals(oldBg, server.user("1").bg);

		// a second own profile screen changes the background; the first is done with its pick
		UserInfoActivity again = start(UserInfoActivity.class, new Intent().putExtra("user_id", "1"));
		await(() -> text(again, R.id.name).equals("小美"));
		// The camera button with fs "bg" targets the background, and the avatar recorded above
		// must stay unchanged.
		pick(again, R.id.item_popupwindows_camera, "bg");
		await(() -> !server.user("1").bg.equals(oldBg));
		assertTrue(server.user("1").bg.startsWith("attachments/"));
		settle();
		assertEquals(avatar, server.user("1").avatar);
	}

	/** Taps the header's picture area, picks the dialog's button, then taps the image in the picker. */
	private void pick(UserInfoActivity info, int button, String fs) {
		info.findViewById(R.id.me_bg_layout).performClick();
		// The header tap opens a dialog, and the button is looked up in that most recent dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// The dialog does not upload anything itself. It starts ChooseImageActivity, and fs names
		// the field the chosen image is for: "user_logo" or "bg" in these tests.
		Intent chooser = next(info);
		assertEquals(ChooseImageActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals(fs, chooser.getStringExtra("fs"));
		ChooseImageActivity picker = start(ChooseImageActivity.class, chooser);
		GridView grid = picker.findViewById(R.id.start_choose_grid);
		// The grid's adapter appears only once the picker has loaded its images, so the test waits
		// for it before building row 0.
		await(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		// Tapping an image must close the picker. The upload itself is checked by the caller.
		assertTrue(picker.isFinishing());
	}

	// ---- D2 follow / unfollow

	@Test
	public void followFromProfileRaisesFansAndShowsInFollowingList() throws Exception {
		login("xiaomei", "123456");
		// the home list holds null in its banner slot
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for that null shows the home feed has loaded, so the follow below happens with
		// DemoApplication.feeds populated.
		await(() -> DemoApplication.feeds.contains(null));
		UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("user_id", "2"));
		await(() -> text(info, R.id.name).equals("丽丽")); // loaded: the layout already reads 粉丝 0
		assertEquals("粉丝 0", text(info, R.id.fs_num_text));
		// For a user not yet followed, the button follows. The toast confirms it and the server
		// then records that user 1 follows user 2.
		info.findViewById(R.id.gz_btn).performClick();
		await(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.follows("1", "2"));

		// A fresh profile screen loads again from the server, so its fan count reflects the
		// follow.
		UserInfoActivity again = start(UserInfoActivity.class, new Intent().putExtra("user_id", "2"));
		await(() -> text(again, R.id.fs_num_text).equals("粉丝 1"));
		assertEquals("粉丝 1", text(again, R.id.fs_num_text));

		// User 1's following list now has three rows, one of them user 2, under the own-list
		// title.
		GzListActivity gz = start(GzListActivity.class, new Intent().putExtra("user_id", "1"));
		ListView list = gz.findViewById(R.id.gz_list);
		await(() -> count(list) == 3);
		assertTrue(rowWith(list, "丽丽") >= 0);
		assertEquals("我关注的", text(gz, R.id.title));

		// The row's button unfollows, and the list count drops from 3 to 2.
		rowButton(list, rowWith(list, "丽丽")).performClick();
		await(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.follows("1", "2"));
		assertEquals(2, count(list));
	}

	@Test
	public void unfollowFromProfileTurnsTheButtonBack() throws Exception {
		// In this data user 1 already follows user 3, so the same profile button unfollows.
		login("xiaomei", "123456");
		UserInfoActivity info = start(UserInfoActivity.class, new Intent().putExtra("user_id", "3"));
		await(() -> text(info, R.id.name).equals("芳芳老师"));
		info.findViewById(R.id.gz_btn).performClick();
		await(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.follows("1", "3"));
	}

	@Test
	public void fansListRowButtonFollowsBackAndUnfollows() throws Exception {
		login("xiaomei", "123456");
		// isMessage is passed as the string "false" for the plain fans list. The message centre
		// sends "true".
		FsListActivity fs = start(FsListActivity.class, new Intent().putExtra("user_id", "1").putExtra("isMessage", "false"));
		ListView list = fs.findViewById(R.id.gz_list);
		await(() -> count(list) == 3);
		assertEquals("我的粉丝", text(fs, R.id.title));

		// A fan not yet followed back gets a follow button. Afterwards the locally stored
		// following total goes from 2 to 3.
		rowButton(list, rowWith(list, "丽丽")).performClick();
		await(() -> server.follows("1", "2"));
		await(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		// UserDAO keeps the logged-in user on the device, and findByAll reads that record. Its
		// following total must track every follow and unfollow.
		assertEquals("3", new UserDAO(app).findByAll().getFollowing_total());

		rowButton(list, rowWith(list, "芳芳老师")).performClick();
		await(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.follows("1", "3"));
		assertEquals("2", new UserDAO(app).findByAll().getFollowing_total());
	}

	@Test
	public void followingAUserAlreadyFollowedShowsTheServerMessage() throws Exception {
		login("xiaomei", "123456");
		// User 3's fans list, seen by user 1, shows a row that still offers to follow user 2.
		FsListActivity fs = start(FsListActivity.class, new Intent().putExtra("user_id", "3").putExtra("isMessage", "false"));
		ListView list = fs.findViewById(R.id.gz_list);
		await(() -> count(list) == 3);
		// the row still offers to follow 丽丽 while the server already holds that follow
		int row = rowWith(list, "丽丽");
		// Makes user 1 follow user 2 by calling the server over HTTP directly, outside the app, so
		// the row's offer is out of date.
		try (java.io.InputStream in = new java.net.URL(server.url() + "/friend/follow?uid=1&user_id=2").openStream()) {
			// Reading the whole response makes sure the server has handled the follow before the
			// row's button is tapped.
			in.readAllBytes();
		}
		rowButton(list, row).performClick();
		// The app shows the server's refusal text and leaves the stored total at 2.
		await(() -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", new UserDAO(app).findByAll().getFollowing_total());
	}

	// ---- D3 search users

	@Test
	public void searchFromMainFindsUserAndOpensProfile() throws Exception {
		login("xiaomei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_search).performClick();
		// Setting the text is enough to start the query; no submit button is pressed. The list
		// must come back with exactly one match.
		SearchActivity search = start(SearchActivity.class, next(main));
		((EditText) search.findViewById(R.id.content_edit)).setText("芳芳");
		ListView list = search.findViewById(R.id.list);
		await(() -> count(list) == 1);
		assertEquals(View.GONE, search.findViewById(R.id.search_fail_layout).getVisibility());
		// Tapping position 1 opens that match's profile, for user 3.
		list.performItemClick(null, 1, 0);
		Intent in = next(search);
		assertEquals(UserInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("3", in.getStringExtra("user_id"));
	}

	@Test
	public void searchWithNoMatchShowsNotFoundView() throws Exception {
		login("xiaomei", "123456");
		SearchActivity search = start(SearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.content_edit)).setText("无此人");
		View fail = search.findViewById(R.id.search_fail_layout);
		await(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals("\"无此人\"", text(search, R.id.content_text));
		assertEquals(View.GONE, search.findViewById(R.id.list).getVisibility());
	}

	// ---- D4 message centre

	@Test
	public void messageTabShowsBadgesAndOpensLikesAndComments() throws Exception {
		login("xiaomei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_tab_message).performClick();
		idle();
		// Both the like badge and the followed-feed list arrive asynchronously, so the wait covers
		// both before any count is read.
		await(() -> main.findViewById(R.id.like_new_num).getVisibility() == View.VISIBLE
				&& count(main.findViewById(R.id.gz_feed_list)) > 0);
		// The badges read 2 unread likes, 1 comment and 1 new fan, and the feed list has four
		// rows.
		assertEquals("2", text(main, R.id.like_new_num));
		assertEquals("1", text(main, R.id.comment_new_num));
		assertEquals("1", text(main, R.id.gz_new_num));
		assertEquals(4, count(main.findViewById(R.id.gz_feed_list)));

		main.findViewById(R.id.like_layout).performClick();
		MessageLikeListActivity likes = start(MessageLikeListActivity.class, next(main));
		ListView likeList = likes.findViewById(R.id.gz_list);
		await(() -> count(likeList) == 2);
		assertTrue(rowWith(likeList, "婷婷:") >= 0);
		// Opening the likes list marks the likes read on the server, so its unread count drops to
		// 0.
		assertEquals(0, server.user("1").unreadLikes);

		main.findViewById(R.id.comment_layout).performClick();
		MessageCommentListActivity comments = start(MessageCommentListActivity.class, next(main));
		ListView commentList = comments.findViewById(R.id.gz_list);
		await(() -> count(commentList) == 1);
		assertTrue(rowWith(commentList, "芳芳老师 评论了你的帖子") >= 0);

		// The new-fans entry opens the fans list in message mode, with isMessage set to the string
		// "true".
		main.findViewById(R.id.gz_layout).performClick();
		Intent fans = next(main);
		assertEquals(FsListActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("true", fans.getStringExtra("isMessage"));
	}

	@Test
	public void messageListsWithNothingShowTheirEmptyNotice() throws Exception {
		// This account has no likes or comments on its posts, so each message list shows its empty
		// notice instead of rows.
		login("yueyue", "123456");
		MessageLikeListActivity likes = start(MessageLikeListActivity.class, new Intent());
		await(() -> likes.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("暂无闺蜜赞您的帖子!", text(likes, R.id.nodata_text));
		MessageCommentListActivity comments = start(MessageCommentListActivity.class, new Intent());
		await(() -> comments.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("暂无闺蜜评论您的帖子!", text(comments, R.id.nodata_text));
	}

	// ---- D5 edit profile

	@Test
	public void editFromSettingsSavesNicknameToDaoAndServer() throws Exception {
		login("xiaomei", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.edit_btn).performClick();
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, next(setting));
		// The form opens filled in from the stored user.
		assertEquals("小美", ((EditText) edit.findViewById(R.id.nick_name)).getText().toString());
		((EditText) edit.findViewById(R.id.nick_name)).setText("新小美");
		((EditText) edit.findViewById(R.id.phone)).setText("13900000001");
		((TextView) edit.findViewById(R.id.brithday)).setText("1991-4-3");
		GridView identity = edit.findViewById(R.id.tag_grdview);
		GridView interest = edit.findViewById(R.id.tag_grdview2);
		// Both tag grids are filled asynchronously, so the test waits for their adapters before
		// tapping.
		await(() -> identity.getAdapter() != null && interest.getAdapter() != null);
		// Tags toggle on tap. The server ends with the earlier identity tag plus the one added
		// here, and the earlier interest tags minus the one tapped.
		identity.getAdapter().getView(2, null, identity).findViewById(R.id.text).performClick(); // 学生
		interest.getAdapter().getView(0, null, interest).findViewById(R.id.text).performClick(); // 护肤, chosen before
		edit.findViewById(R.id.ok_btn).performClick();
		await(() -> "新小美".equals(new UserDAO(app).findByAll().getNickname()));
		assertEquals("新小美", new UserDAO(app).findByAll().getNickname());
		assertEquals("新小美", server.user("1").nickname);
		assertEquals("13900000001", server.user("1").phone);
		// City was not edited, so it keeps its stored value.
		assertEquals("杭州", server.user("1").city);
		assertEquals("1991-4-3", server.user("1").birthday);
		assertEquals("白领,学生", server.user("1").tagsName);
		assertEquals("备孕", server.user("1").interestTagsName);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void birthdayAfterTodayIsRefused() throws Exception {
		login("xiaomei", "123456");
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent().putExtra("isinpage", "me"));
		((TextView) edit.findViewById(R.id.brithday)).setText("2099-1-1");
		// The date check runs before any request, so the toast is already there without waiting.
		edit.findViewById(R.id.ok_btn).performClick();
		assertEquals("生日不能超过今天!", ShadowToast.getTextOfLatestToast());
		// Settling first means any request sent despite the refusal would show up in the server's
		// birthday.
		settle();
		assertEquals("1992-05-18", server.user("1").birthday);
	}

	@Test
	public void nicknameTakenShowsServerMessageAndKeepsStoredUser() throws Exception {
		login("xiaomei", "123456");
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent().putExtra("isinpage", "me"));
		((EditText) edit.findViewById(R.id.nick_name)).setText("丽丽");
		edit.findViewById(R.id.ok_btn).performClick();
		await(() -> "修改失败!昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小美", new UserDAO(app).findByAll().getNickname());
		assertEquals("小美", server.user("1").nickname);
	}

	@Test
	public void emptyCityIsFilledFromLocationAndSaved() throws Exception {
		// The location comes from these system properties. With them set, user 2's empty city
		// field is filled from them.
		System.setProperty("baidu.lat", "31.23");
		System.setProperty("baidu.lng", "121.47");
		System.setProperty("baidu.city", "上海市");
		login("lili", "123456");
		// With isinpage set to "true", a successful save goes on to start MainActivity.
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent().putExtra("isinpage", "true"));
		EditText city = edit.findViewById(R.id.city);
		await(() -> city.getText().toString().equals("上海市"));
		edit.findViewById(R.id.ok_btn).performClick();
		await(() -> "上海市".equals(server.user("2").city));
		// The start is awaited because it follows the server's answer.
		await(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(edit).getComponent().getClassName());
		assertEquals("上海市", new UserDAO(app).findByAll().getCity());
	}

	@Test
	public void unlocatedCityIsSentEmpty() throws Exception {
		login("lili", "123456");
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent().putExtra("isinpage", "me"));
		// With no location properties, the field shows its locating placeholder. Saving sends an
		// empty city rather than that text.
		assertEquals("正在定位...", ((EditText) edit.findViewById(R.id.city)).getText().toString());
		edit.findViewById(R.id.ok_btn).performClick();
		await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", server.user("2").city);
	}

	// ---- helpers

	/** waitUntil, given up to 30 s: the first requests of a run can be slow on a loaded machine. */
	private void await(java.util.function.BooleanSupplier condition) {
		// Checks the condition before each round, so a condition that already holds costs no wait.
		// It makes at most three waitUntil calls.
		for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
			waitUntil(condition);
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass overwrites whatever component the Intent carries, so a queued Intent from
		// next() and a bare new Intent() both open cls.
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	/** The index of the first row whose views hold the text, or -1. */
	private static int rowWith(ListView list, String text) {
		// getView with a null convertView builds a fresh row for each position, so rows off screen
		// are searched too.
		Adapter a = rowsAdapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			if (holds(a.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean holds(View v, String text) {
		// The match is on the whole text, not a substring, so callers pass labels exactly as
		// shown, including any trailing colon.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		// Descends depth first through child views until one holds the text.
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (holds(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View rowButton(ListView list, int row) {
		// Fails the test when rowWith found no row, instead of asking the adapter for row -1.
		assertTrue(row >= 0);
		return rowsAdapter(list).getView(row, null, list).findViewById(R.id.btn);
	}


	// ---- failures and load-more

	@Test
	public void listsShowTheirFailureWhenTheServerCannotBeReached() throws Exception {
		login("xiaomei", "123456");
		// The server is cut after login, so the first request of every screen fails. Search shows
		// a toast, and each list screen must swap its loading view for the failure view.
		serverDown();
		SearchActivity search = start(SearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.content_edit)).setText("芳芳");
		await(() -> "网络不给力!".equals(ShadowToast.getTextOfLatestToast()));
		Intent mine = new Intent().putExtra("user_id", "1").putExtra("isMessage", "false");
		// MyLikeListActivity is given listTou, name, nodataString and isPublish as extras, with
		// empty or "false" values here.
		Activity[] screens = { start(GzListActivity.class, mine), start(FsListActivity.class, mine),
				start(MessageLikeListActivity.class, new Intent()), start(MessageCommentListActivity.class, new Intent()),
				start(UserInfoActivity.class, mine), start(MyLikeListActivity.class, new Intent(mine)
						.putExtra("listTou", "feed/likes").putExtra("name", "").putExtra("nodataString", "").putExtra("isPublish", "false")) };
		for (Activity a : screens) {
			await(() -> a.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE);
			assertEquals(a.getClass().getSimpleName(), View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		}
	}

	@Test
	public void searchShowsOnlyTheAnswerToTheLastKeywords() throws Exception {
		login("xiaomei", "123456");
		SearchActivity search = start(SearchActivity.class, new Intent());
		EditText edit = search.findViewById(R.id.content_edit);
		edit.setText("芳");
		// Both queries reach the server. The list must hold the single match for the later
		// keyword, not rows from the earlier answer.
		edit.setText("芳芳"); // typed on before the first answer came
		ListView list = search.findViewById(R.id.list);
		// requests counts calls to friend/find, so the wait ends only once both queries were sent.
		await(() -> count(list) > 0 && requests("friend/find") == 2);
		settle();
		assertEquals(1, count(list));
	}

	@Test
	public void messageListsAskAgainForAPageThatFailedAndRefreshOffersMore() throws Exception {
		login("xiaomei", "123456");
		// The store is shared with the server's request threads, so it is changed while holding
		// its lock.
		synchronized (server.state()) { // a full first page of likes
			// Adds eight likes by user 2 on feed 1.
			for (int i = 0; i < 8; i++) {
				Store.Like l = new Store.Like();
				l.id = "90" + i;
				l.feedId = "1";
				l.userId = "2";
				l.createdAt = "2015-06-01 10:00:00";
				server.state().likes.add(l);
			}
		}
		Activity a = null;
		// For each message list: load page 1, fail page 2 with the server down, then ask again
		// once it is reachable.
		for (Class<? extends Activity> cls : List.of(MessageLikeListActivity.class, MessageCommentListActivity.class)) {
			a = start(cls, new Intent());
			ListView list = a.findViewById(R.id.gz_list);
			await(() -> count(list) > 0);
			TextView more = footer(list);
			serverDown();
			((View) more.getParent()).performClick();
			// After the failure the footer shows its load-more label again, so the same page can
			// be asked for once more.
			await(() -> more.getText().toString().equals("加载更多"));
			// Points the app's base address back at the test server before the retry.
			AnalysisJsonUtil.httpUrl = server.url();
			((View) more.getParent()).performClick();
			// The footer hides once page 2 has loaded and no further page is offered.
			await(() -> more.getVisibility() == View.GONE);
			List<String> asked = server.requests();
			// Keeps only the feed/be- requests, which the message lists send. The last one must
			// ask for page 2, showing the failed page was asked for again and not skipped.
			asked.removeIf(r -> !r.startsWith("feed/be-"));
			String last = asked.get(asked.size() - 1);
			assertTrue(asked.toString(), last.contains("&page=2&"));
		}
		// a refresh that brings the first page back offers more again
		TextView more = footer(a.findViewById(R.id.gz_list));
		pull(a.findViewById(R.id.swipeRefreshLayout));
		await(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void avatarChangeStaysOnTheEditScreen() throws Exception {
		login("xiaomei", "123456");
		EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent().putExtra("isinpage", "me"));
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pick.png"))) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		}
		String oldAvatar = server.user("1").avatar;
		edit.findViewById(R.id.user_logo).performClick();
		ChooseImageActivity picker = start(ChooseImageActivity.class, next(edit, ChooseImageActivity.class));
		GridView grid = picker.findViewById(R.id.start_choose_grid);
		await(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		await(() -> !server.user("1").avatar.equals(oldAvatar) && "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	/** The load-more footer's text. */
	private static TextView footer(ListView list) {
		Adapter a = list.getAdapter();
		// The footer is taken to be the adapter's last row, a ViewGroup whose first child is the
		// label.
		return (TextView) ((android.view.ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}


	@Test
	public void messageTabWithServerDownShowsTheFailureView() throws Exception {
		login("xiaomei", "123456");
		// The server is cut after setup, so the page's own request on first showing is the one
		// that fails.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		serverDown(); // the message tab asks once it is first shown
		main.findViewById(R.id.start_tab_message).performClick();
		idle();
		// The loading views are looked up inside start_main_message, so the check reads the
		// message page's own views.
		View fail = main.findViewById(R.id.start_main_message).findViewById(R.id.loading_fail_layout);
		await(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, fail.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.start_main_message).findViewById(R.id.loading_layout).getVisibility());
	}
}
