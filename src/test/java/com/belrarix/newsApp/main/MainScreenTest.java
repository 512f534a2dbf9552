package com.belrarix.newsApp.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.fragment.NewsListAdapter;
import com.belrarix.newsApp.fragment.NewsListFragment;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.lateralMenu.LateralMenuItem;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.provider.newsAppDBClasses.ChannelDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newssite.NewsSite;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pantalla principal: menú lateral, listas de los canales, Favoritos, búsqueda y selector de canales. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static HttpServer sSite;
	private NewsAppActivity mActivity;
	private ListView mMenu;

	@BeforeClass
	public static void startSite() throws Exception {
		sSite = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
	}

	@AfterClass
	public static void stopSite() {
		sSite.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		// El modelo del menú es único en el proceso: cada prueba empieza como un arranque nuevo
		LateralMenuModel.getInstance().clear();
		settle(); // primera sincronización de newsApp.onCreate
		mActivity = Robolectric.buildActivity(NewsAppActivity.class).setup().get();
		mMenu = (ListView) mActivity.getLateralMenuFragment().getView();
		settle();
	}

	@After
	public void clearMenu() {
		LateralMenuModel.getInstance().clear();
	}

	@Test
	public void startShowsMenuOfStoredChannelsAndFirstChannelList() {
		assertEquals(Arrays.asList("Noticias", "Portada", "Deportes", "Galería", "Multimedia", "Fotos y vídeos", "Web",
				"Favoritos", "Ajustes"), menuTitles());
		assertTrue(item("Portada").isSelected());
		// Canal sin seleccionar: el color apagado de su estilo en config.plist
		TextView off = (TextView) mMenu.getAdapter().getView(menuPosition("Deportes"), null, mMenu).findViewById(R.id.menu_lateral_list_item_title);
		assertEquals(0xFF212121, off.getCurrentTextColor());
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
			mActivity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			settle();
		}
		assertFalse(mActivity.isMenuOpen());

		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.main_frame_layout).findViewById("VP".hashCode());
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
		assertEquals(titles("channel=4"), shownTitles());
		assertTrue(item("Galería").isSelected());
		assertFalse(item("Deportes").isSelected());
	}

	@Test
	public void favouritesListsItemsMarkedFavourite() throws Exception {
		ContentValues favourite = new ContentValues();
		favourite.put("favorite", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(NewsItemDB.CONTENT_URI, favourite, "guid=?", new String[] { "deportes-baloncesto" });
		clickMenu("Favoritos");
		assertEquals(titles("favorite=1"), shownTitles());
		assertEquals(1, shownTitles().size());
		assertTrue(item("Favoritos").isSelected());
	}

	@Test
	public void searchListsResultsOrNoResults() throws Exception {
		search("Baloncesto");
		assertEquals(titles("guid='deportes-baloncesto'"), shownTitles());
		NewsListAdapter adapter = (NewsListAdapter) list().getAdapter();
		assertEquals("resultados - Baloncesto", adapter.mChannelName);

		search("zanahoria");
		View empty = mActivity.getCurrentFragment().getView().findViewById(R.id.news_fragment_empty_list_included);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Sin resultados - zanahoria", ((TextView) empty.findViewById(R.id.news_fragment_list_title)).getText().toString());
	}

	@Test
	public void chooserKeepsOneChannelAndSavesEnableFlags() throws Exception {
		// Multimedia: se quitan sus dos canales; el segundo se niega
		ListView choices = openChooser("Multimedia");
		tapChoice(choices, 0);
		tapChoice(choices, 1);
		assertEquals(mActivity.getString(R.string.toast_one_minimum_selection), ShadowToast.getTextOfLatestToast());
		save();
		assertEquals(0, enabled("Fotos y vídeos"));
		assertEquals(1, enabled("Web"));
		assertFalse(menuTitles().contains("Fotos y vídeos"));

		// Noticias: al activar "Última hora" aparece en el menú y se sincroniza
		choices = openChooser("Noticias");
		tapChoice(choices, 2);
		save();
		assertEquals(1, enabled("Última hora"));
		assertTrue(menuTitles().contains("Última hora"));
		assertEquals(titles("channel=1"), titles("channel=3"));
	}

	// Ayudas

	private void settle() throws InterruptedException {
		for (int i = 0; i < 10 || (newsApp.getSyncManager().isSyncing() && i < 3000); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private List<String> menuTitles() {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = mMenu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, mMenu).findViewById(R.id.menu_lateral_list_item_title);
			if (title != null) result.add(title.getText().toString());
		}
		return result;
	}

	private LateralMenuItem item(String name) {
		LateralMenuModel model = LateralMenuModel.getInstance();
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i) instanceof LateralMenuItem && ((LateralMenuItem) model.get(i)).getName().equals(name))
				return (LateralMenuItem) model.get(i);
		}
		throw new AssertionError(name);
	}

	private int menuPosition(String title) {
		return mMenu.getHeaderViewsCount() + menuTitles().indexOf(title);
	}

	private void clickMenu(String title) throws InterruptedException {
		int position = menuPosition(title);
		mMenu.performItemClick(mMenu.getAdapter().getView(position, null, mMenu), position, position);
		settle();
	}

	private void search(String word) throws InterruptedException {
		EditText field = (EditText) mMenu.getAdapter().getView(0, null, mMenu);
		field.setText(word);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** Lista de noticias a la vista: la página actual del pager o la lista de Favoritos/búsqueda. */
	private StickyListHeadersListView list() {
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
			View row = adapter.getView(i, null, list());
			result.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return result;
	}

	private List<String> titles(String where) {
		List<String> result = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsItemDB.CONTENT_URI,
				new String[] { "title" }, where, null, "orderNum asc, pubdate desc, title asc")) {
			while (c.moveToNext()) result.add(c.getString(0));
		}
		return result;
	}

	private int enabled(String channel) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChannelDB.CONTENT_URI,
				new String[] { "enable" }, "name=?", new String[] { channel }, null)) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		}
	}

	private ListView openChooser(String section) {
		mMenu.getAdapter().getView(menuPosition(section), null, mMenu).findViewById(R.id.menu_lateral_list_item_edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void tapChoice(ListView choices, int position) {
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
	}

	private void save() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}
}
