/*
 * Robolectric tests of ConfigManager against the bundled configuration. They check missing keys
 * and their defaults, options without login keys, the values saved on first start, and a remote
 * config fetched from the local stub site that then overrides the bundled one. Some tests change
 * shared static config state and then restore or invalidate it.
 */
package com.belrarix.newsApp;

import android.preference.PreferenceManager;

import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.belrarix.newsApp.exception.InvalidConfigurationException;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import newssite.NewsSite;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Before
	public void setUp() {
		// Dry-run mode stops Google Analytics from sending hits while the tests run.
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
	}

	@Test
	public void missingKeyThrowsAndDefaultsApply() {
		try {
			// getString has no default, so a missing key has to throw
			// InvalidConfigurationException; fail() runs only if the call returns.
			ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "no_existe");
			fail();
		} catch (InvalidConfigurationException expected) {
		}
		// The default comes before the key in these overloads, and the default is returned when
		// the key is absent.
		assertEquals("x", ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.OPTION, "x", "no_existe"));
		assertEquals(7, ConfigManager.getInteger(ConfigManager.CONFIG_TYPE.OPTION, 7, "no_existe"));
	}

	/** Options with no login keys: no login row, and the default cookie name. */
	@Test
	public void loginKeysMayBeMissing() throws Exception {
		// getDict is private, so reflection reaches the live options dictionary. Removing keys
		// there changes the config every later caller sees, which is why the finally block puts
		// them back.
		Method getDict = ConfigManager.class.getDeclaredMethod("getDict");
		getDict.setAccessible(true);
		NSDictionary options = (NSDictionary) ((NSDictionary) getDict.invoke(null)).get("options");
		NSObject url = options.remove("login_url");
		NSObject cookie = options.remove("login_cookie_name");
		try {
			assertEquals("USER-DOGTAG", ConfigManager.getLoginCookieName());
			Launcher launcher = new Launcher();
			// With no login URL, the lateral menu gets no footer row.
			assertEquals(0, launcher.menu.getFooterViewsCount());
			Launcher.close();
		} finally {
			options.put("login_url", url);
			options.put("login_cookie_name", cookie);
		}
	}

	@Test
	public void firstStartStoresStoragePeriodAndCopiesWebapp() {
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/templates/news_detail.mustache").isFile());
		String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(newsAppPreferencesActivity.PREFS_STORE, null);
		// The stored period is seven days in milliseconds, 604,800,000, which still fits in an
		// int.
		assertEquals(1000L * 60 * 60 * 24 * 7, Utils.parseIntWithDefaultValue(stored, -1));
	}

	@Test
	public void remoteConfigIsDownloadedAndMergedOverBundled() throws Exception {
		String shorts = "https://www.youtube.com/shorts/Xq7LmN2pQ4s";
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Config/config.json");
		// Deleting the downloaded copy and invalidating the cache leaves only the bundled config,
		// whose YouTube pattern does not match a shorts URL.
		stored.delete();
		ConfigManager.invalidateConfigJson();
		assertNull(URLUtils.getYoutubeId(shorts));

		HttpServer site = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
		try {
			ConfigManager.updateConfigFromWeb();
			// The download runs in the background, so the test polls for the file for up to 100 ×
			// 50 ms = 5 s, then waits another 200 ms for the write to finish.
			for (int i = 0; i < 100 && !stored.exists(); i++) Thread.sleep(50);
			Thread.sleep(200);
		} finally {
			site.stop(0);
		}
		// The cache is invalidated again so that the merged file is read; only the remote pattern
		// can pull the id out of the shorts URL.
		ConfigManager.invalidateConfigJson();
		assertEquals("Xq7LmN2pQ4s", URLUtils.getYoutubeId(shorts));
		assertNotNull(ConfigManager.getThumbnailForName("youtube"));
	}
}
