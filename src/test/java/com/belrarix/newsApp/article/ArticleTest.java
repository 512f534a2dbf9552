/*
 * Robolectric tests of the article screen. Two items are inserted through the content provider,
 * the detail activity is opened on them, and the tests inspect the HTML loaded into each page's
 * WebView and the intents started by menu actions and by the page's JavaScript bridge. page()
 * polls until a page has been filled, and click() waits for it before running a toolbar action.
 * The last test uses a tablet layout and opens a tapped list row in the detail pane.
 */
package com.belrarix.newsApp.article;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.WebViewActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.newsAppWebActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.belrarix.newsApp.fragment.NewsDetailWebFragment;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.belrarix.newsApp.utils.Utils;
import com.belrarix.newsApp.webview.protocols.PMRSSProtocol;
import com.belrarix.webhybridlib.webbridge.BaseWrapperBridge;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.protecmobile.mas.android.library.v3.MASClient;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the article screen, its page and its actions, on items stored through the provider. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * The stub site's address. Item links and image URLs are built from it, and the tests compare
	 * against those strings exactly.
	 */
	private static final String SITE = "http://127.0.0.1:8765/";
	// Recent: older items are dropped by the app's storage period
	private static final long PUBDATE = System.currentTimeMillis() - 3600000;
	/**
	 * The Robolectric application, used for the content resolver, preferences and intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Provider ids of the two items inserted for each test, in insertion order.
	 */
	private int[] mIds;
	private newsDetailActivity mActivity;

	@Before
	public void setUp() {
		// The first item's body carries two embedded YouTube iframes, which the page turns into
		// bridge calls; the second item is plain text.
		GoogleAnalytics.getInstance(app).setDryRun(true);
		mIds = new int[] { insert("pleno", "<p>Cuerpo del <b>pleno</b> <iframe src=\"https://www.youtube.com/embed/Xq7LmN2pQ4s\"></iframe>"
				+ "<iframe src=\"https://www.youtube.com/embed/Rt5KpW8vZ2c\"></iframe></p>"),
				insert("puerto", "<p>Cuerpo del puerto</p>") };
	}

	/**
	 * Inserts a news row and returns its id, taken from the last path segment of the URI the
	 * provider returns. Link and image URLs are built from the name.
	 */
	private int insert(String name, String xml) {
		ContentValues cv = new ContentValues();
		cv.put("guid", name);
		cv.put("channel", 1);
		cv.put("channel_link", SITE + "web/index.html");
		cv.put("pubdate", PUBDATE);
		cv.put("link", SITE + "web/index.html?n=" + name);
		cv.put("xml", xml);
		cv.put("title", "Titular " + name);
		cv.put("list_subtitle", "Entradilla " + name);
		cv.put("creator", "Autor " + name);
		cv.put("image", SITE + "images/" + name + ".jpg");
		return Integer.parseInt(app.getContentResolver().insert(NewsItemDB.CONTENT_URI, cv).getLastPathSegment());
	}

	/**
	 * Reads one integer column of the item's row. The row has to exist, because the cursor is read
	 * without checking moveToFirst.
	 */
	private int column(int id, String column) {
		Cursor c = app.getContentResolver().query(NewsItemDB.buildItemUri(String.valueOf(id)), new String[] { column }, null, null, null);
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}

	/**
	 * Opens the detail screen on both items at position 0, in channel "Portada" and section
	 * "Noticias".
	 */
	private void open() {
		Intent i = new Intent(app, newsDetailActivity.class).putExtra("itemsID", mIds).putExtra("position", 0)
				.putExtra("cn", "Portada").putExtra("sectionName", "Noticias");
		mActivity = Robolectric.buildActivity(newsDetailActivity.class, i).setup().get();
	}

	/** The page's WebView at that pager position, once the page has been filled. */
	private WebView page(int position) throws InterruptedException {
		// Polls for up to 3000 × 10 ms ≈ 30 s. It matches the fragment by its "position" argument
		// and returns only after loadDataWithBaseURL has filled the WebView.
		for (int n = 0; n < 3000; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
				if (f.getView() != null && f.getArguments().getInt("position") == position) {
					WebView web = f.getView().findViewById(R.id.webViewDetail);
					if (shadowOf(web).getLastLoadDataWithBaseURL() != null) return web;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("page " + position + " not filled");
	}

	private String html(int position) throws InterruptedException {
		return shadowOf(page(position)).getLastLoadDataWithBaseURL().data;
	}

	private Intent click(int id) throws InterruptedException {
		// Waits for the visible page to be filled first, so the action runs on a loaded item.
		page(((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
		// performIdentifierAction returns true only when the toolbar menu handled that id.
		assertTrue(menu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the next started intent and removes it from the shadow's queue, so each call
		// sees a new intent or null.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private Menu menu() {
		return ((Toolbar) mActivity.findViewById(R.id.toolbarmenu)).getMenu();
	}

	private int favouriteIcon() {
		// The resource id the favourite icon was created from, so the test can tell which icon is
		// showing.
		return shadowOf(menu().findItem(R.id.menu_favorite).getIcon()).getCreatedFromResId();
	}

	@Test
	public void opensTheItemWithItsCachedImageAndPagesToTheNextOne() throws Exception {
		// The cache file is named the same way PMRSSProtocol builds its URIs: the hashCode of the
		// image URL under images/.
		File cached = new File(Utils.getExternalAppPath() + "images/" + (SITE + "images/pleno.jpg").hashCode());
		// Three recognisable bytes, so the test can check later that the intercepted response
		// reads back exactly this file.
		FileUtils.writeByteArrayToFile(cached, new byte[] { 1, 2, 3 });
		open();
		String html = html(0);
		assertTrue(html, html.contains("<h1 class=\"title\">Titular pleno</h1>"));
		// Only the year of the publication date is checked, since the full date format is not
		// fixed here.
		assertTrue(html, html.contains("Autor pleno") && html.contains("Cuerpo del <b>pleno</b>") && html.contains(new SimpleDateFormat("yyyy").format(new Date(PUBDATE))));
		String imageUrl = PMRSSProtocol.buildUriForImage(SITE + "images/pleno.jpg");
		assertTrue(html, html.contains("src=\"" + imageUrl + "\""));
		WebView web = page(0);
		// The page's WebViewClient has to serve the pmrss URI from the cached file, so the body
		// read back is 3 bytes long.
		assertEquals(3, IOUtils.toByteArray(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, imageUrl).getData()).length);

		((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(1);
		html = html(1);
		// The second item has no cached file, so its image keeps the site URL.
		assertTrue(html, html.contains("Titular puerto") && html.contains("src=\"" + SITE + "images/puerto.jpg\""));
		// Both items count as read once each page has been shown.
		assertEquals(1, column(mIds[0], "read"));
		assertEquals(1, column(mIds[1], "read"));
	}

	@Test
	public void favouriteTogglesTheStoredFlagAndIcon() throws Exception {
		open();
		click(R.id.menu_favorite);
		assertEquals(1, column(mIds[0], "favorite"));
		// One tap sets the stored flag to 1 and switches to the favourite icon.
		assertEquals(R.drawable.action_bar_menu_favorite, favouriteIcon());
	}

	@Test
	public void shareAndMailCarryTitleAndLink() throws Exception {
		open();
		Intent chooser = click(R.id.menu_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Titular pleno", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(SITE + "web/index.html?n=pleno", share.getStringExtra(Intent.EXTRA_TEXT));
		// The most recent analytics event has to be the share, with event id 26 and the item's
		// guid as artId.
		IMASEvent shared = MASClient.MAS().getSentEvents().get(MASClient.MAS().getSentEvents().size() - 1);
		assertEquals(26, shared.getEventId());
		assertEquals("pleno", shared.getParameters().get("artId"));

		Intent mail = click(R.id.menu_mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Only the ending of the mail subject is checked, so any prefix before the title is
		// accepted.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Titular pleno"));
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The mail body is rich text, and its first link points to the item.
		assertEquals(SITE + "web/index.html?n=pleno", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void webAndLinksOpenTheirScreens() throws Exception {
		open();
		Intent web = click(R.id.menu_web);
		assertEquals(SITE + "web/index.html?n=pleno", loadedUrl(newsAppWebActivity.class, web));

		String url = SITE + "web/index.html?n=enlace";
		WebView page = page(0);
		// A hit test of type SRC_ANCHOR_TYPE makes the client treat the URL as a tapped link.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		// Returning true means the app takes over the URL instead of the article page loading it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		assertEquals(url, loadedUrl(WebViewActivity.class, shadowOf(mActivity).getNextStartedActivity()));
	}

	private String loadedUrl(Class<? extends WebViewActivity> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		WebViewActivity a = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen hosts a fragment in android.R.id.content whose view is the WebView, and the
		// URL it was last given is read back from it.
		return shadowOf((WebView) a.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getLastLoadedUrl();
	}

	@Test
	public void fontSizeStepsWithinZeroToSix() throws Exception {
		open();
		// The page starts at font size 3, and one increase raises it to 4.
		assertTrue(html(0).contains("font-size-3"));
		click(R.id.menu_inc_font);
		assertTrue(html(0).contains("font-size-4"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("textSize2", 6).commit();
		// At 6, an increase leaves the stored size at 6; at 0, a decrease leaves it at 0, so the
		// size stays within 0 to 6.
		click(R.id.menu_inc_font);
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("textSize2", -1));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("textSize2", 0).commit();
		click(R.id.menu_dec_font);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("textSize2", -1));
	}

	@Test
	public void pageBridgeLaunchesTheYoutubeVideo() throws Exception {
		open();
		// Each embedded YouTube iframe has to come out as a bridge call carrying its video id.
		assertTrue(html(0).contains("jsBridge.callHandler('launchYoutube', 'Xq7LmN2pQ4s')"));
		assertTrue(html(0).contains("jsBridge.callHandler('launchYoutube', 'Rt5KpW8vZ2c')"));
		((BaseWrapperBridge) shadowOf(page(0)).getJavascriptInterface("jsBridge")).callHandler("launchYoutube", "Xq7LmN2pQ4s");
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(YoutubeFullscreenActivity.class.getName(), video.getComponent().getClassName());
		// The fullscreen player gets the id in its "videoId" extra.
		assertEquals("Xq7LmN2pQ4s", video.getStringExtra("videoId"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp")
	public void onATabletATappedItemOpensInTheDetailPane() throws Exception {
		// The lateral menu model is one instance for the whole process, so it is cleared both here
		// and at the end to keep other tests unaffected.
		LateralMenuModel.getInstance().clear();
		NewsAppActivity main = Robolectric.buildActivity(NewsAppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StickyListHeadersListView list = ((NewsViewPagerFragment) main.getCurrentFragment()).getAdapter()
				.getCurrentPrimaryItem().getView().findViewById(R.id.news_fragment_list);
		ListView rows = list.getWrappedList();
		// The list holds exactly the two inserted items.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.lateral_menu_detail_detail_layout);
		assertTrue(detail instanceof NewsDetailWebFragment);
		ShadowWebView web = shadowOf((WebView) detail.getView().findViewById(R.id.webViewDetail));
		// Polls for up to 3000 × 10 ms until the pane's page holds the tapped item's title.
		for (int n = 0; n < 3000 && (web.getLastLoadDataWithBaseURL() == null || !web.getLastLoadDataWithBaseURL().data.contains("Titular puerto")); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1 class=\"title\">Titular puerto</h1>"));
		LateralMenuModel.getInstance().clear();
	}
}
