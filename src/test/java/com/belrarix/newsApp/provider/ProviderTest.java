/*
 * Tests the content provider and its DAOs through the application's ContentResolver. It covers the
 * channels stored from config on first start, batched feed inserts, marking an item read, and
 * upgrading hand-built databases with an old schema. Setup puts Google Analytics in dry-run mode
 * before each test and keeps the resolver that every test uses. The item helper supplies the
 * minimal NewsItem row the insert tests need.
 */
package com.belrarix.newsApp.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.dao.ChannelDao;
import com.belrarix.newsApp.classes.dao.NewsItemDao;
import com.belrarix.newsApp.classes.dao.SectionDao;
import com.belrarix.newsApp.provider.newsAppDBClasses.*;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * Authority given to applyBatch so that the batched operations reach this provider.
	 */
	private static final String AUTH = newsAppProvider.CONTENT_AUTHORITY;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** newsApp.onCreate (primer arranque) guarda cada canal de config.plist; al recargar se conserva enable. */
	@Test
	public void firstStartStoresConfigChannels() throws Exception {
		ChannelDao dao = ChannelDao.newInstance(mResolver);
		ArrayList<Channel> config = new ArrayList<>();
		// For section i, every channel that config lists must already be stored with the same
		// fields, and its stored list name must be the section's name.
		for (int i = 0; i < ConfigManager.getSections().count(); i++) {
			String section = SectionDao.newInstance(ConfigManager.getSections()).findAllSections()[i].getName();
			for (Channel c : ChannelDao.newInstance(ConfigManager.getChannelsForSection(i)).findAllChannels()) {
				Channel stored = dao.findById(c.getId());
				assertEquals(c.getName(), stored.getName());
				assertEquals(section, stored.getListName());
				assertEquals(c.getUrl(), stored.getUrl());
				assertEquals(c.getFeedType(), stored.getFeedType());
				assertEquals(c.isEnable(), stored.isEnable());
				assertEquals(c.getFirstItemType(), stored.getFirstItemType());
				assertEquals(ConfigManager.getPropertyStringFromChannelStyle(c.getChannelProperties(), "title_background_color"),
						ConfigManager.getPropertyStringFromChannelStyle(stored.getChannelProperties(), "title_background_color"));
				// The list name is set on the config copy so that the later insertOrUpdate writes
				// the same section names back.
				c.setListName(section);
				config.add(c);
			}
		}
		// The table holds exactly the config channels, with no extra rows.
		Cursor all = mResolver.query(ChannelDB.CONTENT_URI, null, null, null, null);
		assertEquals(config.size(), all.getCount());
		all.close();

		ContentValues off = new ContentValues();
		off.put(ChannelDB.ENABLE, 0);
		// Disables channel 1 directly. Reloading the whole config through insertOrUpdate must then
		// leave it disabled rather than reset enable.
		assertEquals(1, mResolver.update(ChannelDB.buildChannelUri("1"), off, null, null));
		assertTrue(dao.insertOrUpdate(config.toArray(new Channel[0])));
		assertFalse(dao.findById(1).isEnable());
	}

	/** Una keyword ya guardada no rompe el lote de un feed; un lote con un fallo no guarda nada. */
	@Test
	public void feedBatchIsOneTransactionAndSkipsStoredKeywords() throws Exception {
		// Both batches insert the same category id, the hash of "Deportes", so the second batch
		// meets a category that is already stored.
		int kw = "Deportes".hashCode();
		for (int id = 1; id <= 2; id++) {
			mResolver.applyBatch(AUTH, new ArrayList<>(Arrays.asList(
					ContentProviderOperation.newInsert(NewsItemDB.CONTENT_URI).withValues(item(id)).build(),
					ContentProviderOperation.newInsert(CategoryDB.CONTENT_URI).withValue("_id", kw)
							.withValue("category_group", "tema").withValue("keyword", "Deportes").build(),
					ContentProviderOperation.newInsert(CategoryItemsDB.CONTENT_URI).withValue("category_id", kw)
							.withValue("item_id", id).build())));
		}
		// A row for item 2 shows that the duplicate category did not abort the second batch.
		// Columns 4 and 5 are expected to hold the group and keyword.
		Cursor c = mResolver.query(CategoryItemsDB.CONTENT_URI, null, "item_id=?", new String[] { "2" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("tema", c.getString(4));
		assertEquals("Deportes", c.getString(5));
		c.close();

		try {
			// The second insert has only an _id, with no guid, channel or link, so applyBatch is
			// expected to throw.
			mResolver.applyBatch(AUTH, new ArrayList<>(Arrays.asList(
					ContentProviderOperation.newInsert(NewsItemDB.CONTENT_URI).withValues(item(3)).build(),
					ContentProviderOperation.newInsert(NewsItemDB.CONTENT_URI).withValue("_id", 4).build())));
			fail();
		} catch (OperationApplicationException expected) {
		}
		// Item 3 came from the same failed batch and must not be stored either: the batch is
		// applied as one transaction.
		assertNull(new NewsItemDao().findByItemId(mResolver, 3));
	}

	@Test
	public void markItemAsReadChangesOnceAndNotifies() {
		mResolver.insert(NewsItemDB.CONTENT_URI, item(9));
		final ArrayList<Uri> changes = new ArrayList<>();
		// Passing true also reports changes to descendant URIs, such as a single item's URI.
		mResolver.registerContentObserver(NewsItemDB.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		// The first call changes one row. A second call on an item already read changes none, and
		// the observer must still have seen a change.
		assertEquals(1, NewsItemDao.markItemAsRead(mResolver, 9));
		assertTrue(new NewsItemDao().findByItemId(mResolver, 9)._read);
		assertEquals(0, NewsItemDao.markItemAsRead(mResolver, 9));
		assertFalse(changes.isEmpty());
	}

	/** Una base de datos de la version 208 o 209 (creada a mano) sube a la actual y conserva sus filas. */
	@Test
	public void oldSchemaUpgradesKeepingRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		for (int version : new int[] { 208, 209 }) {
			// Deletes the current database so the old-schema file starts empty for each version.
			ctx.deleteDatabase(newsAppDatabase.DATABASE_NAME);
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(newsAppDatabase.DATABASE_NAME), null);
			// Recreates the old NewsItem and MediaItem tables by hand and inserts one row into
			// each: item 42, which is favourite and read, and media item 43.
			db.execSQL("CREATE TABLE NewsItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT NOT NULL, channel INTEGER NOT NULL,"
					+ " orderNum INTEGER DEFAULT 0, pubdate INTEGER, favorite INTEGER DEFAULT 0, link TEXT NOT NULL, xml TEXT,"
					+ " search TEXT, description TEXT, title TEXT, list_subtitle TEXT, multimedia_content INTEGER DEFAULT 0,"
					+ " creator TEXT, image TEXT, read INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE MediaItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT NOT NULL, channel INTEGER NOT NULL,"
					+ " orderNum INTEGER DEFAULT 0, pubdate INTEGER, favorite INTEGER DEFAULT 0, type INTEGER, format INTEGER,"
					+ " link TEXT NOT NULL, image TEXT)");
			db.execSQL("INSERT INTO NewsItem (_id, guid, channel, link, title, favorite, read) VALUES (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { 42, "g", 1, "http://a", "Titular", 1, 1 });
			db.execSQL("INSERT INTO MediaItem (_id, guid, channel, link) VALUES (?, ?, ?, ?)", new Object[] { 43, "m", 5, "http://b" });
			// The stored version tells newsAppDatabase to upgrade from 208 or 209 when it next
			// opens the file.
			db.setVersion(version);
			db.close();

			// Opening for writing runs the upgrade. Row 42 must keep its title, favourite and read
			// values, and the channel_link column, which the old table lacked, must read null.
			db = new newsAppDatabase(ctx).getWritableDatabase();
			Cursor c = db.rawQuery("SELECT title, favorite, read, channel_link FROM NewsItem WHERE _id=?", new String[] { "42" });
			assertTrue("from " + version, c.moveToFirst());
			assertEquals("Titular", c.getString(0));
			assertEquals(1, c.getInt(1));
			assertEquals(1, c.getInt(2));
			assertNull(c.getString(3));
			c.close();
			c = db.rawQuery("SELECT * FROM MediaItem WHERE _id=?", new String[] { "43" });
			assertEquals(1, c.getCount());
			c.close();
			db.close();
		}
	}

	/**
	 * Minimal item row: guid and link come from the id, so id 3 gives "g3" and ".../n3". Channel
	 * is always 1 and search is a fixed string.
	 */
	private static ContentValues item(int id) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("guid", "g" + id);
		cv.put("channel", 1);
		cv.put("link", "http://127.0.0.1:8765/n" + id);
		cv.put("title", "Titular " + id);
		cv.put("search", "titular*#*#*");
		return cv;
	}
}
