/*
 * Drives the money and points screens under Robolectric the way a user reaches them, against the
 * test server inherited from ServerTestBase. Helpers start MainActivity, click an entry and build
 * the next activity from the intent that click started, so the navigation wiring is exercised too.
 * The wallet controller is kept in a field so later steps can pause and resume it, making the
 * screen reread its balance. Tests then check what the server recorded, what UserDAO and PointDAO
 * hold locally, and which toasts appear. This includes refusals that must send no request and
 * failures that must close waiting dialogs.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.ui.ExchangeProductActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.MoneyRecordsActivity;
import com.eldera.android.woman.ui.MyTaskActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.PayPasswordSettingActivity;
import com.eldera.android.woman.ui.PhoneCZActivity;
import com.eldera.android.woman.ui.PointActivity;
import com.eldera.android.woman.ui.ProductStoreActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.ShareMoneyListActivity;
import com.eldera.android.woman.ui.WalletActivity;
import com.eldera.android.woman.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs F1–F7: wallet, payment password, phone top-up, money records, bonus feeds, tasks, points and products. */
public class MoneyJobsTest extends ServerTestBase {

	// ---------------------------------------------------------------- the user's way in

	private ActivityController<WalletActivity> wallet;

	/**
	 * Starts from the main screen so that the wallet entry's click is what starts the activity.
	 * The controller is saved for fromWallet and for later pause/resume refreshes.
	 */
	private WalletActivity openWallet() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_wallet).performClick();
		wallet = Robolectric.buildActivity(WalletActivity.class, next(main, WalletActivity.class)).setup();
		return wallet.get();
	}

	/**
	 * Takes the same path to the task screen, but its controller is not kept.
	 */
	private MyTaskActivity openTasks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_entry_task).performClick();
		return open(main, MyTaskActivity.class);
	}

	/** Clicks a wallet row and builds the screen it starts. */
	private <T extends Activity> T fromWallet(int row, Class<T> cls) {
		// Needs openWallet to have run first, since it clicks inside the saved wallet controller's
		// activity.
		wallet.get().findViewById(row).performClick();
		return open(wallet.get(), cls);
	}

	/** Opens the task menu and clicks one of its entries. */
	private <T extends Activity> T fromTaskMenu(MyTaskActivity tasks, int entry, Class<T> cls) {
		return Robolectric.buildActivity(cls, taskMenu(tasks, entry, cls)).setup().get();
	}

	private Intent taskMenu(MyTaskActivity tasks, int entry, Class<?> cls) {
		// The menu button shows a popup window, and the entry is looked up in the application's
		// latest popup. This therefore has to run right after the click.
		tasks.findViewById(R.id.menu_btn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return next(tasks, cls);
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Returns only the newest toast's text; earlier toasts are not checked.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- F1 wallet

	@Test
	public void walletShowsStoredBalance() throws Exception {
		login("xiaomei", "123456");
		WalletActivity w = openWallet();
		// User 1 starts with 25.00, the balance the top-up tests count down from.
		assertEquals("25.00", text(w, R.id.money));
	}

	// ---------------------------------------------------------------- F2 payment password

	@Test
	public void setPaymentPasswordFromWallet() throws Exception {
		login("lili", "123456");
		openWallet();
		PayPasswordSettingActivity pay = fromWallet(R.id.setting_password_layout, PayPasswordSettingActivity.class);
		// User 2 has no payment password yet, so the old-password field is hidden.
		assertEquals(View.GONE, pay.findViewById(R.id.old_password_layout).getVisibility());
		type(pay, R.id.password, "135790");
		type(pay, R.id.ok_password, "135790");
		pay.findViewById(R.id.ok_btn).performClick();
		// The screen finishes only after the server accepts, so waiting on isFinishing waits for
		// the whole round trip.
		waitUntil(pay::isFinishing);
		assertEquals("支付密码设置成功!", toast());
		assertEquals("135790", server.user("2").paymentPassword);
		// The server stores the password that was typed, yet it never appears verbatim in any
		// recorded request.
		assertFalse(server.requests().toString().contains("135790"));

		// once set, the screen asks for the old one, and the new one is what the server checks
		pay = fromWallet(R.id.setting_password_layout, PayPasswordSettingActivity.class);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.old_password_layout).getVisibility());
	}

	@Test
	public void paymentPasswordEntriesRefusedBeforeAnyRequest() throws Exception {
		login("xiaomei", "123456");
		// Built directly, without the wallet, for user 1, who already has a password, so the
		// old-password field is shown and checked.
		PayPasswordSettingActivity pay = Robolectric.buildActivity(PayPasswordSettingActivity.class).setup().get();
		type(pay, R.id.old_password, "666666");
		// Five digits, and next thirteen, are both refused with the length message. Six digits
		// pass on to the matching check further down.
		type(pay, R.id.password, "12345");
		type(pay, R.id.ok_password, "12345");
		pay.findViewById(R.id.ok_btn).performClick();
		assertEquals("密码长度应大于6位小于12位!", toast());
		type(pay, R.id.password, "1234567890123");
		type(pay, R.id.ok_password, "1234567890123");
		pay.findViewById(R.id.ok_btn).performClick();
		assertEquals("密码长度应大于6位小于12位!", toast());
		type(pay, R.id.password, "123456");
		type(pay, R.id.ok_password, "654321");
		pay.findViewById(R.id.ok_btn).performClick();
		assertEquals("两次输入的密码不一样!", toast());
		type(pay, R.id.old_password, "");
		type(pay, R.id.ok_password, "123456");
		pay.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入旧密码!", toast());
		// After settling, no change request has been counted, so all four refusals happened on the
		// phone.
		settle();
		assertEquals(0, requests("account/change-payment-password"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void changingPaymentPasswordNeedsTheOldOne() throws Exception {
		login("xiaomei", "123456");
		PayPasswordSettingActivity pay = Robolectric.buildActivity(PayPasswordSettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.old_password_layout).getVisibility());
		type(pay, R.id.old_password, "000000");
		type(pay, R.id.password, "24681012");
		type(pay, R.id.ok_password, "24681012");
		pay.findViewById(R.id.ok_btn).performClick();
		// The server refuses the wrong old password and its message is shown. The stored password
		// stays 666666, and the screen stays open for another try.
		waitUntil(() -> "原支付密码错误".equals(toast()));
		assertEquals("原支付密码错误", toast());
		assertEquals("666666", server.user("1").paymentPassword);
		assertFalse(pay.isFinishing());

		// Only the old field changes; the new entries typed above are sent again with it.
		type(pay, R.id.old_password, "666666");
		pay.findViewById(R.id.ok_btn).performClick();
		waitUntil(pay::isFinishing);
		assertEquals("支付密码修改成功!", toast());
		assertEquals("24681012", server.user("1").paymentPassword);
		assertFalse(server.requests().toString().contains("payment_password"));
	}

	// ---------------------------------------------------------------- F3 phone top-up

	/** Picks an amount, types the payment password, and confirms in the dialog. */
	private void charge(PhoneCZActivity cz, int amount, String password) {
		cz.findViewById(amount).performClick();
		type(cz, R.id.password, password);
		cz.findViewById(R.id.cz_btn).performClick();
		// The latest dialog is taken to be the confirmation opened by the top-up button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.yes_btn).performClick();
	}

	@Test
	public void topUpWithRightPasswordLowersBalance() throws Exception {
		login("xiaomei", "123456");
		openWallet();
		PhoneCZActivity cz = fromWallet(R.id.cz_layout, PhoneCZActivity.class);
		// Phone number, carrier and balance are filled in from the logged-in user before any
		// charge.
		assertEquals("13800000001", text(cz, R.id.phone));
		assertEquals("中国移动", text(cz, R.id.sim_text));
		assertEquals("￥25.00", text(cz, R.id.money));
		// The first amount is 10.00. The server balance falls from 2500 to 1500 cents, and the
		// newest money record is -1000.
		charge(cz, R.id.cz_money1, "666666");
		waitUntil(cz::isFinishing);
		assertEquals("充值提交成功!处理中...", toast());
		assertEquals(1500, server.user("1").bonusCents);
		// The payment password is never sent verbatim.
		assertFalse(server.requests().toString().contains("666666"));
		assertEquals(-1000, server.moneyRecords("1").get(server.moneyRecords("1").size() - 1).valueCents);
		// Pausing and resuming the saved wallet makes it reread the balance, now 15.
		wallet.pause().resume();
		assertEquals(15.0f, Float.parseFloat(text(wallet.get(), R.id.money)), 0.001f);
	}

	@Test
	public void topUpRefusedMovesNoMoney() throws Exception {
		login("xiaomei", "123456");
		PhoneCZActivity cz = Robolectric.buildActivity(PhoneCZActivity.class).setup().get();
		// no amount picked: refused on the phone
		type(cz, R.id.password, "666666");
		cz.findViewById(R.id.cz_btn).performClick();
		assertEquals("请选择充值金额!", toast());
		// a wrong password: the server's message
		charge(cz, R.id.cz_money1, "123123");
		waitUntil(() -> "支付密码错误".equals(toast()));
		assertEquals("支付密码错误", toast());
		// more than the stored balance (25.00): refused though the password is right
		charge(cz, R.id.cz_money3, "666666");
		waitUntil(() -> "余额不足".equals(toast()));
		assertEquals("余额不足", toast());
		// None of the three refusals moved money. The server balance, the two seeded records and
		// the locally stored bonus all still show 25.00.
		assertEquals(2500, server.user("1").bonusCents);
		assertEquals(2, server.moneyRecords("1").size());
		assertEquals(25.0f, Float.parseFloat(new UserDAO(app).findByAll().getBonus()), 0.001f);
		assertFalse(cz.isFinishing());
	}

	// ---------------------------------------------------------------- F4 money records

	@Test
	public void moneyRecordsGroupedUnderMonthHeaders() throws Exception {
		login("xiaomei", "123456");
		openWallet();
		MoneyRecordsActivity records = fromWallet(R.id.sz_layout, MoneyRecordsActivity.class);
		XListView list = (XListView) records.findViewById(R.id.list);
		// The adapter appears only once the first page has loaded.
		waitUntil(() -> list.getAdapter() != null);
		// Indexes here start at the first data row, and month header rows are part of that
		// sequence.
		Adapter a = rowsAdapter(list);
		assertEquals(4, a.getCount());
		// Month header rows are bare TextViews, while record rows carry explain, value and time
		// views. Values show a sign and two decimals, as in +2.00, and times show as month-day.
		assertEquals("6月", ((TextView) a.getView(0, null, list)).getText().toString());
		View invite = a.getView(1, null, list);
		assertEquals("邀请奖励", ((TextView) invite.findViewById(R.id.explain)).getText().toString());
		assertEquals("+2.00", ((TextView) invite.findViewById(R.id.value)).getText().toString());
		assertEquals("06-02", ((TextView) invite.findViewById(R.id.time)).getText().toString());
		assertEquals("5月", ((TextView) a.getView(2, null, list)).getText().toString());
		View bonus = a.getView(3, null, list);
		// A bonus record's explain text is the title of its feed, not a fixed label.
		assertEquals("备孕前要做的五项检查", ((TextView) bonus.findViewById(R.id.explain)).getText().toString());
		assertEquals(View.GONE, records.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void tappingBonusRecordOpensItsFeedAndHeadersOpenNothing() throws Exception {
		login("xiaomei", "123456");
		MoneyRecordsActivity records = Robolectric.buildActivity(MoneyRecordsActivity.class).setup().get();
		XListView list = (XListView) records.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		// Click positions include the list's header views, so every row index is offset by that
		// count.
		int h = list.getHeaderViewsCount();
		// the 5月 header, then the invite row: nothing opens
		list.performItemClick(null, h + 2, 0);
		list.performItemClick(null, h + 1, 0);
		assertNull(shadowOf(records).getNextStartedActivity());
		// the bonus row, under the second header
		list.performItemClick(null, h + 3, 0);
		Intent next = next(records, NewFeedInfoActivity.class);
		assertEquals("2", next.getStringExtra("feed_id"));
	}

	// ---------------------------------------------------------------- F5 bonus feeds

	private int rowOf(Adapter a, ListView list, String title) {
		// Finds a row by its title text, so the tests do not depend on feed order. A missing title
		// fails the test.
		for (int i = 0; i < a.getCount(); i++) {
			if (title.equals(((TextView) a.getView(i, null, list).findViewById(R.id.title)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void shareBonusFeedCreditsOnceAndLike() throws Exception {
		login("lili", "123456");
		openWallet();
		MoneyRecordsActivity records = fromWallet(R.id.sz_layout, MoneyRecordsActivity.class);
		// User 2 has no records, so the empty view shows; clicking it opens the bonus feed list.
		waitUntil(() -> records.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		records.findViewById(R.id.nodata).performClick();
		ShareMoneyListActivity share = open(records, ShareMoneyListActivity.class);
		XListView list = (XListView) share.findViewById(R.id.feed_list);
		waitUntil(() -> list.getAdapter() != null);
		Adapter a = rowsAdapter(list);
		assertEquals(3, a.getCount()); // only the feeds with a bonus
		int row = rowOf(a, list, "备孕前要做的五项检查");
		// The bonus label keeps a leading space and two decimals.
		assertEquals(" +2.00", ((TextView) a.getView(row, null, list).findViewById(R.id.money)).getText().toString());

		a.getView(row, null, list).findViewById(R.id.share_btn).performClick();
		// Sharing this feed credits 2.00, so user 2's server bonus goes from 500 to 700 cents.
		waitUntil(() -> "获得2.00元".equals(toast()));
		assertEquals(700, server.user("2").bonusCents);
		// the share task counts (3 points), and the server's points and the bonus reach the stored user
		waitUntil(() -> "33".equals(new UserDAO(app).findByAll().getPoint()));
		assertEquals(33, server.user("2").point);
		// The local share counter for user 2 now holds one share.
		assertEquals("1", new PointDAO(app).findByClassId("share", "2").getNum());
		// The wallet opened at the start rereads its balance on resume and shows the credit.
		wallet.pause().resume();
		assertEquals(7.0f, Float.parseFloat(text(wallet.get(), R.id.money)), 0.001f);
		// shared now: a second share takes the plain path and credits nothing
		a.getView(row, null, list).findViewById(R.id.share_btn).performClick();
		// One money record and an unchanged balance show that the second share paid nothing.
		settle();
		assertEquals(700, server.user("2").bonusCents);
		assertEquals(1, server.moneyRecords("2").size());
		assertEquals(1, requests("feed/share"));

		int liked = rowOf(a, list, "孕期饮食指南");
		// Liking another bonus feed raises the server points from 33 to 34 and sets the button's
		// count to 1.
		a.getView(liked, null, list).findViewById(R.id.like_btn).performClick();
		waitUntil(() -> server.user("2").point == 34);
		assertTrue(server.likes("2", "7"));
		assertEquals("1", ((TextView) a.getView(liked, null, list).findViewById(R.id.like_btn)).getText().toString());
	}

	// ---------------------------------------------------------------- F6 tasks

	private void stored(String bs, String num, String day) {
		// Seeds a local task counter for user 1, keyed by the bs name, with both time fields set
		// to the given day.
		PointModel pm = new PointModel();
		pm.setBs(bs);
		pm.setNum(num);
		pm.setUid("1");
		pm.setTime(day);
		pm.setOne_day_time(day);
		new PointDAO(app).addModel(pm);
	}

	@Test
	public void tasksShowTodaysCounts() throws Exception {
		login("xiaomei", "123456");
		String today = GbbHelpClass.getTime2();
		// Yesterday is formatted as yyyy-MM-dd from a time 86400000 ms before now, so its row sits
		// beside today's rows.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
		stored("like", "2", today);
		stored("comment", "3", today);
		stored("share", "3", yesterday);
		MyTaskActivity tasks = openTasks();
		// Waiting for the nickname shows the screen has finished loading the user before any
		// counts are read.
		waitUntil(() -> "小美".equals(text(tasks, R.id.nickname)));
		// Only today's rows count. Two likes give a progress of 2 and three comments mark that
		// task done. Three shares dated yesterday, and a task with no row at all, stay undone.
		ProgressBar like = (ProgressBar) tasks.findViewById(R.id.pro5);
		assertEquals(View.VISIBLE, like.getVisibility());
		assertEquals(2, like.getProgress());
		assertEquals("已完成", text(tasks, R.id.text3));
		assertEquals("未完成", text(tasks, R.id.text6)); // yesterday's shares count for nothing today
		assertEquals("未完成", text(tasks, R.id.text1));
	}

	// ---------------------------------------------------------------- F7 points and products

	@Test
	public void pointsThenExchangeProduct() throws Exception {
		login("xiaomei", "123456");
		stored("like", "2", GbbHelpClass.getTime2());
		MyTaskActivity tasks = openTasks();
		// The points screen is reached through the task screen's popup menu.
		PointActivity points = fromTaskMenu(tasks, R.id.pop_point, PointActivity.class);
		// The server total is 120, and the first row echoes today's stored like count.
		assertEquals("总积分: 120", text(points, R.id.point_total_text));
		assertEquals("喜欢  2次", rowsAdapter((ListView) points.findViewById(R.id.point_list)).getItem(0));

		// The store's controller is kept so it can be paused and resumed after the exchange, which
		// makes it reload.
		ActivityController<ProductStoreActivity> storeC = Robolectric.buildActivity(ProductStoreActivity.class,
				taskMenu(tasks, R.id.pop_product, ProductStoreActivity.class)).setup();
		ProductStoreActivity store = storeC.get();
		ListView list = (ListView) store.findViewById(R.id.product_list);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		// There are three products, and their point costs decide which exchange clicks are refused
		// on the phone.
		assertEquals(3, a.getCount());
		// 300 points for the umbrella: not enough
		View umbrella = a.getView(1, null, list);
		assertEquals("300积分", ((TextView) umbrella.findViewById(R.id.product_point)).getText().toString());
		umbrella.findViewById(R.id.exchange_btn).performClick();
		assertEquals("积分不够!", toast());
		assertNull(shadowOf(store).getNextStartedActivity());
		// 100 points for the mask
		a.getView(0, null, list).findViewById(R.id.exchange_btn).performClick();
		// The affordable mask starts the exchange screen carrying its product id.
		Intent next = next(store, ExchangeProductActivity.class);
		assertEquals("1", next.getStringExtra("product_id"));
		ExchangeProductActivity ex = Robolectric.buildActivity(ExchangeProductActivity.class, next).setup().get();
		// The name and cost are fetched for that id before confirming.
		waitUntil(() -> "保湿面膜".equals(text(ex, R.id.exchange_name)));
		assertEquals("100积分", text(ex, R.id.exchange_point));
		ex.findViewById(R.id.exchange_ok_btn).performClick();
		waitUntil(ex::isFinishing);
		assertEquals("兑换成功!", toast());
		// 120 minus 100 leaves 20 on both the server and the stored user, and one exchange is
		// recorded.
		assertEquals(20, server.user("1").point);
		assertEquals("20", new UserDAO(app).findByAll().getPoint());
		assertEquals(1, server.submissions("exchange").size());
		// back in the store the points left (20) no longer cover the 50-point product
		storeC.pause().resume();
		// Resuming reloads the products, so the test waits for a new adapter before clicking.
		waitUntil(() -> list.getAdapter() != a);
		list.getAdapter().getView(2, null, list).findViewById(R.id.exchange_btn).performClick();
		assertEquals("积分不够!", toast());
		assertNull(shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void exchangeRefusedByServerWhenPointsDoNotCover() throws Exception {
		login("xiaomei", "123456");
		// Opening the exchange screen straight for product 2 skips the store's own point check, so
		// what is tested is the server's refusal.
		Intent i = new Intent(app, ExchangeProductActivity.class).putExtra("product_id", "2");
		ExchangeProductActivity ex = Robolectric.buildActivity(ExchangeProductActivity.class, i).setup().get();
		waitUntil(() -> "卡通雨伞".equals(text(ex, R.id.exchange_name)));
		ex.findViewById(R.id.exchange_ok_btn).performClick();
		waitUntil(() -> "积分不够!".equals(toast()));
		// Nothing changes: points stay 120 on both sides, no exchange is recorded and the screen
		// stays open.
		assertEquals(120, server.user("1").point);
		assertEquals("120", new UserDAO(app).findByAll().getPoint());
		assertTrue(server.submissions("exchange").isEmpty());
		assertFalse(ex.isFinishing());
	}

	@Test
	public void bonusFeedRowRecycledForAFeedWithoutPictureLoadsNone() throws Exception {
		login("lili", "123456");
		ShareMoneyListActivity share = Robolectric.buildActivity(ShareMoneyListActivity.class).setup().get();
		XListView list = (XListView) share.findViewById(R.id.feed_list);
		waitUntil(() -> list.getAdapter() != null);
		Adapter a = rowsAdapter(list);
		// A row first bound to a feed with a picture is reused as the convertView for a feed
		// without one. Its image view must then have no load pending, so the old picture cannot
		// appear on the reused row.
		View row = a.getView(rowOf(a, list, "备孕前要做的五项检查"), null, list);
		a.getView(rowOf(a, list, "夏季通勤穿搭"), row, list);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.image)));
	}

	// ---------------------------------------------------------------- failures

	@Test
	public void moneyScreensEndTheirWaitOnConnectionFailure() throws Exception {
		login("xiaomei", "123456");
		PhoneCZActivity cz = Robolectric.buildActivity(PhoneCZActivity.class).setup().get();
		// With the server down, the top-up must still close both the progress dialog and the
		// confirmation dialog once the failure toast shows.
		serverDown();
		charge(cz, R.id.cz_money1, "666666");
		waitUntil(() -> "网络不给力!".equals(toast()));
		assertFalse(cz.dlg.isShowing());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // the confirm dialog too

		// Clears the earlier failure toast so the next wait cannot pass on it.
		ShadowToast.reset();
		PayPasswordSettingActivity pay = Robolectric.buildActivity(PayPasswordSettingActivity.class).setup().get();
		type(pay, R.id.old_password, "666666");
		type(pay, R.id.password, "24681012");
		type(pay, R.id.ok_password, "24681012");
		pay.findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> "网络不给力!".equals(toast()));
		assertFalse(pay.dlg.isShowing());

		// Points requests back at the test server so the records screen can load its first page.
		AnalysisJsonUtil.httpUrl = server.url();
		MoneyRecordsActivity records = Robolectric.buildActivity(MoneyRecordsActivity.class).setup().get();
		waitUntil(() -> ((XListView) records.findViewById(R.id.list)).getAdapter() != null);
		// load-more fails on a lost connection: the failure view shows, and the next load asks the failed page again
		serverDown();
		records.onLoadMore();
		waitUntil(() -> records.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, records.findViewById(R.id.loading_fail_layout).getVisibility());
		AnalysisJsonUtil.httpUrl = server.url();
		// Counting requests before the retry proves a new one was sent. It asks for page 2 again,
		// so a failed page is not skipped.
		int before = requests("account/money-records");
		records.onLoadMore();
		waitUntil(() -> requests("account/money-records") > before);
		assertTrue(lastRequest("account/money-records").contains("page=2"));

		// The bonus feed list shows the same failure view when loading more fails.
		ShareMoneyListActivity share = Robolectric.buildActivity(ShareMoneyListActivity.class).setup().get();
		waitUntil(() -> ((XListView) share.findViewById(R.id.feed_list)).getAdapter() != null);
		serverDown();
		share.onLoadMore();
		waitUntil(() -> share.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, share.findViewById(R.id.loading_fail_layout).getVisibility());
	}

	@Test
	public void bonusFeedsStopHearingLikesOnceClosed() throws Exception {
		login("xiaomei", "123456");
		ActivityController<ShareMoneyListActivity> share = Robolectric.buildActivity(ShareMoneyListActivity.class).setup();
		waitUntil(() -> ((XListView) share.get().findViewById(R.id.feed_list)).getAdapter() != null);
		// Closes the list fully, through destroy, before the broadcast is sent.
		share.pause().stop().destroy();
		WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// A like broadcast sent from another screen after the list is gone must start no like
		// request, which shows the list's receiver no longer hears it.
		w.sendBroadcast(new Intent("like_sharemoney").putExtra("feed_id", "7").putExtra("tou", "feed/like"));
		settle();
		assertEquals(0, requests("feed/like"));
	}
}
