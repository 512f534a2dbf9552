/*
 * Reads and writes channels in two modes. An instance built from the config NSArray serves
 * findAllChannels, and one built from a ContentResolver serves the database methods. Config
 * channels become Channel objects and are stored with insertOrUpdate, and fromCursor turns rows
 * back into channels using PROJECTION's column order.
 */
package com.belrarix.newsApp.classes.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.provider.newsAppDBClasses.ChannelDB;
import com.belrarix.newsApp.provider.newsAppProvider;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;

/**
 * Canales de config.plist (newInstance(NSArray)) o de la base de datos (newInstance(ContentResolver)).
 * Claves de cada canal en config.plist: id, name, feedType, url, enable, image_on, image_off,
 * image_right_on, image_right_off y channel_properties (diccionario).
 */
public class ChannelDao {

	private static final String LOG_TAG = ChannelDao.class.getSimpleName();

	/**
	 * fromCursor reads columns by index, so this order must match it: 0 is ID, 8 is ENABLE and 10
	 * is DATA, which holds the URL.
	 */
	private static final String[] PROJECTION = { ChannelDB.ID, ChannelDB.LISTNAME, ChannelDB.NAME,
			ChannelDB.IMAGE_LEFT_ON, ChannelDB.IMAGE_LEFT_OFF, ChannelDB.IMAGE_RIGHT_ON, ChannelDB.IMAGE_RIGHT_OFF,
			ChannelDB.CHANNEL_PROPERTIES, ChannelDB.ENABLE, ChannelDB.FEEDTYPE, ChannelDB.DATA };

	private NSArray mConfigChannels;
	private ContentResolver mContentResolver;

	/**
	 * Leaves mContentResolver null, so only findAllChannels works on this instance.
	 */
	public static ChannelDao newInstance(NSArray configChannels) {
		ChannelDao dao = new ChannelDao();
		dao.mConfigChannels = configChannels;
		return dao;
	}

	public static ChannelDao newInstance(ContentResolver contentResolver) {
		ChannelDao dao = new ChannelDao();
		dao.mContentResolver = contentResolver;
		return dao;
	}

	/**
	 * Canales de config.plist. El diccionario channel_properties se guarda como texto XML plist,
	 * que es lo que leen los ConfigManager.getProperty*.
	 */
	public Channel[] findAllChannels() {
		Channel[] channels = new Channel[mConfigChannels.count()];
		for (int i = 0; i < channels.length; i++) {
			NSDictionary dict = (NSDictionary) mConfigChannels.objectAtIndex(i);
			Channel channel = new Channel();
			// feedType and enable are read without a presence check, so each config channel must
			// hold both as numbers or the loop fails; id is optional.
			if (dict.containsKey("id"))
				channel.setId(((NSNumber) dict.get("id")).intValue());
			channel.setName(getString(dict, "name"));
			channel.setFeedType(((NSNumber) dict.get("feedType")).intValue());
			channel.setUrl(getString(dict, "url"));
			channel.setEnable(((NSNumber) dict.get("enable")).boolValue());
			channel.setOnDrawableLeftName(getString(dict, "image_on"));
			channel.setOffDrawableLeftName(getString(dict, "image_off"));
			channel.setOnDrawableRightName(getString(dict, "image_right_on"));
			channel.setOffDrawableRightName(getString(dict, "image_right_off"));
			if (dict.containsKey("channel_properties"))
				channel.setChannelProperties(dict.get("channel_properties").toXMLPropertyList());
			channels[i] = channel;
		}
		return channels;
	}

	/**
	 * Guarda los canales en una sola transaccion: actualiza los que ya existen con ese id (sin
	 * tocar enable, que elige el usuario) e inserta los demas. Devuelve true si todo se guardo.
	 */
	public boolean insertOrUpdate(Channel[] channels) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Channel channel : channels) {
			ContentValues cv = new ContentValues();
			// An id of 0 means none: the column is left out and the row goes to the insert branch.
			if (channel.getId() != 0) cv.put(ChannelDB.ID, channel.getId());
			cv.put(ChannelDB.LISTNAME, channel.getListName());
			cv.put(ChannelDB.NAME, channel.getName());
			cv.put(ChannelDB.IMAGE_LEFT_ON, channel.getOnDrawableLeftName());
			cv.put(ChannelDB.IMAGE_LEFT_OFF, channel.getOffDrawableLeftName());
			cv.put(ChannelDB.IMAGE_RIGHT_ON, channel.getOnDrawableRightName());
			cv.put(ChannelDB.IMAGE_RIGHT_OFF, channel.getOffDrawableRightName());
			cv.put(ChannelDB.CHANNEL_PROPERTIES, channel.getChannelProperties());
			cv.put(ChannelDB.FEEDTYPE, channel.getFeedType());
			cv.put(ChannelDB.DATA, channel.getUrl());
			// Each channel with an id costs one query here; for example, ids 3 and 0 with 3
			// already stored give one update and one insert.
			if (channel.getId() != 0 && findById(channel.getId()) != null) {
				operations.add(ContentProviderOperation.newUpdate(ChannelDB.buildChannelUri(String.valueOf(channel.getId())))
						.withValues(cv).build());
			} else {
				// ENABLE is written as 1 or 0.
				cv.put(ChannelDB.ENABLE, channel.isEnable() ? 1 : 0);
				operations.add(ContentProviderOperation.newInsert(ChannelDB.CONTENT_URI).withValues(cv).build());
			}
		}
		try {
			// Operations run in array order; an empty array gives an empty batch and returns true.
			mContentResolver.applyBatch(newsAppProvider.CONTENT_AUTHORITY, operations);
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error al guardar los canales", e);
			return false;
		}
	}

	/**
	 * Devuelve null si no hay canal con ese id.
	 */
	public Channel findById(int id) {
		// Only the first row is read; a null cursor or no rows gives null.
		Cursor c = mContentResolver.query(ChannelDB.buildChannelUri(String.valueOf(id)), PROJECTION, null, null, null);
		Channel channel = null;
		if (c != null) {
			if (c.moveToFirst()) {
				channel = fromCursor(c);
			}
			// The cursor is closed on both paths once it is non-null.
			c.close();
		}
		return channel;
	}

	/**
	 * Canales activos, por id.
	 */
	public ArrayList<Channel> findAllEnabled() {
		// Only rows whose ENABLE is exactly 1 are returned, ascending by id; NewsAppActivity
		// builds its sections from this order.
		Cursor c = mContentResolver.query(ChannelDB.CONTENT_URI, PROJECTION, ChannelDB.ENABLE + "=1", null, ChannelDB.ID + " asc");
		ArrayList<Channel> channels = new ArrayList<Channel>();
		// A null cursor yields an empty list rather than null.
		if (c != null) {
			while (c.moveToNext()) {
				channels.add(fromCursor(c));
			}
			c.close();
		}
		return channels;
	}

	private static Channel fromCursor(Cursor c) {
		Channel channel = new Channel();
		channel.setId(c.getInt(0));
		channel.setListName(c.getString(1));
		channel.setName(c.getString(2));
		channel.setOnDrawableLeftName(c.getString(3));
		channel.setOffDrawableLeftName(c.getString(4));
		channel.setOnDrawableRightName(c.getString(5));
		channel.setOffDrawableRightName(c.getString(6));
		channel.setChannelProperties(c.getString(7));
		// Any stored value other than 1 reads as disabled.
		channel.setEnable(c.getInt(8) == 1);
		channel.setFeedType(c.getInt(9));
		channel.setUrl(c.getString(10));
		return channel;
	}

	private static String getString(NSDictionary dict, String key) {
		NSObject value = dict.get(key);
		// toString gives the text of a plist string value; a missing key gives null.
		return (value == null) ? null : value.toString();
	}
}
