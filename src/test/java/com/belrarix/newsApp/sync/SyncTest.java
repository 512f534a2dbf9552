/*
 * Runs SyncManager against the stub site from StubSiteTest. It checks what each sync stores
 * through the provider, the SyncResponse values it sends to observers, and the MAS RSS-update
 * events it sends. Before each test an observer starts recording responses, and waitSync(1) blocks
 * until the first sync has finished; the test starts no sync itself, so it comes from app start.
 * Later syncs are started with doSync and awaited with waitSync(2), because each sync ends by
 * sending one RSS-update event. The count and one helpers query the provider, and one fails when
 * no row matches.
 */
package com.belrarix.newsApp.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrarix.newsApp.MAS.RSSMASHelper;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.StubSiteTest;
import com.belrarix.newsApp.SyncManager;
import com.belrarix.newsApp.SyncManager.SyncResponse;
import com.belrarix.newsApp.activity.WebViewActivity;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.provider.newsAppDBClasses.CategoryItemsDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.ChannelDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.MediaItemDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.MultimediaDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.protecmobile.mas.android.library.v3.MASClient;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import newssite.NewsSite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sincronizacion de los canales de config.plist contra el sitio de prueba (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends StubSiteTest {

	/**
	 * Synchronized because the observer may add responses from sync threads while the test thread
	 * reads or clears the list.
	 */
	private final List<SyncResponse> mResponses = Collections.synchronizedList(new ArrayList<SyncResponse>());
	private ContentResolver mResolver;

	@Before
	public void firstSync() throws Exception {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Every notification argument is cast to SyncResponse.
		newsApp.getSyncManager().addObserver((o, arg) -> mResponses.add((SyncResponse) arg));
		waitSync(1);
	}

	@Test
	public void firstStartStoresEveryEnabledChannel() {
		// Channel 3 stores nothing after the first start; the other channels have item counts
		// fixed by the stub site's feeds.
		assertEquals(3, count(NewsItemDB.CONTENT_URI, "channel=1"));
		assertEquals(2, count(NewsItemDB.CONTENT_URI, "channel=2"));
		assertEquals(0, count(NewsItemDB.CONTENT_URI, "channel=3"));
		assertEquals(3, count(NewsItemDB.CONTENT_URI, "channel=4"));
		// No item with "archivada" in its title may be stored, because it is older than the
		// storage period.
		assertEquals("no guarda lo anterior al periodo", 0, count(NewsItemDB.CONTENT_URI, "title LIKE ?", "%archivada%"));
		// one returns text, so the _id is passed back as a query argument.
		String linternas = one("_id", "guid=?", "portada-linternas");
		// The linternas item is expected to have multimedia_content 2, three Multimedia rows and
		// two category links.
		assertEquals("2", one("multimedia_content", "_id=?", linternas));
		assertEquals(3, count(MultimediaDB.CONTENT_URI, "item_id=?", linternas));
		assertEquals(2, count(CategoryItemsDB.CONTENT_URI, "item_id=?", linternas));
		// Image URLs include the site address, so only their endings are checked.
		assertTrue(one("image", "guid=?", "portada-autobus").endsWith("/images/portada2.jpg"));
		assertTrue(one("image", "guid=?", "galeria-entrevista").endsWith("/images/youtube_Xq7LmN2pQ4s.jpg"));
		assertEquals("3", one("multimedia_content", "guid=?", "galeria-regata"));
		assertEquals("Victoria por 82 a 79 en el último segundo.", one("list_subtitle", "guid=?", "deportes-baloncesto"));
		assertEquals(3, count(MediaItemDB.CONTENT_URI, "channel=5"));
		assertEquals(1, count(MediaItemDB.CONTENT_URI, "guid=? AND type=1 AND format=5 AND image LIKE ?", "paseo.m4v", "%media2.jpg"));
		// A successful sync shows the OK toast and stores a last-sync time.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_sync_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, -1) > 0);
		// The first RSS-update event's JSON must contain a count of 3 under Portada.
		assertTrue(String.valueOf(rssUpdates().get(0).getParameters().get("JSON")).contains("{\"Portada\":3}"));
	}

	@Test
	public void secondSyncUpdatesSameRowsKeepingFlagsAndDropsOldOnes() throws Exception {
		// Flags one stored item as favourite and read, so the second sync must update that row in
		// place and keep both flags.
		String id = one("_id", "guid=?", "portada-presupuesto");
		ContentValues flags = new ContentValues();
		flags.put("favorite", 1);
		flags.put("read", 1);
		mResolver.update(NewsItemDB.buildItemUri(id), flags, null, null);
		// Copia guardada de una noticia que el feed ya da por antigua
		ContentValues old = new ContentValues();
		// The _id is the hash of the channel number 1 joined with the guid, which is
		// "1portada-archivada".
		old.put("_id", ("1" + "portada-archivada").hashCode());
		old.put("guid", "portada-archivada");
		old.put("channel", 1);
		old.put("link", "");
		old.put("pubdate", System.currentTimeMillis());
		mResolver.insert(NewsItemDB.CONTENT_URI, old);
		// Counts taken before the second sync; syncing the same items again must not add
		// Multimedia or category rows.
		int multimedia = count(MultimediaDB.CONTENT_URI, null);
		int categories = count(CategoryItemsDB.CONTENT_URI, null);

		newsApp.getSyncManager().doSync(true);
		waitSync(2);

		// The first-sync counts give 3 + 2 + 0 + 3 = 8 items. With the archived copy inserted
		// above there were 9, so that copy must have been dropped.
		assertEquals(8, count(NewsItemDB.CONTENT_URI, null));
		assertEquals(multimedia, count(MultimediaDB.CONTENT_URI, null));
		assertEquals(categories, count(CategoryItemsDB.CONTENT_URI, null));
		// The media channel keeps its 3 items.
		assertEquals(3, count(MediaItemDB.CONTENT_URI, null));
		assertEquals(1, count(NewsItemDB.CONTENT_URI, "_id=? AND favorite=1 AND read=1", id));
	}

	@Test
	public void missingFeedFailsOnlyItsChannel() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("enable", 1);
		// Enables channel 3 and points it at a feed that the site does not serve.
		cv.put("data", SITE + "rss/no-existe.xml");
		mResolver.update(ChannelDB.CONTENT_URI, cv, "_id=3", null);
		// Cleared so that only this sync's responses are checked.
		mResponses.clear();

		newsApp.getSyncManager().doSync(false);
		waitSync(2);

		List<String> results = new ArrayList<>();
		for (SyncResponse r : mResponses) {
			// Only responses with a positive channelId are kept. They are sorted because channels
			// may finish in any order.
			if (r.channelId > 0) results.add(r.channelId + " " + r.message);
		}
		Collections.sort(results);
		assertEquals("[1 SYNC_CHANNEL_SUCCESS, 2 SYNC_CHANNEL_SUCCESS, 3 SYNC_CHANNEL_ERROR, 4 SYNC_CHANNEL_SUCCESS, "
				+ "5 SYNC_CHANNEL_SUCCESS]", results.toString());
		// The last response is still SYNC_FINISH even though channel 3 failed.
		assertEquals(SyncResponse.SyncNotifyValues.SYNC_FINISH, mResponses.get(mResponses.size() - 1).message);
	}

	/** Feeds of other shapes (src/test/resources/site) still store each item. */
	@Test
	public void otherFeedShapesStoreTheirItems() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer cases = NewsSite.start(0, new File("src/test/resources/site"));
		try {
			String base = "http://127.0.0.1:" + cases.getAddress().getPort() + "/rss/";
			ContentValues news = new ContentValues();
			news.put("enable", 1);
			news.put("data", base + "casos.xml");
			// Subtitle from pubDate with no list_date_format of its own
			news.put("channel_properties", "<plist version=\"1.0\"><dict><key>list_subtitle</key>"
					+ "<dict><key>tag</key><string>pubDate</string></dict></dict></plist>");
			// Channel 3 gets the alternative feed and a list_subtitle taken from pubDate.
			mResolver.update(ChannelDB.CONTENT_URI, news, "_id=3", null);
			ContentValues media = new ContentValues();
			media.put("data", base + "media-https.xml");
			mResolver.update(ChannelDB.CONTENT_URI, media, "_id=5", null);

			newsApp.getSyncManager().doSync(false);
			waitSync(2);
		} finally {
			// The server stops only after waitSync has returned, so the assertions below read only
			// the database.
			cases.stop(0);
		}
		assertEquals("3", one("multimedia_content", "guid=?", "caso-player"));
		// With no list_date_format, the subtitle is expected in the form dd/MM/yyyy HH:mm.
		assertTrue(one("list_subtitle", "guid=?", "caso-player").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		assertEquals(1, count(MultimediaDB.CONTENT_URI, "item_id=? AND mime_type=?", one("_id", "guid=?", "caso-enclosure"), "video"));
		// The stored pubdate must fall within the last 3600000 ms, which is one hour.
		assertTrue(Long.parseLong(one("pubdate", "guid=?", "caso-fecha")) > System.currentTimeMillis() - 3600000);
		assertEquals(1, count(MediaItemDB.CONTENT_URI, "channel=5 AND guid=?", "seguro.m4v"));
	}

	@Test
	public void autoSyncRunsOnlyWhileAnActivityIsStarted() throws Exception {
		// No auto-sync thread may be running before any activity has started.
		assertFalse(autoSyncAlive());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong(newsAppPreferencesActivity.PREFS_LASTSYNC, System.currentTimeMillis() - 3600000).commit();
		mResponses.clear();
		// Lets Robolectric bind the app's real services for this test only; the finally block
		// clears the property.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			ActivityController<WebViewActivity> activity = Robolectric.buildActivity(WebViewActivity.class,
					new Intent().putExtra("web_url", SITE + "web/index.html")).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(autoSyncAlive());
			waitSync(2);
			assertEquals(SyncResponse.SyncNotifyValues.SYNC_START, mResponses.get(0).message);
			activity.stop();
			shadowOf(Looper.getMainLooper()).idle();
			// After the activity stops, waits up to about 2 s (100 polls of 20 ms) for the
			// auto-sync thread to end.
			for (int i = 0; i < 100 && autoSyncAlive(); i++) Thread.sleep(20);
			assertFalse(autoSyncAlive());
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	private static boolean autoSyncAlive() {
		// Scans every live thread for a running SyncManager.AutoSyncThread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SyncManager.AutoSyncThread && t.isAlive()) return true;
		}
		return false;
	}

	/**
	 * RSS-update events sent so far, in the client's order; their count tells how many syncs have
	 * finished.
	 */
	private static List<IMASEvent> rssUpdates() {
		List<IMASEvent> events = new ArrayList<>();
		for (IMASEvent e : MASClient.MAS().getSentEvents()) {
			if (e.getEventId() == RSSMASHelper.EVENT_RSS_UPDATE) events.add(e);
		}
		return events;
	}

	/**
	 * Deja correr el hilo principal (Glide y los avisos lo usan) hasta que acaba la sincronizacion
	 * numero n (su ultimo paso envia la metrica de actualizacion RSS) y el borrado que lanza.
	 */
	private static void waitSync(int n) throws InterruptedException {
		// Gives up after 60 s, and the assertion after the loop then fails.
		long end = System.currentTimeMillis() + 60000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while ((rssUpdates().size() < n || !newsApp.getInstance().readDeleteStatus()) && System.currentTimeMillis() < end);
		assertTrue("sin borrado tras la sincronizacion", System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly n updates are required, so an extra sync makes the test fail.
		assertEquals(n, rssUpdates().size());
		assertFalse(newsApp.getSyncManager().isSyncing());
	}

	private int count(Uri uri, String where, String... args) {
		// try-with-resources closes the cursor. A null where counts every row.
		try (Cursor c = mResolver.query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	private String one(String column, String where, String... args) {
		// Reads the column from the first matching NewsItem row; if none matches, it fails with
		// the where clause as the message.
		try (Cursor c = mResolver.query(NewsItemDB.CONTENT_URI, new String[] { column }, where, args, null)) {
			assertTrue(where, c.moveToFirst());
			return c.getString(0);
		}
	}
}
