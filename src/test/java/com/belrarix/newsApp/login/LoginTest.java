package com.belrarix.newsApp.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import newssite.NewsSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private HttpServer mSite;
	private LoginRowView mRow;
	private String mTitle;

	@Before
	public void setUp() throws Exception {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		mSite = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mRow = new LoginRowView(activity, null);
		activity.setContentView(mRow);
		mTitle = activity.getString(R.string.login_title);
	}

	@After
	public void tearDown() {
		mSite.stop(0);
	}

	/** Runs doUpdate and waits until the check at login_refresh_url is over. */
	private void update() throws InterruptedException {
		LoginManager.doUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && mRow.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String rowText() {
		return ((TextView) mRow.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void loginFormCookieLogsInAndLogoutDropsIt() throws Exception {
		update();
		assertEquals(mTitle, rowText());

		// The stub's login form, as the login page sends it.
		HttpURLConnection form = (HttpURLConnection) new URL(ConfigManager.getLoginUrl()).openConnection();
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write("user=ana".getBytes("UTF-8"));
		}
		String cookie = form.getHeaderField("Set-Cookie");
		CookieManager.getInstance().setCookie(ConfigManager.getLoginUrl(), cookie);

		update();
		assertEquals("ana", rowText());
		assertEquals(View.VISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());

		mRow.findViewById(R.id.logoutIB).performClick();
		update();
		assertEquals(mTitle, rowText());
		assertEquals(View.INVISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());
		String left = CookieManager.getInstance().getCookie(ConfigManager.getLoginUrl());
		assertFalse(left != null && left.contains(cookie.split(";")[0]));
	}

	@Test
	public void refusedCookieStaysLoggedOut() throws Exception {
		CookieManager.getInstance().setCookie(ConfigManager.getLoginUrl(), ConfigManager.getLoginCookieName() + "=falsa");
		update();
		assertEquals(mTitle, rowText());
		assertEquals(View.INVISIBLE, mRow.findViewById(R.id.logoutIB).getVisibility());
	}
}
