/*
 * Reads saved news items through the content provider, either all rows of one channel or a single
 * row by id, and can mark an item as read. Both finders share PROJECTION and fromCursor, which
 * maps columns by position.
 */
package com.belrarix.newsApp.classes.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;

import java.util.ArrayList;

/**
 * Lee y marca las noticias guardadas (tabla NewsItem).
 */
public class NewsItemDao {

	/**
	 * Column order here is the contract for fromCursor: index 0 is ID and index 16 is READ, so
	 * adding or reordering a column means updating both.
	 */
	private static final String[] PROJECTION = { NewsItemDB.ID, NewsItemDB.GUID, NewsItemDB.CHANNEL,
			NewsItemDB.CHANNEL_LINK, NewsItemDB.ORDER, NewsItemDB.PUBDATE, NewsItemDB.FAVORITE, NewsItemDB.LINK,
			NewsItemDB.XML, NewsItemDB.SEARCH_FIELD, NewsItemDB.DESCRIPTION, NewsItemDB.TITLE,
			NewsItemDB.LIST_SUBTITLE, NewsItemDB.MULTIMEDIA_CONTENT, NewsItemDB.CREATOR, NewsItemDB.IMAGE,
			NewsItemDB.READ };

	public NewsItem[] findByChannelId(ContentResolver contentResolver, int channelId) {
		Cursor c = contentResolver.query(NewsItemDB.CONTENT_URI, PROJECTION, NewsItemDB.CHANNEL + "=?",
				new String[] { String.valueOf(channelId) }, null);
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		if (c != null) {
			while (c.moveToNext())
				items.add(fromCursor(c));
			c.close();
		}
		// Returns an empty array, not null, when the cursor is null or has no rows.
		return items.toArray(new NewsItem[items.size()]);
	}

	/**
	 * Devuelve null si la noticia no esta guardada.
	 */
	public NewsItem findByItemId(ContentResolver contentResolver, int itemId) {
		Cursor c = contentResolver.query(NewsItemDB.buildItemUri(String.valueOf(itemId)), PROJECTION, null, null, null);
		NewsItem item = null;
		if (c != null) {
			// Only the first row is read; the item URI already narrows the query to that id.
			if (c.moveToFirst())
				item = fromCursor(c);
			c.close();
		}
		return item;
	}

	/**
	 * Marca la noticia como leida y devuelve las filas cambiadas (0 si ya lo estaba).
	 */
	public static int markItemAsRead(ContentResolver contentResolver, int itemId) {
		ContentValues cv = new ContentValues();
		cv.put(NewsItemDB.READ, 1);
		// Filtering on READ=0 means a repeated call leaves the row untouched, which is what yields
		// the zero.
		return contentResolver.update(NewsItemDB.buildItemUri(String.valueOf(itemId)), cv, NewsItemDB.READ + "=0", null);
	}

	private static NewsItem fromCursor(Cursor c) {
		NewsItem item = new NewsItem();
		item._id = c.getInt(0);
		item._guid = c.getString(1);
		item._channel = c.getInt(2);
		item._channelLink = c.getString(3);
		item._order = c.getInt(4);
		item._pubdate = c.getLong(5);
		// Favorite and read are stored as integers and count as true only when exactly 1; any
		// other value reads as false.
		item._favorite = c.getInt(6) == 1;
		item._link = c.getString(7);
		item._XML = c.getString(8);
		item._searchField = c.getString(9);
		item._description = c.getString(10);
		item._title = c.getString(11);
		item._listSubtitle = c.getString(12);
		item._multimediaContent = c.getInt(13);
		item._creator = c.getString(14);
		item._image = c.getString(15);
		item._read = c.getInt(16) == 1;
		return item;
	}
}
