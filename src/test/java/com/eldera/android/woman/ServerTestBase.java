/*
 * Gives the Robolectric job tests one in-process API server and helpers for driving the app
 * against it. The server starts when the class loads, and its URL is published as a system
 * property before any test runs. Before each test the server's data is reset and the test's
 * Application is captured for DAO use. The helpers fall into three groups: seeding server state
 * while holding its state object's lock, pumping the main looper while network replies arrive, and
 * synthesising touches or reading views and recorded request paths for assertions.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.Store;

/**
 * Job tests: the API server stand-in runs in-process on a free loopback port, and api.url points
 * the app at it (DemoApplication reads it when each test's application starts). Each test starts
 * from the server's data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/**
	 * Port 0 lets the system pick a free port. The field is static, so all subclasses' tests share
	 * this one server.
	 */
	protected static final ApiServer server = ApiServer.start(0);

	/** Runs before the first test's application starts. */
	@BeforeClass
	public static void pointAppAtServer() {
		// The property is process-wide and is never cleared here, so every later test class in the
		// same JVM sees the same URL.
		System.setProperty("api.url", server.url());
	}

	/**
	 * This is the running test's Application, replaced before every test. login and the DAO calls
	 * use it as their context.
	 */
	protected Application app;

	@Before
	public void resetServer() {
		// Resetting first keeps banners, likes or users added by one test from leaking into the
		// next.
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Signs in as a user of the server's data through its login path, and stores the user as LoginActivity does. */
	protected User login(String account, String password) throws Exception {
		// Both parameters are URL-encoded as UTF-8, so accounts with spaces or non-ASCII
		// characters reach the server intact.
		String url = server.url() + "/account/login?account=" + URLEncoder.encode(account, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8");
		String json;
		// This calls the server directly rather than going through the login screen. The stream is
		// closed even if reading fails, and any I/O error propagates and fails the test.
		try (InputStream in = new URL(url).openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The reply goes through the app's own login parser, so the stored user has the same shape
		// the login screen would store.
		User user = AnalysisJsonUtil.analysisLogin(json);
		new UserDAO(app).addModel(user);
		return user;
	}

	/** Points the app at a loopback port where nothing listens: each request then fails with a connection error, whose message is set. */
	protected static void serverDown() throws IOException {
		// Binding port 0 reveals a free port, and the socket closes when the try block ends, so
		// nothing listens there afterwards. httpUrl is a static field, so this change lasts until
		// something sets it again.
		try (ServerSocket s = new ServerSocket(0)) {
			AnalysisJsonUtil.httpUrl = "http://127.0.0.1:" + s.getLocalPort();
		}
	}

	/** Adds a list banner without an order (empty, as the server may send it), which the lists give no slot. */
	protected static void addUnplacedListBanner() {
		Store.Banner b = new Store.Banner();
		b.title = "无位置";
		b.url = "";
		b.image = "attachments/banner3.png";
		b.order = "";
		b.place = "list";
		// Edits to the server's lists are made while holding the state object's monitor, the same
		// lock the other state edits in these tests take.
		synchronized (server.state()) {
			server.state().banners.add(b);
		}
	}

	/** Adds a like by the user to the feed on the server, as if given from another device. */
	protected static void addLike(String feedId, String userId) {
		Store.Like l = new Store.Like();
		// The id is fixed, so calling this twice adds two likes with the same id.
		l.id = "900";
		l.feedId = feedId;
		l.userId = userId;
		l.createdAt = "2015-06-10 10:00:00";
		synchronized (server.state()) {
			server.state().likes.add(l);
		}
	}

	/** Runs the main looper until the condition holds (Volley's answers arrive there), for at most 30 s. */
	protected void waitUntil(BooleanSupplier condition) {
		// 1500 rounds with 20 ms sleeps give the 30 s bound. The condition is checked before each
		// round, so a condition that already holds costs one idle. On timeout this returns without
		// failing, and the caller's assertions report the problem.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			idle();
			if (!condition.getAsBoolean()) {
				sleep(20);
			}
		}
		// A last idle runs callbacks posted by the work that made the condition true, such as a
		// toast shown alongside an activity start.
		idle();
	}

	/** Lets the answers of the requests in flight arrive: runs the main looper for about a second. */
	protected void settle() {
		// 25 rounds × 40 ms is about one second. Unlike waitUntil, this always runs the full time,
		// which suits checks that expect nothing to arrive.
		for (int i = 0; i < 25; i++) {
			idle();
			sleep(40);
		}
		idle();
	}

	protected static void idle() {
		// This runs only tasks already due on the paused main looper and does not advance its
		// clock, so delayed posts need frame or idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a frame pass, so that layout runs. */
	protected static void frame() {
		// Advancing the looper clock by 50 ms runs the tasks due in that window, including the
		// frame callbacks that trigger layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The intent the activity started last; fails when it started none. */
	protected static Intent next(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the following start or fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return next;
	}

	/** The intent the activity started last, checked to be for cls. */
	protected static Intent next(Activity from, Class<?> cls) {
		Intent next = next(from);
		// The comparison uses the component's class name, so the intent must be explicit.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	protected static String text(Activity a, int id) {
		// The cast requires the id to name a TextView, or a subclass, in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's own rows, without the list's headers and footers. */
	protected static Adapter rowsAdapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
		// Unwrapping gives counts and items of data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** How many requests the server has had whose path starts with the prefix. */
	protected static int requests(String prefix) {
		int n = 0;
		// Every match counts, so repeating the same path adds one each time.
		for (String r : server.requests()) {
			if (r.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** How many rows the list's own adapter holds (0 before it has one). */
	protected static int count(AdapterView<?> list) {
		Adapter a = rowsAdapter(list);
		return a == null ? 0 : a.getCount();
	}

	/** A tap on the list's load-more footer. */
	protected static void loadMore(ListView list) {
		// The outer adapter's count includes headers and footers, so the last position is the
		// footer. getView with a null convertView builds a fresh footer view, and its click
		// listener is what runs.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** The last request the server had whose path starts with the prefix ("" when none). */
	protected static String lastRequest(String prefix) {
		// Later matches overwrite earlier ones, so the result is the latest match in the server's
		// recorded order.
		String last = "";
		for (String r : server.requests()) {
			if (r.startsWith(prefix)) {
				last = r;
			}
		}
		return last;
	}

	/** A finger's pull down across the pull-to-refresh layout, far enough to refresh. */
	protected static void pull(View layout) {
		// A frame first gives the layout its width; before layout, x would be 0.
		frame();
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px from the top at mid-width. Ten moves of 60 px, 10 ms apart,
		// reach y = 610, and it lifts there at 120 ms after a 600 px drag.
		float x = layout.getWidth() / 2f, y = 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 60 * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 600, 0));
	}

	/** A finger's tap on the middle of the view with the id in the list's row at the position (headers counted). */
	protected static void tap(ListView list, int position, int id) {
		frame(); // the rows are laid out
		// The child index is the adapter position minus the first visible position, so the row
		// must be on screen; a row scrolled away gives no child.
		View v = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
		int[] l = new int[2], at = new int[2];
		list.getLocationInWindow(l);
		v.getLocationInWindow(at);
		// This turns the view's window position into the list's own coordinates. For example, a
		// list at (0,100) and an 80×40 view at (40,300) give x = 40 + 40 = 80 and y = 200 + 20 =
		// 220.
		float x = at[0] - l[0] + v.getWidth() / 2f, y = at[1] - l[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Lifting 50 ms after pressing keeps the gesture a tap rather than a long press. The 300
		// ms idle then runs the delayed click and pressed-state callbacks.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the caller still see the interrupt. The wait loops
			// keep running regardless.
			Thread.currentThread().interrupt();
		}
	}
}
