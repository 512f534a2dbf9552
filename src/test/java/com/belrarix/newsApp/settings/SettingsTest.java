/*
 * Drives the preferences screen the way a user does: tap a list row, pick a value in its dialog,
 * then run the main looper so the change takes effect. The storage test inserts three news rows on
 * channel 9999 and picks the shortest positive storage period. It then waits for the deletion
 * toast and reads back which rows remain. Before each test, setup stores "-1" under PREFS_STORE
 * and then builds the activity.
 */
package com.belrarix.newsApp.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private newsAppPreferencesActivity mActivity;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes the value synchronously, so it is in place before the activity is built on
		// the next line.
		mPrefs.edit().putString(newsAppPreferencesActivity.PREFS_STORE, "-1").commit();
		mActivity = Robolectric.buildActivity(newsAppPreferencesActivity.class).setup().get();
	}

	/** Taps a row of the screen, then a value in its dialog, as a user does. */
	private void choose(int row, String value) {
		ListView list = mActivity.getListView();
		// Clicking the row opens the preference's dialog. The index of the wanted value is looked
		// up in the entries of that same ListPreference.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		int index = ((ListPreference) list.getAdapter().getItem(row)).findIndexOfValue(value);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		// Clicks the chosen entry, as a tap would.
		choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
		// The list posts the dismiss to the dialog's next frame, which never comes here.
		dialog.dismiss();
		// Runs the tasks queued on the main looper, including the handling of the preference
		// change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shorterStoragePeriodDeletesOlderNewsButNotFavourites() throws Exception {
		// Keeps the smallest positive value from the storage array and skips zero and negatives.
		// With 86400000 and 604800000, for example, period ends as 86400000.
		long period = Long.MAX_VALUE;
		for (String value : mActivity.getResources().getStringArray(R.array.pref_value_storage)) {
			long ms = Long.parseLong(value);
			if (ms > 0 && ms < period) period = ms;
		}
		long now = System.currentTimeMillis();
		// "viejo" and "favorito" are two periods old and "reciente" half a period old, so only the
		// non-favourite old row is expected to be deleted.
		insertNews("viejo", now - 2 * period, 0);
		insertNews("favorito", now - 2 * period, 1);
		insertNews("reciente", now - period / 2, 0);

		// Row 1 must be the storage ListPreference; choose casts the row to ListPreference.
		choose(1, String.valueOf(period));
		// Polls up to 100 times, 50 ms apart (about 5 s), running the main looper each time so the
		// toast can appear.
		for (int i = 0; i < 100 && !ShadowToast.showedToast("Borrado Finalizado"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("Borrado Finalizado"));
		// storedNews sorts by guid, so the remaining guids come back in alphabetical order.
		assertEquals(Arrays.asList("favorito", "reciente"), storedNews());
	}

	private void insertNews(String guid, long pubdate, int favorite) {
		ContentValues values = new ContentValues();
		values.put(NewsItemDB.GUID, guid);
		// Channel 9999 keeps these rows apart, and storedNews selects only that channel.
		values.put(NewsItemDB.CHANNEL, 9999);
		values.put(NewsItemDB.LINK, "http://127.0.0.1/" + guid);
		values.put(NewsItemDB.IMAGE, "http://127.0.0.1/" + guid + ".png");
		values.put(NewsItemDB.PUBDATE, pubdate);
		values.put(NewsItemDB.FAVORITE, favorite);
		mActivity.getContentResolver().insert(NewsItemDB.CONTENT_URI, values);
	}

	private List<String> storedNews() {
		List<String> guids = new ArrayList<String>();
		Cursor c = mActivity.getContentResolver().query(NewsItemDB.CONTENT_URI, new String[] { NewsItemDB.GUID },
				"channel=9999", null, NewsItemDB.GUID);
		while (c.moveToNext()) guids.add(c.getString(0));
		c.close();
		return guids;
	}
}
