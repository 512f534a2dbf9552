/*
 * Shows a swipeable pager of news detail pages, one per item id passed in the launching intent,
 * with a favourite, font size and web menu and an optional banner ad. onCreate reads the ids,
 * start position, channel and section from the intent extras, builds a FragmentStatePagerAdapter
 * that also listens for page changes, and adds an ad view to the main layout according to the
 * advertising config. onAttachFragment and onDetachFragment keep a map from page index to page
 * fragment, so menu actions not handled here go to the fragment on the current page.
 * updateActionbarMenu queries the content provider for the current item's favourite flag and link,
 * and refreshes the menu from them. Leaving with home or back returns FAVORITES_MODIFICATED if the
 * favourite item was used, otherwise RESULT_CANCELED.
 */
package com.belrarix.newsApp.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.ConfigManager.ADS_BANNER_TYPE;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.SplitToolbar;
import com.belrarix.newsApp.activity.ga.GASherlockFragmentActivity;
import com.belrarix.newsApp.advertising.AdWebView;
import com.belrarix.newsApp.fragment.NewsDetailWebFragment;
import com.belrarix.newsApp.fragment.NewsListFragment;
import com.belrarix.newsApp.fragment.newsDetailFragment;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.EnhancedMenuInflater;
import com.belrarix.newsApp.utils.VersionUtils;

import java.util.Map;

public class newsDetailActivity extends GASherlockFragmentActivity
{

	/**
	 * Serves both as the pager's adapter and as its page change listener.
	 */
	NewsPageAdapter mAdapter;
	ViewPager mViewPager;
	private String mChannelProperties;
	/**
	 * Ids of the news items in pager order; a page position is an index into this array.
	 */
	private int[] mItemsId;
	private String mChannelName;
	private String mSectionName;
	private SplitToolbar toolbarMenu;
	/**
	 * Menu edited by updateActionbarMenu: the options menu on tablets, the bottom toolbar's menu
	 * on phones. It stays null until onCreateOptionsMenu runs, and the phone branch uses that null
	 * to inflate only once.
	 */
	private Menu mMenu;

	/**
	 * Si este flag es true, al salir se devuelve el resultado 2 en lugar de
	 * RESULT_CANCELED
	 */
	private boolean favoriteUpdated = false;
	
	private Object _adTop = null;
	/**
	 * Holds the created AdMob or DFP view so onDestroy can destroy it; the HTML ad is not stored
	 * here.
	 */
	private Object _adBottom = null;

	/**
	 * Keys for the intent extras; POSITION is also the key for the saved instance state.
	 */
	public static interface initBundle
	{
		public static final String ITEMS = "itemsID";
		public static final String POSITION = "position";
		public static final String CHANNELPROPERTIES = "channelProperties";
		public static final String CHANNELNAME = "cn";
		public static final String SECTIONNAME = "sectionName";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail_activity);
		
		if (!getResources().getBoolean(R.bool.tabletLayout)) {
			// Set vertical orientation for small screen devices
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		int position = 0;

		// Restore the position when the activity is recreated
		if (savedInstanceState != null)
		{
			// Saved state takes priority, so after a rotation the pager reopens on the page the
			// user swiped to, not the one first opened.
			position = savedInstanceState.getInt(initBundle.POSITION);
		}
		else
		{
			// The launching intent must carry extras; all five keys are read from them.
			position = this.getIntent().getExtras().getInt(initBundle.POSITION);
		}

		mItemsId = this.getIntent().getExtras().getIntArray(initBundle.ITEMS);
		mChannelName = this.getIntent().getExtras().getString(initBundle.CHANNELNAME);
		mChannelProperties = this.getIntent().getExtras().getString(initBundle.CHANNELPROPERTIES);
		mSectionName = this.getIntent().getExtras().getString(initBundle.SECTIONNAME);
		mAdapter = new NewsPageAdapter(getSupportFragmentManager());
		mMenu = null;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// The page is set before the listener is attached, so onPageSelected does not fire for the
		// first page; onCreateOptionsMenu does the first menu update instead.
		mViewPager.setCurrentItem(position);

		mViewPager.setOnPageChangeListener(mAdapter);
		
		toolbarMenu = (SplitToolbar) findViewById(R.id.toolbarmenu);
		
		setupActionBar();
		
		// The bottom toolbar is only shown on phones
		if (getResources().getBoolean(R.bool.isTablet)) {
			toolbarMenu.setVisibility(View.GONE);
		} else {
			toolbarMenu.setVisibility(View.VISIBLE);

			// Apply the configured tabBar color, if any
			String tabBarColor = ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "news_detail_tabBar_color");
			if (!tabBarColor.isEmpty()) {
				toolbarMenu.setBackgroundColor(Color.parseColor(tabBarColor));
			}
		}
		
		if(this.findViewById(R.id.home)!=null){
			Log.e(TAG, "Existe");
		}else {
			Log.e(TAG, "NO Existe");
		}
		
		Map<String, Object> advertising = ConfigManager.getDictionary(ConfigManager.CONFIG_TYPE.ADVERTISING);
		String bannerID = (String)advertising.get("BannerId");
		String detailID = (String)advertising.get("BannerInNewsDetailId");
		Boolean bannerInDetail = (Boolean)advertising.get("BannerInNewsDetail");
		Integer type = (Integer)advertising.get("BannerType");
		String target = (String)advertising.get("BannerDfpTarget");
		Integer height = (Integer)advertising.get("BannerHeight");
		@SuppressWarnings("unchecked")
		Map<String, String> bannerDetailExtra = (Map<String, String>)advertising.get("BannerDfpTargetExtraDetail");
		
		//Si el id del anuncio para la vista de detalle es vacío usa el anuncio general
		String finalID = null;
		// Example: if BannerInNewsDetailId is absent or "", the general BannerId is used.
		if(detailID != null && detailID.length() > 0)
		{
			finalID = detailID;
		}
		else
		{
			finalID = bannerID;
		}
		
		// A banner is added only when enabled for the detail view, the chosen id is non-empty and
		// BannerType is a valid ordinal of ADS_BANNER_TYPE, e.g. 1 selects the second constant.
		if (bannerInDetail != null && bannerInDetail == true &&
			finalID.length() > 0  &&
			type != null && type >= 0 && type < ADS_BANNER_TYPE.values().length)
		{
			LinearLayout layout = (LinearLayout)this.findViewById(R.id.mainLayout);
			
			ConfigManager.ADS_BANNER_TYPE adType = ADS_BANNER_TYPE.values()[type];
			switch (adType)
			{
				case ADMOB:
				{
					// The banner goes at the end of mainLayout and is hidden if it fails to load,
					// so it leaves no empty space.
					final AdView ad = new AdView(this);
					ad.setAdUnitId(finalID);
					ad.setAdSize(AdSize.BANNER);
					layout.addView(ad);
					ad.loadAd(new AdRequest.Builder().build());
					_adBottom = ad;
					
					// Ocultamos adView
		            ad.setAdListener(new AdListener() {

		                @Override
		                public void onAdFailedToLoad(int arg0) {
		                    ad.setVisibility(View.GONE);
		                }
		            });
		            
					break;
				}
				
				case DFP:
				{
					final PublisherAdView dfpAd = new PublisherAdView(this);
					dfpAd.setAdUnitId(finalID);
					
					dfpAd.setAdSizes(NewsAppActivity.getCustomBannerSize());
					
					Bundle extrasBundle = new Bundle ();
					if( target != null && target.length() > 0 )
					{
						// target names the key whose value is the channel name, e.g. target
						// "section" sends section=<channel name>.
						extrasBundle.putString(target, mChannelName);
					}
					
					//Extras personalizados
					if( bannerDetailExtra != null )
					{
						// These extras are added after the target entry, so an extra with the same
						// key replaces the channel value.
						for (Map.Entry<String, String> entry : bannerDetailExtra.entrySet()) 
						{
							extrasBundle.putString(entry.getKey(), entry.getValue());
						}
					}

					layout.addView(dfpAd);
					
					PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle)
						.build();
					dfpAd.loadAd(adRequest);
					_adBottom = dfpAd;
					
					// Ocultamos adView
		            dfpAd.setAdListener(new AdListener() {

		                @Override
		                public void onAdFailedToLoad(int arg0) {
		                    dfpAd.setVisibility(View.GONE);
		                }
		            });
		            
					break;
				}
				
				case HTML:
				{
					// With no configured height, the HTML ad gets 0.
					if(height == null)
						height = 0;
					
					AdWebView htmlAd = new AdWebView( this, height, finalID );
					layout.addView(htmlAd);
					htmlAd.loadAd();
					break;
				}
			}
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current article selection in case we need to recreate the fragment
	    outState.putInt(initBundle.POSITION, mViewPager.getCurrentItem());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each stored ad is checked against its concrete view type before destroy is called on it.
		if ( (_adTop != null || _adBottom != null) )
		{
			if ( _adTop != null)
			{
				if (_adTop instanceof PublisherAdView)
					((PublisherAdView)_adTop).destroy();
				else if (_adTop instanceof AdView)
					((AdView)_adTop).destroy();
			}
			
			if (_adBottom != null)
			{
				if (_adBottom instanceof PublisherAdView)
					((PublisherAdView)_adBottom).destroy();
				else if (_adBottom instanceof AdView)
					((AdView)_adBottom).destroy();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Uses isTablet, a different resource from the tabletLayout flag that onCreate uses to
		// lock the orientation.
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

		if (tabletSize)
		{
			getMenuInflater().inflate(R.menu.news_detail, menu);
			mMenu = menu;
		}
		else
		{
			// The options menu can be created again, and inflating into the toolbar each time
			// would repeat its items.
			if (mMenu == null)
			{
				EnhancedMenuInflater.inflate(getMenuInflater(), toolbarMenu.getMenu(), true);
				
				toolbarMenu.setContentInsetsAbsolute(0, 0);
				// Routes bottom toolbar clicks to onOptionsItemSelected, so phone and tablet share
				// one handler.
				toolbarMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				
				mMenu = toolbarMenu.getMenu();
			}
		}

		// Syncs the favourite and web items with the page shown now.
		updateActionbarMenu(mViewPager.getCurrentItem());
		updateActionBar();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int itemId = item.getItemId();

		switch (itemId)
		{
			case android.R.id.home:

				// app icon in action bar clicked; close the detail
				if (favoriteUpdated)
				{
					setResult(NewsListFragment.FAVORITES_MODIFICATED);
				}
				else
				{
					setResult(RESULT_CANCELED);
				}

				finish();
				break;

			case R.id.menu_inc_font:
			case R.id.menu_dec_font:

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The text size step goes from 0 to 6 and defaults to 3; for example, 3 becomes 2
				// on decrease, and decreasing at 0 or increasing at 6 changes nothing.
				int option = prefs.getInt("textSize2", 3);

				if (itemId == R.id.menu_dec_font)
				{
					if (option > 0)
					{
						option--;
					}
				}
				else
				{
					if (option < 6)
					{
						option++;
					}
				}

				// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its
				// pages.
				mAdapter.notifyDataSetChanged();
				prefs.edit().putInt("textSize2", option).commit();
				break;

			case R.id.menu_favorite:
				// The flag is set before the fall through, so the result on leaving reports the
				// favourite change even though the fragment does the toggling.
				favoriteUpdated = true;
				// Falls through: the page fragment toggles the favourite.
			default:
				// Delegates to the fragment registered for the current page index, and its return
				// value becomes the result.
				result = mChildFragments.get(mViewPager.getCurrentItem()).onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// Back gives the same result as the home button and finishes here, without passing the key
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (favoriteUpdated)
			{
				setResult(NewsListFragment.FAVORITES_MODIFICATED);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Page fragments keyed by their pager position; filled and emptied by the two methods below.
	 */
	SparseArray<NewsDetailWebFragment> mChildFragments = new SparseArray<NewsDetailWebFragment>();

	public void onAttachFragment(int index, NewsDetailWebFragment fragment)
	{
		mChildFragments.put(index, fragment);
	}

	public void onDetachFragment(int index)
	{
		mChildFragments.remove(index);
	}

	/**
	 * Lets a page check whether it is the one currently shown.
	 */
	public boolean isOnTopOfViewPager(int tabIndex)
	{
		return mViewPager.getCurrentItem() == tabIndex;
	}

	private class NewsPageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener
	{

		public NewsPageAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount() // Size for the gallery
		{
			// With no ids the pager has no pages.
			return mItemsId == null ? 0 : mItemsId.length;
		}

		@Override
		public Fragment getItem(int position) // This loads the news Items On
												// Demand
		{
			final Bundle args = new Bundle();
			// Each page gets its item id, its own position and the shared channel and section
			// values.
			args.putInt("id", mItemsId[position]);
			args.putString("channel", mChannelName);
			args.putInt("position", position);
			args.putString("channelProperties", mChannelProperties);
			args.putString("sectionName", mSectionName);

			final Fragment f;
			// Before Honeycomb newsDetailFragment is used, otherwise NewsDetailWebFragment; the
			// child map is typed for the latter.
			if (VersionUtils.isBeforeHoneycomb())
			{
				f = new newsDetailFragment();
			}
			else
			{
				f = new NewsDetailWebFragment();
			}
			
			f.setArguments(args);
			return f;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Each swipe refreshes the menu for the newly selected item.
			updateActionbarMenu(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Marks every page as stale on notifyDataSetChanged, so all of them are recreated, for
			// example after a font size change.
			return PagerAdapter.POSITION_NONE;
		}

	}
	
	private void updateActionbarMenu(int pos)
	{
		Log.d("ta", "Updated Option " + pos);

		boolean isFavorite = false;
		String link = "";
		// Reads only the favourite flag and link of the item shown at pos.
		final Cursor c = this.getContentResolver().query(newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(mItemsId[pos])), new String[] { "favorite", "link" }, null, null,
			null);
		try
		{
			if (c.moveToFirst())
			{
				// The flag is stored as an integer and only 1 means favourite; with no row the
				// item counts as not favourite and the link stays empty.
				isFavorite = (c.getInt(0) == 1 ? true : false);
				link = c.getString(1);
			}
		}
		finally
		{
			c.close();
		}

		// Requires mMenu, set in onCreateOptionsMenu, holding both menu_favorite and menu_web.
		MenuItem item = mMenu.findItem(R.id.menu_favorite);
		
		item.setIcon(isFavorite ? R.drawable.action_bar_menu_favorite : R.drawable.action_bar_menu_nonfavorite);
		item.setTitle(isFavorite ? R.string.action_bar_menu_favorite_text : R.string.action_bar_menu_nonfavorite_text);
		item.setTitleCondensed(isFavorite ? this.getString(R.string.action_bar_menu_favorite_text) : this.getString(R.string.action_bar_menu_nonfavorite_text));
		item.setChecked(isFavorite);

		item = mMenu.findItem(R.id.menu_web);
		// The web item is shown only when the item has a non-empty link.
		if (link.length() > 0)
			item.setVisible(true);
		else
			item.setVisible(false);
	}

}
