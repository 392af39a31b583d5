/*
 * Drives the settings area end to end against the in-process server. Each test signs in as a
 * seeded user and reaches screens the way a user would, building each activity from the intent the
 * previous one started. It then taps controls and waits on the main looper for toasts, view states
 * or server-side changes. Assertions cover both sides: on the app side the local user row, stored
 * values and finishing activities; on the server side recorded requests, form submissions, and
 * users' bonuses and points. The failure test points the app at a dead port, then restores the
 * real URL to check a retry.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.AboutActivity;
import com.eldera.android.woman.ui.BDListActivity;
import com.eldera.android.woman.ui.EditUserInfoActivity;
import com.eldera.android.woman.ui.InviteMoneyActivity;
import com.eldera.android.woman.ui.LoginActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.SettingActivity;
import com.eldera.android.woman.ui.ShareMoneyListActivity;
import com.eldera.android.woman.ui.TicklingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apiserver.Store;

/** Jobs A3 and E1–E5: log out, settings, feedback, about and update, invite, bonus ranking. */
public class SettingsJobsTest extends ServerTestBase {

	/**
	 * The main screen is kept so tests can check whether logging out also finished it.
	 */
	private MainActivity main;

	/** Settings as a user opens it: from the main screen's entry. */
	private SettingActivity openSettings() {
		// setup() takes the main screen through create, start and resume, so its own requests
		// begin here.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_setting).performClick();
		// Settings is built from the exact intent the main screen started, so any extras it
		// carried are kept.
		return open(main, SettingActivity.class);
	}

	/** Builds the activity that from last started, checking it is of the expected class. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// next() consumes the intent, so each started activity can be opened only once.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	private <T extends Activity> T click(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return open(from, cls);
	}

	private static boolean toastIs(String s) {
		// When no toast has been shown, the latest text is null and this returns false.
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	// ---- A3 log out

	@Test
	public void logOutUnbindsClearsUserAndOpensLogin() throws Exception {
		login("xiaomei", "123456");
		// Giving the server-side user a binding lets the test see logout clear it on both sides.
		server.user("1").bdid = "bd-1";
		Storage.saveString(app, "baidu_user_id", "bd-1");
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.exit_login).performClick();
		// Logout completes only after the server round trip, so the test waits for the login
		// intent rather than relying on the click.
		waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		next(settings, LoginActivity.class);
		// findByAll gives null once the local user table has been emptied.
		assertNull(new UserDAO(app).findByAll());
		assertEquals("", Storage.getString(app, "baidu_user_id"));
		assertEquals("", server.user("1").bdid);
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logOutRefusedByServerKeepsUser() throws Exception {
		login("xiaomei", "123456");
		SettingActivity settings = openSettings();
		synchronized (server.state()) {
			// Removing user 1 on the server makes it refuse the logout. The local user, the main
			// screen and the settings screen must then all survive.
			server.state().users.removeIf(u -> u.id.equals("1"));
		}
		settings.findViewById(R.id.exit_login).performClick();
		waitUntil(() -> toastIs("退出失败!"));
		assertEquals("退出失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", new UserDAO(app).findByAll().getId());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	// ---- E1 settings

	@Test
	public void settingsClearsCacheAndEditOpensOwnProfile() throws Exception {
		login("xiaomei", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as a phone has it: under Robolectric's temporary storage
		File cache = new File(GbbHelpClass.getSDPath() + "/Android/data/com.eldera.android.woman.ui/cache/a.png");
		cache.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cache)) {
			// This writes 1024 × 1024 zero bytes, which the cache line is expected to show as 1.00
			// M.
			out.write(new byte[1024 * 1024]);
		}
		SettingActivity settings = openSettings();
		assertEquals("小美", text(settings, R.id.nickname));
		// The size is computed after the screen opens, so the test waits for it instead of reading
		// it at once.
		waitUntil(() -> text(settings, R.id.cache_size).equals("1.00 M"));
		assertEquals("1.00 M", text(settings, R.id.cache_size));

		settings.findViewById(R.id.clear_btn).performClick();
		waitUntil(() -> toastIs("清除缓存成功!"));
		assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
		// After clearing, the line reads 0 M and the file is gone from disk.
		assertEquals("0 M", text(settings, R.id.cache_size));
		assertFalse(cache.exists());

		settings.findViewById(R.id.edit_btn).performClick();
		// The edit button opens the profile editor with the isinpage extra set to "me".
		assertEquals("me", next(settings, EditUserInfoActivity.class).getStringExtra("isinpage"));
	}

	// ---- E2 feedback

	@Test
	public void feedbackNeedsContentThenReachesServer() throws Exception {
		login("xiaomei", "123456");
		TicklingActivity tickling = click(openSettings(), R.id.tick_btn, TicklingActivity.class);
		EditText content = tickling.findViewById(R.id.edit_content);
		EditText email = tickling.findViewById(R.id.edit_email);
		// Only the email is filled, so the first submit must be refused locally with the prompt
		// asking for both fields.
		email.setText("mei@example.com");
		tickling.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入反馈内容和邮箱!", ShadowToast.getTextOfLatestToast());

		content.setText("希望增加夜间模式, 谢谢!");
		tickling.findViewById(R.id.submit_btn).performClick();
		// Success shows as the feedback screen finishing, after which the success toast is the
		// latest one.
		waitUntil(tickling::isFinishing);
		assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
		// The server recorded exactly one feedback submission, carrying the form's content and
		// email fields.
		List<Store.Submission> sent = server.submissions("feedback");
		assertEquals(1, sent.size());
		assertEquals("希望增加夜间模式, 谢谢!", sent.get(0).fields.get("content"));
		assertEquals("mei@example.com", sent.get(0).fields.get("email"));
	}

	@Test
	public void feedbackWithBadEmailIsNotSent() throws Exception {
		login("xiaomei", "123456");
		TicklingActivity tickling = click(openSettings(), R.id.tick_btn, TicklingActivity.class);
		((EditText) tickling.findViewById(R.id.edit_content)).setText("很好用");
		((EditText) tickling.findViewById(R.id.edit_email)).setText("mei@example");
		tickling.findViewById(R.id.submit_btn).performClick();
		// settle is used instead of waitUntil because the expected outcome is that nothing
		// arrives; about a second gives any stray request time to land.
		settle();
		assertEquals("输入邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("feedback").isEmpty());
		assertFalse(tickling.isFinishing());
	}

	// ---- E3 about and update

	@Test
	public void aboutOffersNewerVersionAndDownloadsIt() throws Exception {
		login("xiaomei", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = click(openSettings(), R.id.about_btn, AboutActivity.class);
		// The version line shows 1.0. The button waits for the server's answer before offering
		// 1.1.
		assertEquals("闺蜜有话说 版本:1.0", text(about, R.id.var_text));
		waitUntil(() -> text(about, R.id.update_btn).equals("立即升级到1.1版本"));
		assertEquals("立即升级到1.1版本", text(about, R.id.update_btn));

		about.findViewById(R.id.update_btn).performClick();
		idle();
		// The offer dialog's message carries the server's release notes.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 新增积分商城\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The stand-in's file is no signed package of this app: it is fetched, fails the check and is dropped.
		waitUntil(() -> toastIs("下载新版本失败"));
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		// The file was requested from the server but is not left in the download folder.
		assertTrue(server.requests().contains("download/womanForAndroid1.1.apk"));
		assertFalse(new File(GbbHelpClass.getSDPath() + "/womanForAndroid/download/womanForAndroid1.1.apk").exists());
	}

	@Test
	public void aboutHidesUpdateWhenServerHasSameVersion() throws Exception {
		login("xiaomei", "123456");
		// Giving the server the app's own version makes the about screen hide the update button.
		server.state().appVersion = "1.0";
		AboutActivity about = click(openSettings(), R.id.about_btn, AboutActivity.class);
		View update = about.findViewById(R.id.update_btn);
		waitUntil(() -> update.getVisibility() == View.GONE);
		assertEquals(View.GONE, update.getVisibility());
	}

	// ---- E4 invite

	@Test
	public void inviteCodeBadShowsServerMessageValidCreditsBoth() throws Exception {
		login("lili", "123456");
		InviteMoneyActivity invite = click(openSettings(), R.id.yaoqing_btn, InviteMoneyActivity.class);
		// User 2 starts with 500 bonus cents, and her own code shows before any request.
		assertEquals("LILI02", text(invite, R.id.my_invite_code));
		EditText code = invite.findViewById(R.id.invite_code);
		code.setText("NOPE99");
		// An invalid code shows the server's message and leaves user 2's bonus at 500.
		invite.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> toastIs("邀请码无效"));
		assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
		assertEquals(500, server.user("2").bonusCents);

		code.setText("MEI001");
		// A valid code from user 1 adds 200 cents to user 2 (500 → 700) and leaves user 1 at 2700.
		// The screen then hides the button, locks the field and stores the inviter locally.
		invite.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> invite.findViewById(R.id.ok_btn).getVisibility() == View.GONE);
		assertEquals("获得2元奖励", text(invite, R.id.add_point_text));
		assertFalse(code.isEnabled());
		assertEquals("1", new UserDAO(app).findByAll().getInviter_id());
		assertEquals(700, server.user("2").bonusCents);
		assertEquals(2700, server.user("1").bonusCents);
		assertEquals("1", server.user("2").inviterId);
	}

	@Test
	public void inviteFetchesUserWhenInviterUnknownAndLocksUsedCode() throws Exception {
		User me = login("tingting", "123456");
		// With no inviter stored locally, the screen asks the server for the user (a friend/info
		// request) and learns that user 1 is the inviter. The screen then opens with the field
		// already locked.
		me.setInviter_id(null);
		new UserDAO(app).updateUser(me);
		InviteMoneyActivity invite = click(openSettings(), R.id.yaoqing_btn, InviteMoneyActivity.class);
		waitUntil(() -> invite.findViewById(R.id.ok_btn).getVisibility() == View.GONE);
		assertEquals(View.GONE, invite.findViewById(R.id.ok_btn).getVisibility());
		assertFalse(invite.findViewById(R.id.invite_code).isEnabled());
		assertEquals("TING04", text(invite, R.id.my_invite_code));
		assertEquals("1", new UserDAO(app).findByAll().getInviter_id());
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("friend/info?")));
	}

	@Test
	public void inviteCodeAlreadyUsedOnServerClosesScreen() throws Exception {
		User me = login("tingting", "123456");
		// With inviter "0" stored, the screen still sends the code. The server refuses it as
		// already used, the screen closes and the stored inviter becomes 1, while user 4's bonus
		// stays at 1200.
		me.setInviter_id("0");
		new UserDAO(app).updateUser(me);
		InviteMoneyActivity invite = click(openSettings(), R.id.yaoqing_btn, InviteMoneyActivity.class);
		((EditText) invite.findViewById(R.id.invite_code)).setText("LILI02");
		invite.findViewById(R.id.ok_btn).performClick();
		waitUntil(invite::isFinishing);
		assertEquals("已经使用过邀请码了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", new UserDAO(app).findByAll().getInviter_id());
		assertEquals(1200, server.user("4").bonusCents);
	}

	@Test
	public void shareInviteAddsPoints() throws Exception {
		login("lili", "123456");
		InviteMoneyActivity invite = click(openSettings(), R.id.yaoqing_btn, InviteMoneyActivity.class);
		// Tapping the share entry earns points: user 2 goes from 30 to 33, and the screen reports
		// the 3 added.
		invite.findViewById(R.id.wx_layout).performClick();
		waitUntil(() -> server.user("2").point == 33);
		assertEquals(33, server.user("2").point);
		assertEquals("获得3个积分", text(invite, R.id.add_point_text));
	}

	// ---- E5 bonus ranking

	@Test
	public void bonusRankingListsUsersByBonus() throws Exception {
		login("xiaomei", "123456");
		ShareMoneyListActivity shareMoney = Robolectric.buildActivity(ShareMoneyListActivity.class).setup().get();
		// The ranking is opened from the share-money screen's entry, as a user reaches it.
		BDListActivity ranking = click(shareMoney, R.id.bd, BDListActivity.class);
		ListView list = ranking.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// The server's data holds six users, and all of them are listed.
		assertEquals(6, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王者达人", ((TextView) first.findViewById(R.id.pm)).getText().toString());
		assertEquals("小美", ((TextView) first.findViewById(R.id.nickname)).getText().toString());
		// Rank one holds the top bonus, 2500 cents, shown as ￥25.00.
		assertEquals("￥25.00", ((TextView) first.findViewById(R.id.money)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("婷婷", ((TextView) second.findViewById(R.id.nickname)).getText().toString());
		// The loading panel is hidden once the rows arrive.
		assertEquals(View.GONE, ranking.findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void bonusRankingShowsItsTenRanksWithMoreUsers() throws Exception {
		login("xiaomei", "123456");
		synchronized (server.state()) {
			// Six extra users with 0–500 cents bring the total to twelve, above the ten rows the
			// ranking shows.
			for (int i = 0; i < 6; i++) {
				Store.User u = new Store.User();
				u.id = "9" + i;
				u.account = "extra" + i;
				u.nickname = "用户" + i;
				u.avatar = "";
				u.bonusCents = 100 * i;
				server.state().users.add(u);
			}
		}
		BDListActivity ranking = Robolectric.buildActivity(BDListActivity.class).setup().get();
		ListView list = ranking.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// Only ten rows are listed, and the tenth row carries the tenth rank's title.
		assertEquals(10, list.getAdapter().getCount());
		View last = list.getAdapter().getView(9, null, list);
		assertEquals("勇气达人", ((TextView) last.findViewById(R.id.pm)).getText().toString());
	}

	// ---- failures and layout

	/** Waits for the connection-failure toast and clears it for the next screen. */
	private void waitForNetworkToast() {
		waitUntil(() -> toastIs("网络不给力!"));
		assertEquals("网络不给力!", ShadowToast.getTextOfLatestToast());
		// Resetting stops the next wait from matching this toast, which has already been shown.
		ShadowToast.reset();
	}

	@Test
	public void settingsScreensEndTheirWaitOnConnectionFailureAndRankingRetries() throws Exception {
		login("lili", "123456");
		// From here on, every request fails with a connection error until httpUrl is set back
		// below.
		serverDown();
		SettingActivity settings = openSettings();
		waitForNetworkToast(); // the main screen's categories
		settings.findViewById(R.id.exit_login).performClick();
		waitForNetworkToast();
		// The screen's dlg must be dismissed after the failure, and the main screen stays open
		// because logout did not go through.
		assertFalse(settings.dlg.isShowing());
		assertFalse(main.isFinishing());

		InviteMoneyActivity invite = click(settings, R.id.yaoqing_btn, InviteMoneyActivity.class);
		((EditText) invite.findViewById(R.id.invite_code)).setText("MEI001");
		invite.findViewById(R.id.ok_btn).performClick();
		waitForNetworkToast();
		assertFalse(invite.dlg.isShowing());
		invite.findViewById(R.id.wx_layout).performClick();
		waitForNetworkToast(); // the share's points

		BDListActivity ranking = Robolectric.buildActivity(BDListActivity.class).setup().get();
		View failed = ranking.findViewById(R.id.loading_fail_layout);
		// The ranking swaps its loading panel for the failure panel, and tapping that panel
		// retries.
		waitUntil(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ranking.findViewById(R.id.loading_layout).getVisibility());
		// Restoring the server URL before the retry makes the second load succeed with the six
		// seeded users.
		AnalysisJsonUtil.httpUrl = server.url();
		failed.performClick();
		ListView list = ranking.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void aboutUpdateButtonSitsAboveTheBottom() throws Exception {
		// There is no login here, because this layout check needs only the view tree.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		frame();
		View update = about.findViewById(R.id.update_btn);
		View parent = (View) update.getParent();
		int margin = ((RelativeLayout.LayoutParams) update.getLayoutParams()).bottomMargin;
		assertTrue(margin > 0);
		// The button's bottom sits exactly one margin above its parent's bottom, and the equal
		// left and right gaps show it is centred horizontally.
		assertEquals(parent.getHeight() - margin, update.getBottom());
		assertEquals(parent.getWidth() - update.getRight(), update.getLeft());
	}
}
