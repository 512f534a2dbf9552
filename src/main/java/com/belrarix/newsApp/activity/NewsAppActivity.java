/*
 * Builds the main screen on top of the lateral-menu activity. The menu is filled from the enabled
 * channels in the database, grouped into styled sections and followed by Favorites and Settings
 * rows. Clicking a channel shows or moves a NewsViewPagerFragment, while Favorites and the search
 * field swap in a NewsListFragment. The pager reports page changes over its bus so the selected
 * menu row follows it, and the bottom banner is chosen from the advertising config.
 */
package com.belrarix.newsApp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.ConfigManager.ADS_BANNER_TYPE;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.dao.ChannelDao;
import com.belrarix.newsApp.fragment.NewsListFragment;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.lateralMenu.LateralMenuDetailActivity;
import com.belrarix.newsApp.lateralMenu.LateralMenuItem;
import com.belrarix.newsApp.lateralMenu.LateralMenuItemList;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.login.LoginManager;
import com.belrarix.newsApp.login.LoginRowView;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.service.AppStatusService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;

/**
 * Pantalla principal: menú lateral con las secciones y canales guardados, Favoritos, búsqueda,
 * Ajustes y la fila de login; el contenido muestra los canales en un pager.
 */
public class NewsAppActivity extends LateralMenuDetailActivity implements LoginRowView.OnLoginRowClickedListener {

	/**
	 * Milliseconds to wait before the menu closes after a selection.
	 */
	private static final long CLOSE_MENU_DELAY = 250;
	private static final int REQUEST_LOGIN = 1;
	/**
	 * Marks the Settings row; onLateralMenuItemClicked compares it against mType.
	 */
	private static final int TYPE_SETTINGS = -1;

	/**
	 * Fila del menú que no es un canal: Favoritos (CH_TYPE_FAVORITE) o Ajustes (TYPE_SETTINGS).
	 */
	private static class MenuEntry extends LateralMenuItem {
		private final String mName;
		private final int mType;

		MenuEntry(String name, int type) {
			mName = name;
			mType = type;
		}

		@Override
		public String getName() {
			return mName;
		}
	}

	// Como en las demás actividades, el servicio enlazado mantiene la sincronización automática
	// mientras la pantalla está a la vista
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The search field sits at the top of the menu; the login row at the bottom appears only
		// when a login URL is configured.
		setMenuHeaderView(createSearchField());
		if (ConfigManager.getLoginUrl() != null) {
			setMenuFooterView(new LoginRowView(this, this));
		}
		addMainBanner();

		// On a fresh start the first channel opens; after recreation this step is skipped.
		if (savedInstanceState == null) {
			showFirstChannel();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if needed; the binding lasts from here until the
		// unbind in onStop.
		bindService(new Intent(this, AppStatusService.class), mConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mConnection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// La fila seleccionada del menú sigue a la página del pager
		NewsViewPagerFragment.NEWS_PAGER_BUS.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the register in onResume, so page events reach the menu only while this screen
		// is resumed.
		NewsViewPagerFragment.NEWS_PAGER_BUS.unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Al volver de la página de login se comprueba la sesión
		if (requestCode == REQUEST_LOGIN) {
			// Runs for any result code, so the session is rechecked even when the login page was
			// left without logging in.
			LoginManager.doUpdate();
		}
	}

	@Override
	protected void populateLateralMenu(LateralMenuModel model) {
		// Side-menu drawables go into static fields shared by every list and item; a missing
		// config key gives an empty string.
		LateralMenuItemList.sideMenuGeneralBgDrawable = sideMenuString(ConfigManager.SIDE_MENU_HEADER_BG_IMAGE);
		LateralMenuItemList.sideMenuGeneralDividerDrawable = sideMenuString(ConfigManager.SIDE_MENU_HEADER_DIVIDER_IMAGE);
		LateralMenuItem.sideMenuGeneralBgDrawableOff = sideMenuString(ConfigManager.SIDE_MENU_ITEM_BG_IMG);
		LateralMenuItem.sideMenuGeneralBgDrawableOn = sideMenuString(ConfigManager.SIDE_MENU_ITEM_BG_IMG_HIGHLIGHTED);
		LateralMenuItem.sideMenuGeneralDividerDrawableOff = sideMenuString(ConfigManager.SIDE_MENU_ITEM_DIVIDER_BG_OFF_IMG);
		LateralMenuItem.sideMenuGeneralDividerDrawableOn = sideMenuString(ConfigManager.SIDE_MENU_ITEM_DIVIDER_BG_ON_IMG);
		LateralMenuItem.sideMenuGeneralDividerDrawableOnTop = sideMenuString(ConfigManager.SIDE_MENU_ITEM_DIVIDER_BG_ON_TOP_IMG);

		// Canales activos en el orden guardado, agrupados por su sección (listname)
		ArrayList<LateralMenuItemList> sections = new ArrayList<LateralMenuItemList>();
		for (Channel channel : ChannelDao.newInstance(getContentResolver()).findAllEnabled()) {
			// A new section starts whenever the list name differs from the previous channel's, so
			// channels must arrive grouped; a name that comes back after another section opens a
			// second section with the same header.
			if (sections.isEmpty() || !sections.get(sections.size() - 1).getName().equals(channel.getListName())) {
				sections.add(createSection(channel.getListName()));
			}
			// NewsPagerAdapter lee el id del canal de _position
			channel._position = channel.getId();
			sections.get(sections.size() - 1).add(channel);
		}

		for (LateralMenuItemList section : sections) {
			model.add(section);
		}
		// Favorites and Settings are added after the channel sections, so their positions shift as
		// channels are enabled or disabled.
		model.add(new MenuEntry(getString(R.string.lateral_menu_favorite_item_name), Channel.CH_TYPE_FAVORITE));
		model.add(new MenuEntry(getString(R.string.lateral_menu_settings_item_name), TYPE_SETTINGS));
	}

	private static String sideMenuString(String key) {
		return ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.SIDE_MENU, "", key);
	}

	/**
	 * Header style is applied only when the section's properties hold a style dictionary;
	 * otherwise none of the header setters is called.
	 */
	private static LateralMenuItemList createSection(String name) {
		LateralMenuItemList section = new LateralMenuItemList(name, true);
		NSDictionary properties = ConfigManager.getSectionProperties(name);
		NSObject style = (properties == null) ? null : properties.get(ConfigManager.SECTION_STYLE);
		if (style instanceof NSDictionary) {
			NSDictionary s = (NSDictionary) style;
			section.setHeaderBackgroundDrawable(styleString(s, ConfigManager.SECTION_STYLE_HEADER_BG_IMG));
			section.setHeaderBackgroundColor(styleString(s, ConfigManager.SECTION_STYLE_HEADER_BG_COLOR));
			section.setHeaderLabelColor(styleString(s, ConfigManager.SECTION_STYLE_HEADER_LABEL_COLOR));
			section.setHeaderDividerDrawable(styleString(s, ConfigManager.SECTION_STYLE_HEADER_DIVIDER_IMG));
			section.setHeaderDividerColor(styleString(s, ConfigManager.SECTION_STYLE_HEADER_DIVIDER_COLOR));
		}
		return section;
	}

	private static String styleString(NSDictionary style, String key) {
		NSObject value = style.get(key);
		// A missing key stays null, so the setter receives null rather than text.
		return (value == null) ? null : value.toString();
	}

	private EditText createSearchField() {
		EditText search = new EditText(this);
		search.setHint(R.string.lateral_menu_search_text);
		search.setSingleLine();
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String text = v.getText().toString().trim();
				// A blank query leaves the keyboard action unhandled and opens nothing.
				if (text.isEmpty()) {
					return false;
				}
				// -1 matches no row, so every menu item is deselected while search results show.
				selectMenuItem(-1);
				showList(Channel.CH_TYPE_SEARCH, null, text);
				return true;
			}
		});
		return search;
	}

	// LateralMenuListener

	@Override
	public void onLateralMenuItemClicked(int position, LateralMenuItem item) {
		// Settings opens its own activity and leaves both the selection and the content unchanged.
		if (item instanceof MenuEntry && ((MenuEntry) item).mType == TYPE_SETTINGS) {
			startActivity(new Intent(this, newsAppPreferencesActivity.class));
			return;
		}

		// The selection uses the row's absolute index in the model, the same index the pager is
		// given.
		selectMenuItem(position);
		// A non-channel row such as Favorites opens the favorites list under the row's name.
		if (!(item instanceof Channel)) {
			showList(Channel.CH_TYPE_FAVORITE, item.getName(), null);
		} else if (mContentFragment instanceof NewsViewPagerFragment && mContentFragment.getView() != null) {
			((NewsViewPagerFragment) mContentFragment).selectPageForAbsolutePosition(position);
			toggleWithDelay(CLOSE_MENU_DELAY);
		} else {
			// Without a live pager, for example after Favorites or right after
			// onLateralMenuChanged cleared mContentFragment, a new pager starts at this absolute
			// position.
			putMainFragment(NewsViewPagerFragment.newInstance(position, 0, getLateralMenuModel()), true, CLOSE_MENU_DELAY);
		}
	}

	@Override
	public void onLateralMenuChanged() {
		LateralMenuModel model = getLateralMenuModel();
		model.clear();
		populateLateralMenu(model);
		getLateralMenuFragment().refresh();
		// El pager guarda sus canales al crearse: se crea otro con los nuevos
		mContentFragment = null;
		// With mContentFragment null, the click on the first channel takes the branch that creates
		// a new pager.
		showFirstChannel();
	}

	@Subscribe
	public void onPageSelected(NewsViewPagerFragment.PageEvent event) {
		// The event index is taken directly as a menu row position.
		selectMenuItem(event.getIndex());
	}

	private int getFirstChannelPosition() {
		LateralMenuModel model = getLateralMenuModel();
		// Returns -1 when no channel is enabled, for example when the menu holds only Favorites
		// and Settings.
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i) instanceof Channel) {
				return i;
			}
		}
		return -1;
	}

	private void showFirstChannel() {
		int position = getFirstChannelPosition();
		// With no channel, nothing is opened.
		if (position >= 0) {
			onLateralMenuItemClicked(position, (LateralMenuItem) getLateralMenuModel().get(position));
		}
	}

	private void selectMenuItem(int position) {
		LateralMenuModel model = getLateralMenuModel();
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i) instanceof LateralMenuItem) {
				((LateralMenuItem) model.get(i)).setSelected(i == position);
			}
		}
		// Only the row views are redrawn; the model's contents stay as they are.
		getLateralMenuFragment().refreshRows();
	}

	// Favoritos (CH_TYPE_FAVORITE) o búsqueda (CH_TYPE_SEARCH) en una lista de noticias
	private void showList(int feedType, String name, String search) {
		Bundle args = new Bundle();
		args.putInt(NewsListFragment.initBundle.FEEDTYPE, feedType);
		args.putString(NewsListFragment.initBundle.CHANNELNAME, name);
		args.putString(NewsListFragment.initBundle.SEARCH, search);
		// Favorites passes a name and no search text; search passes text and no name.
		NewsListFragment list = NewsListFragment.newInstance(null);
		list.setArguments(args);
		putMainFragment(list, true, CLOSE_MENU_DELAY);
	}

	// Login

	@Override
	public void onRowClicked(LoginRowView view) {
		Intent intent = new Intent(this, newsAppWebActivity.class);
		intent.putExtra("URL", ConfigManager.getLoginUrl());
		// REQUEST_LOGIN routes the return to onActivityResult, which rechecks the session.
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	// Publicidad

	private void addMainBanner() {
		Map<String, Object> advertising = ConfigManager.getDictionary(ConfigManager.CONFIG_TYPE.ADVERTISING);
		Boolean bannerInMain = (Boolean) advertising.get(ConfigManager.ADS_BANNER_IN_MAIN);
		Integer type = (Integer) advertising.get(ConfigManager.ADS_BANNER_TYPE);
		String id = (String) advertising.get(ConfigManager.ADS_BANNER_IN_MAIN_ID);
		// Sin id propio de la pantalla principal se usa el general
		if (id == null || id.isEmpty()) {
			id = (String) advertising.get(ConfigManager.ADS_BANNER_ID);
		}
		// No banner is added unless banner-in-main is true, some id is non-empty and type is a
		// valid index into ADS_BANNER_TYPE.values(); a missing or negative type also stops here.
		if (bannerInMain == null || !bannerInMain || id == null || id.isEmpty()
				|| type == null || type < 0 || type >= ADS_BANNER_TYPE.values().length) {
			return;
		}

		// type is the enum ordinal, so reordering ADS_BANNER_TYPE changes which config value
		// selects which banner.
		switch (ADS_BANNER_TYPE.values()[type]) {
			case ADMOB:
				addBottomAdmobAds(id, new AdRequest.Builder().build());
				break;
			case DFP: {
				Bundle extras = new Bundle();
				String target = (String) advertising.get(ConfigManager.ADS_BANNER_DFP_TARGET);
				int first = getFirstChannelPosition();
				if (target != null && !target.isEmpty() && first >= 0) {
					// La clave configurada lleva el nombre del canal que se muestra al empezar
					extras.putString(target, ((Channel) getLateralMenuModel().get(first)).getName());
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> extra = (Map<String, Object>) advertising.get(ConfigManager.ADS_BANNER_IN_MAIN_DFP_EXTRA);
				// Configured extras are added after the target key, so one with the same key
				// replaces the channel name; each value is stored as its String.valueOf text.
				if (extra != null) {
					for (Map.Entry<String, Object> entry : extra.entrySet()) {
						extras.putString(entry.getKey(), String.valueOf(entry.getValue()));
					}
				}
				addBottomDFPAds(id, getCustomBannerSize(), new PublisherAdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
				break;
			}
			case HTML: {
				Integer height = (Integer) advertising.get(ConfigManager.ADS_BANNER_HEIGHT);
				// A missing height becomes 0 dp.
				addBottomAdWebView(height == null ? 0 : height, id);
				break;
			}
		}
	}

	// Tamaños que se ofrecen a los anuncios DFP
	public static AdSize[] getCustomBannerSize() {
		// BANNER is 320x50 dp and LARGE_BANNER is 320x100 dp; a DFP request may fill either size.
		return new AdSize[] { AdSize.BANNER, AdSize.LARGE_BANNER };
	}

	// Lo que observa mediaListFragment: las sincronizaciones
	public Observable getObservable() {
		// Returns the shared sync manager from newsApp rather than an object owned by this
		// activity.
		return newsApp.getSyncManager();
	}
}
