/*
 * Robolectric tests that drive the main screen through a Launcher, which open() builds and
 * tearDown closes. They check the side menu's titles, the selection state of its rows, the visible
 * news list, the search results and the channel chooser dialog. Most checks compare what the UI
 * shows with the database: shownTitles() reads the titles from the list adapter's row views, and
 * titles() queries the news provider directly with the same ordering. Other tests change provider
 * rows before reopening or resettling, then check that the screen follows those changes.
 */
package com.belrarix.newsApp.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.Launcher;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.StubSiteTest;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.fragment.NewsListAdapter;
import com.belrarix.newsApp.fragment.NewsListFragment;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.lateralMenu.LateralMenuItem;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.provider.newsAppDBClasses.ChannelDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pantalla principal: menú lateral, listas de los canales, Favoritos, búsqueda y selector de canales. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StubSiteTest {

	/**
	 * open() replaces these three fields together, so after a reopen every helper works on the new
	 * launcher's activity and menu.
	 */
	private Launcher mLauncher;
	private NewsAppActivity mActivity;
	private ListView mMenu;

	@Before
	public void setUp() throws Exception {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		// Each test starts from a freshly built Launcher; tests that change stored data call
		// open() again so the new data is read at startup.
		open();
	}

	private void open() throws InterruptedException {
		mLauncher = new Launcher();
		mActivity = mLauncher.activity;
		mMenu = mLauncher.menu;
	}

	@After
	public void tearDown() throws Exception {
		Launcher.close();
	}

	@Test
	public void startShowsMenuOfStoredChannelsAndFirstChannelList() {
		// Section rows ("Noticias", "Multimedia") and channel rows share one list in menu order,
		// with "Favoritos" and "Ajustes" after every channel.
		assertEquals(Arrays.asList("Noticias", "Portada", "Deportes", "Galería", "Multimedia", "Fotos y vídeos", "Web",
				"Favoritos", "Ajustes"), menuTitles());
		// Selection is read from the LateralMenuModel singleton through item(), not from the row
		// views.
		assertTrue(item("Portada").isSelected());
		// Canal sin seleccionar: el color apagado de su estilo en config.plist
		TextView off = (TextView) mMenu.getAdapter().getView(menuPosition("Deportes"), null, mMenu).findViewById(R.id.menu_lateral_list_item_title);
		// The colour is compared as a full ARGB int, so the alpha byte must match as well.
		assertEquals(0xFF212121, off.getCurrentTextColor());
		// The first channel's list must match the provider rows for channel=1 in exactly the order
		// that titles() sorts them.
		assertEquals(titles("channel=1"), shownTitles());
	}

	@Test
	public void tapOrSwipeChangesListAndSelectedRow() throws Exception {
		((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		assertTrue(mActivity.isMenuOpen());
		clickMenu("Deportes");
		assertEquals(titles("channel=2"), shownTitles());
		assertTrue(item("Deportes").isSelected());
		assertFalse(item("Portada").isSelected());
		// El cierre del menú se anima al dibujar
		for (int i = 0; i < 3; i++) {
			// Each pass draws the whole decor view onto a 480x800 bitmap so the drawer's close
			// animation can advance, and then settles the launcher.
			mActivity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			Launcher.settle();
		}
		assertFalse(mActivity.isMenuOpen());

		// The pager's view id is the hash code of the string "VP", looked up inside the main
		// frame.
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.main_frame_layout).findViewById("VP".hashCode());
		// One page forward from Deportes (channel=2) lands on Galería, whose items are channel=4,
		// and the menu selection must follow the swipe.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		Launcher.settle();
		assertEquals(titles("channel=4"), shownTitles());
		assertTrue(item("Galería").isSelected());
		assertFalse(item("Deportes").isSelected());
	}

	@Test
	public void favouritesListsItemsMarkedFavourite() throws Exception {
		// Only the item with guid deportes-baloncesto is marked, so the Favoritos list must hold
		// exactly that one title.
		setFavourite(1);
		clickMenu("Favoritos");
		assertEquals(titles("favorite=1"), shownTitles());
		assertEquals(1, shownTitles().size());
		assertTrue(item("Favoritos").isSelected());

		// La lista se vacía y vuelve a llenarse
		setFavourite(0);
		// The open Favoritos list must empty itself after the flag is cleared, without another tap
		// on the menu.
		Launcher.settle();
		assertTrue(shownTitles().isEmpty());
		setFavourite(1);
		Launcher.settle();
		assertEquals(titles("favorite=1"), shownTitles());
	}

	@Test
	public void searchListsResultsOrNoResults() throws Exception {
		// Mayúsculas y acentos no cuentan: el campo guardado no los tiene
		search("Maratón");
		// The accented query must match exactly one stored item, whose guid is deportes-maraton.
		assertEquals(titles("guid=?", "deportes-maraton"), shownTitles());
		NewsListAdapter adapter = (NewsListAdapter) list().getAdapter();
		// The adapter's name is "resultados - " followed by the query as typed; the header adds
		// the row count in front, so one hit gives "1 resultados - Maratón".
		assertEquals("resultados - Maratón", adapter.mChannelName);
		View header = adapter.getHeaderView(0, null, list());
		assertEquals("1 resultados - Maratón", ((TextView) header.findViewById(R.id.news_fragment_list_title)).getText().toString());

		search("zanahoria");
		// With no match, the list is not shown; the fragment's included empty view is shown
		// instead, titled "Sin resultados - " followed by the word.
		View empty = mActivity.getCurrentFragment().getView().findViewById(R.id.news_fragment_empty_list_included);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Sin resultados - zanahoria", ((TextView) empty.findViewById(R.id.news_fragment_list_title)).getText().toString());
		// Sin filas, la consulta no se repite
		Object emptyAdapter = list().getAdapter();
		Launcher.settle();
		// The same adapter object after settling means no new adapter was set after the empty
		// result.
		assertSame(emptyAdapter, list().getAdapter());
	}

	@Test
	public void chooserKeepsOneChannelAndSavesEnableFlags() throws Exception {
		// Multimedia: se quitan sus dos canales; el segundo se niega
		ListView choices = openChooser("Multimedia");
		// The first tap unchecks "Fotos y vídeos". The second tap would leave no channel checked,
		// so it is refused with a toast and "Web" stays enabled.
		tapChoice(choices, 0);
		tapChoice(choices, 1);
		assertEquals(mActivity.getString(R.string.toast_one_minimum_selection), ShadowToast.getTextOfLatestToast());
		save();
		assertEquals(0, enabled("Fotos y vídeos"));
		assertEquals(1, enabled("Web"));
		assertFalse(menuTitles().contains("Fotos y vídeos"));

		// Noticias, en un arranque posterior que no sincroniza: al activar "Última hora" aparece en
		// el menú y se sincroniza hasta el final
		RuntimeEnvironment.getApplication().onCreate();
		// The application's onCreate runs again, then a new launcher is built over the data saved
		// above.
		open();
		// The reset means the toast checked at the end can only come from this save.
		ShadowToast.reset();
		// Se marca "Última hora", se quitan los demás y otro toque en ella se niega
		choices = openChooser("Noticias");
		// The taps check "Última hora", uncheck each other channel, and then try to uncheck
		// "Última hora" again, which is refused.
		for (int position : new int[] { 2, 0, 1, 3, 2 }) tapChoice(choices, position);
		save();
		assertEquals(1, enabled("Última hora"));
		assertEquals(0, enabled("Portada"));
		assertTrue(menuTitles().contains("Última hora"));
		// After the sync, the provider holds the same titles, in the same order, for channel 3 as
		// for channel 1.
		assertEquals(titles("channel=1"), titles("channel=3"));
		assertEquals(mActivity.getString(R.string.toast_sync_ok), ShadowToast.getTextOfLatestToast());
	}

	/** El estilo de un canal que oculta las imágenes vacías no pasa a los demás canales. */
	@Test
	public void channelStyleStaysWithItsChannel() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Sin imagen ni entradilla, como un item sin description en su feed
		ContentValues noImage = new ContentValues();
		// An empty image and a null subtitle make "portada-presupuesto" an item that an
		// image-hiding style would affect.
		noImage.put("image", "");
		noImage.putNull("list_subtitle");
		resolver.update(NewsItemDB.CONTENT_URI, noImage, "guid=?", new String[] { "portada-presupuesto" });
		ContentValues style = new ContentValues();
		try (Cursor c = resolver.query(ChannelDB.CONTENT_URI, new String[] { "channel_properties" }, "name=?", new String[] { "Deportes" }, null)) {
			assertTrue(c.moveToFirst());
			// The regex keeps the key and the whitespace after it through $1 and turns only the
			// first news_image_hidden value from false to true in Deportes' stored properties.
			style.put("channel_properties", c.getString(0).replaceFirst("(<key>news_image_hidden</key>\\s*)<false/>", "$1<true/>"));
		}
		resolver.update(ChannelDB.CONTENT_URI, style, "name=?", new String[] { "Deportes" });
		// The launcher is reopened so the changed channel properties are read.
		open();
		clickMenu("Deportes");
		clickMenu("Portada");
		// After Deportes' style has been used, Portada's first row must still show its image view.
		assertEquals(View.VISIBLE, ((NewsListAdapter) list().getAdapter()).getView(0, null, list()).findViewById(R.id.image).getVisibility());
	}

	/** Recreada tras perder el proceso, sin el modelo estático del pager, vuelve a mostrar la lista. */
	@Test
	public void restoredAfterProcessDeathShowsTheList() throws Exception {
		Bundle state = new Bundle();
		// A separate activity is set up, saves its state into the bundle and is torn down.
		Robolectric.buildActivity(NewsAppActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
		Field model = NewsViewPagerFragment.class.getDeclaredField("lateralMenuModel");
		model.setAccessible(true);
		// Nulling the static field and clearing the singleton leaves no menu model in memory, as
		// after a new process.
		model.set(null, null);
		LateralMenuModel.getInstance().clear();
		// The bundle is passed to setup so the activity is recreated from the saved state.
		mActivity = Robolectric.buildActivity(NewsAppActivity.class).setup(state).get();
		Launcher.settle();
		assertEquals(titles("channel=1"), shownTitles());
	}

	// Ayudas

	private static void setFavourite(int flag) {
		ContentValues favourite = new ContentValues();
		favourite.put("favorite", flag);
		RuntimeEnvironment.getApplication().getContentResolver().update(NewsItemDB.CONTENT_URI, favourite, "guid=?", new String[] { "deportes-baloncesto" });
	}

	private List<String> menuTitles() {
		return mLauncher.menuTitles();
	}

	/**
	 * Scans the shared model and skips entries that are not LateralMenuItem; an unknown name fails
	 * the test with that name as the message.
	 */
	private LateralMenuItem item(String name) {
		LateralMenuModel model = LateralMenuModel.getInstance();
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i) instanceof LateralMenuItem && ((LateralMenuItem) model.get(i)).getName().equals(name))
				return (LateralMenuItem) model.get(i);
		}
		throw new AssertionError(name);
	}

	private int menuPosition(String title) {
		return mLauncher.menuPosition(title);
	}

	private void clickMenu(String title) throws InterruptedException {
		mLauncher.clickMenu(title);
	}

	private void search(String word) throws InterruptedException {
		// The search field is the menu adapter's view at position 0, and the IME search action
		// submits its text.
		EditText field = (EditText) mMenu.getAdapter().getView(0, null, mMenu);
		field.setText(word);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Launcher.settle();
	}

	/** Lista de noticias a la vista: la página actual del pager o la lista de Favoritos/búsqueda. */
	private StickyListHeadersListView list() {
		// Favoritos and search results are list fragments themselves; channels sit inside the
		// pager, so its current primary page is used.
		android.support.v4.app.Fragment fragment = mActivity.getCurrentFragment();
		if (fragment instanceof NewsViewPagerFragment)
			fragment = ((NewsViewPagerFragment) fragment).getAdapter().getCurrentPrimaryItem();
		assertTrue(fragment instanceof NewsListFragment);
		return (StickyListHeadersListView) fragment.getView().findViewById(R.id.news_fragment_list);
	}

	private List<String> shownTitles() {
		List<String> result = new ArrayList<String>();
		NewsListAdapter adapter = (NewsListAdapter) list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with a null convertView, so every position is inflated, including
			// rows that are not on screen.
			View row = adapter.getView(i, null, list());
			result.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return result;
	}

	private List<String> titles(String where, String... args) {
		List<String> result = new ArrayList<String>();
		// This order clause is the order in which the list is expected to show its rows.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsItemDB.CONTENT_URI,
				new String[] { "title" }, where, args, "orderNum asc, pubdate desc, title asc")) {
			while (c.moveToNext()) result.add(c.getString(0));
		}
		return result;
	}

	private int enabled(String channel) {
		// The test fails if no channel has this name; otherwise the test reads that channel's
		// stored enable flag.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChannelDB.CONTENT_URI,
				new String[] { "enable" }, "name=?", new String[] { channel }, null)) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		}
	}

	private ListView openChooser(String section) {
		// A tap on the section row's edit button opens the chooser, and idling the main looper
		// lets the dialog appear.
		mMenu.getAdapter().getView(menuPosition(section), null, mMenu).findViewById(R.id.menu_lateral_list_item_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * A depth-first search for the first ListView in the view tree; it returns null when the tree
	 * has none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void tapChoice(ListView choices, int position) {
		// The position is passed as the item id as well.
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
	}

	private void save() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.settle();
	}
}
