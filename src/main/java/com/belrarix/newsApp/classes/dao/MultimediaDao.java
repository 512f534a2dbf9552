/*
 * Loads every Multimedia row stored for one news item through the content resolver given at
 * construction, copying each cursor row into a new Multimedia object.
 */
package com.belrarix.newsApp.classes.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrarix.newsApp.classes.Multimedia;
import com.belrarix.newsApp.provider.newsAppDBClasses.MultimediaDB;

import java.util.ArrayList;

/**
 * Lee los elementos multimedia de una noticia.
 */
public class MultimediaDao {

	private ContentResolver mContentResolver;

	public MultimediaDao(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}

	public ArrayList<Multimedia> findAllByItemId(int itemId) {
		ArrayList<Multimedia> result = new ArrayList<Multimedia>();
		// The cursor columns are read by index 0 to 5, so this projection order must match the
		// getter calls below.
		Cursor c = mContentResolver.query(MultimediaDB.CONTENT_URI,
				new String[] { MultimediaDB.ID, MultimediaDB.ITEM_ID, MultimediaDB.MIMETYPE, MultimediaDB.SRC_URL, MultimediaDB.MEDIUM, MultimediaDB.TITLE },
				MultimediaDB.ITEM_ID + "=?", new String[] { String.valueOf(itemId) }, null);
		// A null cursor yields an empty list rather than null.
		if (c == null) return result;
		while (c.moveToNext()) {
			Multimedia m = new Multimedia();
			m._id = c.getInt(0);
			m._itemId = c.getInt(1);
			m._mimeType = c.getString(2);
			m._srcUrl = c.getString(3);
			m._medium = c.getString(4);
			m._title = c.getString(5);
			result.add(m);
		}
		c.close();
		return result;
	}
}
