/*
 * Robolectric tests of the ad banners on the main screen and the article screen. Each test builds
 * both activities, finds the banner views by walking each window's view tree, and checks them
 * against the advertising config. Some tests change that config in place. tearDown destroys the
 * screens and clears ConfigManager's cached dictionary so later tests do not see the changes.
 */
package com.belrarix.newsApp.advertising;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.ConfigManager.ADS_BANNER_TYPE;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.dd.plist.NSDictionary;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Banners of the main screen and the article screen, per the advertising config. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Every controller that startScreens creates, kept so tearDown can destroy them all.
	 */
	private final List<ActivityController<?>> mStarted = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> controller : mStarted)
			controller.destroy();
		// La configuración cambiada se vuelve a leer de config.plist en el siguiente test
		configField().set(null, null);
	}

	private static Field configField() throws Exception {
		// mConfigDict is private, so it is reached through reflection, both to edit the loaded
		// config and to reset it.
		Field field = ConfigManager.class.getDeclaredField("mConfigDict");
		field.setAccessible(true);
		return field;
	}

	/**
	 * Each call builds a fresh pair of activities, so each pair reads the config as it stands at
	 * that moment. The article screen is opened on item id 1 in the "Portada" channel.
	 */
	private Activity[] startScreens() {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), newsDetailActivity.class)
				.putExtra(newsDetailActivity.initBundle.ITEMS, new int[] { 1 })
				.putExtra(newsDetailActivity.initBundle.CHANNELNAME, "Portada");
		ActivityController<?> main = Robolectric.buildActivity(NewsAppActivity.class).setup();
		ActivityController<?> article = Robolectric.buildActivity(newsDetailActivity.class, detail).setup();
		mStarted.add(main);
		mStarted.add(article);
		return new Activity[] { (Activity) main.get(), (Activity) article.get() };
	}

	/**
	 * Depth-first walk that adds every view of the given type, the starting view included, to
	 * found and returns that same list.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	private static <T extends View> List<T> find(Activity activity, Class<T> type) {
		// Starts from the decor view, so banners anywhere in the window are found.
		return find(activity.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	@Test
	public void htmlBannerLoadsTheAdPageAtTheConfiguredHeight() {
		Map<String, Object> ads = ConfigManager.getDictionary(ConfigManager.CONFIG_TYPE.ADVERTISING);
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		for (Activity activity : startScreens()) {
			List<AdWebView> banners = find(activity, AdWebView.class);
			assertEquals(activity.toString(), 1, banners.size());
			assertEquals(ads.get("BannerId"), shadowOf(banners.get(0)).getLastLoadedUrl());
			// BannerHeight is given in dp and converted to pixels by the screen density, with the
			// cast cutting off any fraction; for example 50 dp at density 1.5 gives 75 px.
			assertEquals((int) ((Integer) ads.get("BannerHeight") * density), banners.get(0).getLayoutParams().height);
		}
	}

	@Test
	public void admobAndDfpBannersAreAddedAndSurviveTheFailedLoad() throws Exception {
		// Loads the config first so that mConfigDict is set before reflection reads it.
		ConfigManager.getDictionary(ConfigManager.CONFIG_TYPE.ADVERTISING);
		NSDictionary ads = (NSDictionary) ((NSDictionary) configField().get(null)).get("advertising");
		// An ad unit path replaces the configured id, since the AdMob and DFP banners take an ad
		// unit id rather than a page URL.
		ads.put("BannerId", "/6499/example/banner");

		// BannerType is stored as the enum ordinal; the screens built just after this read it when
		// they are created.
		ads.put("BannerType", ADS_BANNER_TYPE.ADMOB.ordinal());
		for (Activity activity : startScreens())
			assertEquals(activity.toString(), 1, find(activity, AdView.class).size());

		ads.put("BannerType", ADS_BANNER_TYPE.DFP.ordinal());
		for (Activity activity : startScreens()) {
			List<PublisherAdView> banners = find(activity, PublisherAdView.class);
			assertEquals(activity.toString(), 1, banners.size());
			// Sin servidor de anuncios la carga falla y el banner DFP se oculta
			for (int i = 0; i < 600 && banners.get(0).getVisibility() != View.GONE; i++) {
				// Polls for up to 600 × 50 ms = 30 s, running the main looper each time so the
				// failure callback can hide the banner.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(activity.toString(), View.GONE, banners.get(0).getVisibility());
		}
	}
}
