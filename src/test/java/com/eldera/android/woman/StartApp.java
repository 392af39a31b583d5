/*
 * Runs the app once, as a user would, and prints what each screen shows, for a person to read
 * rather than for assertions. If the main screen starts another activity at once, that activity is
 * built as the login screen. It is filled with credentials from the account and password system
 * properties, which default to a seeded user, and submitted; the main screen is then rebuilt from
 * the intent the login screen starts. Printing walks the decor view depth-first and lists the
 * trimmed text of each visible TextView.
 */
package com.eldera.android.woman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldera.android.woman.ui.LoginActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start (README): the host's part only. Launches the manifest's launcher activity under
 * Robolectric against the API server stand-in, signs in with a user of the server's data when the
 * login screen shows, and prints the visible text of each screen. Not part of the test suite.
 */
@Config(qualifiers = "w360dp-h2400dp") // a tall screen, so that the feed rows show below the header
public class StartApp extends ServerTestBase {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			print(screen);
			((EditText) screen.findViewById(R.id.start_login_account)).setText(System.getProperty("account", "xiaomei"));
			((EditText) screen.findViewById(R.id.start_login_password)).setText(System.getProperty("password", "123456"));
			screen.findViewById(R.id.start_login_btn).performClick();
			final Activity login = screen;
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			screen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		}
		// Two settle rounds give the main screen about two seconds for its requests to answer.
		settle();
		settle();
		print(screen);
	}

	private static void print(Activity screen) {
		// lets the screen lay out its rows (frames run on the looper's clock)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StringBuilder out = new StringBuilder("==== " + screen.getClass().getSimpleName() + " ====\n");
		collect(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collect(View v, StringBuilder out) {
		// Hidden views and views with no on-screen area are skipped, along with their whole
		// subtree.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Newlines become spaces so each text occupies one output line.
				out.append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
