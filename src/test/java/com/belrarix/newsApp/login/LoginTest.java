package com.belrarix.newsApp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.Launcher;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.StubSiteTest;
import com.belrarix.newsApp.activity.newsAppWebActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the launcher's login row, the login page at login_url and the session cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LoginTest extends StubSiteTest {

	private Launcher mLauncher;
	private LoginRowView mRow;
	private String mTitle;

	@Before
	public void setUp() throws Exception {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		mLauncher = new Launcher();
		// The login row is the side menu's footer, below its last row: a phone's height shows it
		ListView menu = mLauncher.menu;
		mRow = (LoginRowView) menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu);
		mTitle = mLauncher.activity.getString(R.string.login_title);
		awaitCheck();
	}

	@After
	public void tearDown() throws Exception {
		Launcher.close();
	}

	/** Waits until the check at login_refresh_url is over. */
	private void awaitCheck() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && mRow.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String rowText() {
		return ((TextView) mRow.findViewById(R.id.text)).getText().toString();
	}

	/** A tap on the row opens the login page; the user comes back to the launcher when done. */
	private void logInThroughThePage(String cookie) throws Exception {
		mRow.performClick();
		Intent page = shadowOf(mLauncher.activity).getNextStartedActivityForResult().intent;
		assertEquals(newsAppWebActivity.class.getName(), page.getComponent().getClassName());
		newsAppWebActivity web = Robolectric.buildActivity(newsAppWebActivity.class, page).setup().get();
		assertEquals(ConfigManager.getLoginUrl(),
				shadowOf((WebView) web.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getLastLoadedUrl());
		CookieManager.getInstance().setCookie(ConfigManager.getLoginUrl(), cookie);
		shadowOf(mLauncher.activity).receiveResult(page, Activity.RESULT_CANCELED, null);
		awaitCheck();
	}

	@Test
	public void loginPageCookieLogsInAndLogoutDropsIt() throws Exception {
		assertEquals(mTitle, rowText());

		// The stub's login form, as the login page sends it; the page's WebView keeps the cookie.
		HttpURLConnection form = (HttpURLConnection) new URL(ConfigManager.getLoginUrl()).openConnection();
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write("user=ana".getBytes("UTF-8"));
		}
		String cookie = form.getHeaderField("Set-Cookie");
		logInThroughThePage(cookie);
		assertEquals("ana", rowText());
		assertEquals(View.VISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());

		mRow.findViewById(R.id.logoutIB).performClick();
		// The sync that the login started checks the session again; its late answer must not log back in
		Thread.sleep(500);
		awaitCheck();
		assertEquals(mTitle, rowText());
		assertEquals(View.INVISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());
		String left = CookieManager.getInstance().getCookie(ConfigManager.getLoginUrl());
		assertFalse(left != null && left.contains(cookie.split(";")[0]));
	}

	@Test
	public void refusedCookieStaysLoggedOut() throws Exception {
		logInThroughThePage(ConfigManager.getLoginCookieName() + "=falsa");
		assertEquals(mTitle, rowText());
		assertEquals(View.INVISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());
	}
}
