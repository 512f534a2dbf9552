package com.belrarix.newsApp;

import android.preference.PreferenceManager;

import com.belrarix.newsApp.ConfigManager.ADS_BANNER_TYPE;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.dao.ChannelDao;
import com.belrarix.newsApp.exception.InvalidConfigurationException;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;
import com.dd.plist.NSDictionary;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newssite.NewsSite;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Before
	public void setUp() {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
	}

	@Test
	public void configPlistDescribesSectionsChannelsAndOptions() throws Exception {
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < ConfigManager.getSections().count(); i++) {
			for (Channel c : ChannelDao.newInstance(ConfigManager.getChannelsForSection(i)).findAllChannels()) {
				types.add(c.getFeedType());
				assertTrue(c.getUrl(), c.getUrl().startsWith("http://127.0.0.1:8765/"));
			}
		}
		assertTrue(types.containsAll(java.util.Arrays.asList(0, 1, 5, 6)));

		Channel portada = ChannelDao.newInstance(ConfigManager.getChannelsForSection(0)).findAllChannels()[0];
		assertEquals(2, portada.getFirstItemType());
		assertEquals("#FFFFFF", ConfigManager.getPropertyStringFromChannelStyle(portada.getChannelProperties(), "title_text_color"));
		assertFalse(ConfigManager.getPropertyBooleanFromChannelShowExternalDetail(portada.getChannelProperties(), "show_external_detail"));
		assertNotNull(ConfigManager.getSectionProperties("Noticias").get("style"));

		// fechas RFC 822 de los feeds
		SimpleDateFormat in = new SimpleDateFormat(ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "Date Input Format"), Locale.ENGLISH);
		assertEquals(1055217600000L, Utils.parseDateWithDefaultValue("Tue, 10 Jun 2003 04:00:00 +0000", 0L, in));
		assertEquals(0L, Utils.parseDateWithDefaultValue("ayer", 0L, in));

		assertEquals(ADS_BANNER_TYPE.HTML,
				ADS_BANNER_TYPE.values()[(Integer) ConfigManager.getDictionary(ConfigManager.CONFIG_TYPE.ADVERTISING).get("BannerType")]);
		assertEquals("newsapp_session", ConfigManager.getLoginCookieName());
		assertTrue(ConfigManager.getString(ConfigManager.CONFIG_TYPE.METRIC, "AnalyticsID").startsWith("UA-"));
	}

	@Test
	public void missingKeyThrowsAndDefaultsApply() {
		try {
			ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "no_existe");
			fail();
		} catch (InvalidConfigurationException expected) {
		}
		assertEquals("x", ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.OPTION, "x", "no_existe"));
		assertEquals(7, ConfigManager.getInteger(ConfigManager.CONFIG_TYPE.OPTION, 7, "no_existe"));
	}

	@Test
	public void firstStartStoresStoragePeriodAndCopiesWebapp() {
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/templates/news_detail.mustache").isFile());
		String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(newsAppPreferencesActivity.PREFS_STORE, null);
		assertEquals(1000L * 60 * 60 * 24 * 7, Utils.parseIntWithDefaultValue(stored, -1));
	}

	@Test
	public void configJsonExtendsDefault() throws Exception {
		ConfigJson json = ConfigJson.init("{\"youtube\":{\"thumbnail\":\"t/[videoId]\"}}",
				"{\"youtube\":{\"regex\":\"r\",\"thumbnail\":\"d\"}}");
		assertEquals("t/[videoId]", json.getThumbnailFornName("youtube"));
		assertEquals("r", json.getRegexForName("youtube"));
		assertNull(json.getRegexUrlForName("vimeo"));

		// la regex de la noticia da el id en el grupo 1, como la usa NewsDetailWebFragment
		Matcher m = Pattern.compile(ConfigManager.getRegexForName("youtube")).matcher(
				"<p>a</p><iframe width=\"560\" src=\"https://www.youtube.com/embed/Xq7LmN2pQ4s\"></iframe><p>b</p>");
		assertTrue(m.find());
		assertEquals("Xq7LmN2pQ4s", m.group(1));
		assertEquals("Xq7LmN2pQ4s", URLUtils.getYoutubeId("https://www.youtube.com/watch?feature=x&v=Xq7LmN2pQ4s"));
		assertEquals("Xq7LmN2pQ4s", URLUtils.getYoutubeId("https://youtu.be/Xq7LmN2pQ4s"));
		assertNull(URLUtils.getYoutubeId("http://127.0.0.1:8765/video/regata.m4v"));
	}

	@Test
	public void remoteConfigIsDownloadedAndMergedOverBundled() throws Exception {
		String shorts = "https://www.youtube.com/shorts/Xq7LmN2pQ4s";
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Config/config.json");
		stored.delete();
		ConfigManager.invalidateConfigJson();
		assertNull(URLUtils.getYoutubeId(shorts));

		HttpServer site = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
		try {
			ConfigManager.updateConfigFromWeb();
			for (int i = 0; i < 100 && !stored.exists(); i++) Thread.sleep(50);
			Thread.sleep(200);
		} finally {
			site.stop(0);
		}
		ConfigManager.invalidateConfigJson();
		assertEquals("Xq7LmN2pQ4s", URLUtils.getYoutubeId(shorts));
		assertNotNull(ConfigManager.getThumbnailForName("youtube"));
	}
}
