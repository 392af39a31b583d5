/*
 * Drives the start, login and main screens through Robolectric against the test server that
 * ServerTestBase provides, and checks where each screen goes next and what it leaves behind. With
 * no stored user, the main screen hands off to login and finishes itself. After login it builds
 * category tabs from the server's answer. The login tests fill the form fields, click the button,
 * and then check the started activity, the stored user record, the toast text and whether any
 * request reached the server.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.ui.LoginActivity;
import com.eldera.android.woman.ui.MainActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1–A3: start, log in, log out. */
public class StartJobsTest extends ServerTestBase {

	@Test
	public void startWithNoUserOpensLogin() {
		// setup() runs create, start and resume, so the redirect has already happened when get()
		// returns; no login call comes first here, so no user is stored.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void startWithUserShowsCategoriesFromServerAndEntries() throws Exception {
		login("xiaomei", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout tabs = main.findViewById(R.id.start_main_tabs);
		// The tabs come from an asynchronous server answer; more than one child means at least one
		// server category follows the fixed first tab.
		waitUntil(() -> tabs.getChildCount() > 1);
		assertEquals("精选", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(server.tag("1").name, ((TextView) tabs.getChildAt(1)).getText().toString());
		main.findViewById(R.id.start_entry_wallet).performClick();
		assertEquals(WalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginStoresUserAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.start_login_account)).setText("xiaomei");
		((EditText) login.findViewById(R.id.start_login_password)).setText("123456");
		login.findViewById(R.id.start_login_btn).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小美", new UserDAO(app).findByAll().getNickname());
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.start_login_account)).setText("xiaomei");
		// Only the account is filled, so the button must reject the form before sending; the empty
		// request log proves the check happens on the client.
		login.findViewById(R.id.start_login_btn).performClick();
		assertEquals("请输入账号和密码!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests().isEmpty());

		((EditText) login.findViewById(R.id.start_login_password)).setText("wrong");
		login.findViewById(R.id.start_login_btn).performClick();
		// Wait for the toast to change away from the empty-field text, since the wrong-password
		// text only appears after the server answers.
		waitUntil(() -> !"请输入账号和密码!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login must neither store a user nor start another screen.
		assertNull(new UserDAO(app).findByAll());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
