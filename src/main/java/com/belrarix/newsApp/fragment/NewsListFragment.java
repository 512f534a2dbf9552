/*
 * Shows the news rows of one channel, a search, or the favorites in a sticky-header list, loaded
 * from the news content provider through a CursorLoader. The list settings come from the
 * arguments, from saved state, or later from refreshData. refreshLoader restarts the loader, and
 * onCreateLoader builds its query from the feed type. onLoadFinished records the row ids, builds
 * the adapter or swaps its cursor, switches to the empty layout when there are no rows, and on
 * tablets shows the selected item in the detail pane. Between onAttach and onDetach the fragment
 * observes the app and the sync manager, and it reloads when a delete happens or when its own
 * channel finishes syncing.
 */
package com.belrarix.newsApp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.SyncManager;
import com.belrarix.newsApp.UIUtils.NewsViewPager;
import com.belrarix.newsApp.activity.MultimediaContentActivity;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.MultimediaBundle;
import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.classes.dao.ChannelDao;
import com.belrarix.newsApp.classes.dao.MultimediaDao;
import com.belrarix.newsApp.classes.dao.NewsItemDao;
import com.belrarix.newsApp.lateralMenu.LateralMenuDetailActivity;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.UpdateToken;
import com.belrarix.newsApp.utils.Utils;
import com.belrarix.newsApp.utils.VersionUtils;

import java.util.Observable;
import java.util.Observer;

import net.hockeyapp.android.metrics.MetricsManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NewsListFragment extends Fragment implements Observer, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

	/**
	 * Keys shared by the arguments bundle, the saved state and the bundle given to refreshData;
	 * NewsPagerAdapter fills them when it creates each page.
	 */
	public interface initBundle {
		/*Configuration parameters for NewsList*/
		public static final String POSITION = "position";

		/**
		 * The value under this key is the channel id. It is used as the loader id and as the
		 * channel argument of the news query.
		 */
		public static final String CHANNEL = "channelId";
		public static final String CHANNELNAME = "channelName";
        public static final String CHANNELPROPERTIES = "channelProperties";
		
		public static final String FEEDTYPE = "feedType";
		public static final String SEARCH = "searchString";

		public static final String SECTIONNAME = "sectionName";
	}

	private StickyListHeadersListView mList;
	private NewsListAdapter mListAdapter;
	private View emptyLayout;		
	/**
	 * Ids of the loaded rows, in cursor order. mPosition indexes this array, and the whole array
	 * goes to the phone detail activity.
	 */
	private int[] mItemsId;
	private String mChannelName;
    private String mChannelProperties;
	/**
	 * Selected row as an item index, with ad rows left out. If it is -1 when a load returns rows,
	 * it is reset to 0.
	 */
	private int mPosition;

	private SwipeRefreshLayout mSwipeRefreshLayout = null;

	/*newsList config parameters*/
	private int mChannel = -1;
	/**
	 * Selects the query in onCreateLoader and the Channel.CHANNEL_TYPE value used in onItemClick.
	 */
	private int mFeedType = -1;
	private String mSearch;
	private String mSectionName;

    private ProgressBar progressBar;

	private static final int ONLY_TITLE_LIST_STYLE = 2;
	private static final int FULL_LIST_STYLE = 1;
	
	public static final int FAVORITES_MODIFICATED = 2;
	
	public NewsPagerAdapter pagerAdapter;

	/**
	 * Set only when the fragment sits inside a NewsViewPager. It is used to check whether this
	 * page is the pager's current primary item.
	 */
	NewsViewPager containerPager;
	
	/**
	 * The pager adapter is kept in a field, not in the arguments bundle, so only instances made
	 * here carry it.
	 */
	public static NewsListFragment newInstance(NewsPagerAdapter pagerAdapter) {
		NewsListFragment f = new NewsListFragment();
		f.pagerAdapter = pagerAdapter;
		return f;
	}

	/**
	 * Assigned in onActivityCreated and null before then; both displayDetail methods check it
	 * before use.
	 */
	LateralMenuDetailActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over the arguments. A missing int key reads as 0 and a missing string
		// reads as null, so an absent channel id becomes 0, not -1.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(initBundle.POSITION);
			mFeedType = savedInstanceState.getInt(initBundle.FEEDTYPE);
			mChannel = savedInstanceState.getInt(initBundle.CHANNEL);
			mChannelProperties = savedInstanceState.getString(initBundle.CHANNELPROPERTIES);
			mChannelName = savedInstanceState.getString(initBundle.CHANNELNAME);
			mSearch = savedInstanceState.getString(initBundle.SEARCH);
			mSectionName = savedInstanceState.getString(initBundle.SECTIONNAME);
		} else {
			if (getArguments() != null){
				mPosition = getArguments().getInt(initBundle.POSITION);
				mFeedType = getArguments().getInt(initBundle.FEEDTYPE);
				mChannel = getArguments().getInt(initBundle.CHANNEL);
				mChannelProperties = getArguments().getString(initBundle.CHANNELPROPERTIES);
				mChannelName = getArguments().getString(initBundle.CHANNELNAME);
				mSearch = getArguments().getString(initBundle.SEARCH);
				mSectionName = getArguments().getString(initBundle.SECTIONNAME);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Writes the same keys that onCreate reads back, so a recreated fragment keeps its
		// channel, search and selection.
		outState.putInt(initBundle.POSITION, mPosition);
		outState.putInt(initBundle.FEEDTYPE, mFeedType);
		outState.putInt(initBundle.CHANNEL, mChannel);
		outState.putString(initBundle.CHANNELNAME, mChannelName);
		outState.putString(initBundle.CHANNELPROPERTIES, mChannelProperties);
		outState.putString(initBundle.SEARCH, mSearch);
		outState.putString(initBundle.SECTIONNAME, mSectionName);
	}	

	/**
	 * Earliest publication time to show, or -1 for no limit. It is recomputed on each resume.
	 */
	long mTimeThreshold = -1;

	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference is stored as a string and parsed with -1 as the default. A positive value
		// is treated as an age in milliseconds: 86400000 gives now minus one day. Zero or negative
		// values are left as they are, and onCreateLoader raises those to 0.
		mTimeThreshold = Utils.parseIntWithDefaultValue( prefs.getString(newsAppPreferencesActivity.PREFS_STORE, "-1"), -1);

		if (mTimeThreshold > 0)
			mTimeThreshold = System.currentTimeMillis() - mTimeThreshold;
		
		// Reloads on every resume so that a changed age limit and read states show up.
		if (isAdded())
			refreshLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result;
		result = inflater.inflate(R.layout.news_fragment_list_layout, null);
		emptyLayout = result.findViewById(R.id.news_fragment_empty_list_included);
		progressBar = (ProgressBar) result.findViewById(R.id.news_fragment_list_layout_progressBar);
		// The progress bar stays visible until the first onLoadFinished hides it.
		progressBar.setVisibility(View.VISIBLE);

		if (container instanceof NewsViewPager)
			containerPager = (NewsViewPager) container;

		mList = (StickyListHeadersListView) result.findViewById(R.id.news_fragment_list);
		mList.setDividerHeight(1);
		mList.setOnItemClickListener(this);
		mList.setBackgroundResource(R.drawable.list_read_holo);

		// Start query
		if ((mChannel != -1) || (mSearch != null)) {
			// A fragment with no channel and no search waits for refreshData before it queries
			// anything.
			refreshLoader();
		}

		// Refresh Trigger
		boolean isNewRefreshStyle = ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, false, "new_refresh_style");

		mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_refresh_layout);

		if (isNewRefreshStyle) {
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					newsApp.getSyncManager().doSync(true);
				}
			});
		} else {
			mSwipeRefreshLayout.setEnabled(false);
		}

		return result;
	}

    /**
     *
     * @param data
     *            Valores de initBundle: FEEDTYPE, CHANNEL, CHANNELNAME, SEARCH
     *            y SECTIONNAME. La posición se reinicia a 0.
     */
	public void refreshData(Bundle data) {
		// Needs onCreateView to have run, because mList is used below. mChannelProperties is not
		// changed here and keeps its earlier value.
		mPosition = 0;

		mFeedType = data.getInt(initBundle.FEEDTYPE);
		mChannel = data.getInt(initBundle.CHANNEL);
		mChannelName = data.getString(initBundle.CHANNELNAME);
		mSearch = data.getString(initBundle.SEARCH);
		mSectionName = data.getString(initBundle.SECTIONNAME);
		refreshLoader();
		mList.setSelectionAfterHeaderView();
	}

	private void refreshLoader() {
		// For searches the title becomes the results string, a dash and the term. The empty branch
		// of onLoadFinished looks for that prefix to show the no-results message.
		if (mSearch != null)
			mChannelName = getString(R.string.results) + " - " + mSearch;

		// When the fragment is detached, only a metrics event is recorded. Otherwise restartLoader
		// on id mChannel drops any earlier loader with that id and runs a new query.
		if ((getActivity() == null) || (!isAdded()))
			MetricsManager.trackEvent("NewsListFragment:refreshLoader not attached exception");
		else
			getLoaderManager().restartLoader(mChannel, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int twentyPercentWidth = (int) (0.2 * metrics.widthPixels);
		int thirtyPercentWidth = (int) (0.3 * metrics.widthPixels);

		CursorLoader cursorLoader = null;

		// A threshold of -1 (no limit) becomes 0, so the pubdate>? condition lets every positive
		// date through.
		long threshold = mTimeThreshold;
		if (threshold < 0)
			threshold = 0;

		switch (mFeedType) {
			case Channel.CH_TYPE_NEWS:
			case Channel.CH_TYPE_MEDIA_LIST:
				// Selects the rows of the channel whose id is the loader id, newer than the
				// threshold. They are ordered by orderNum, then newest first, then by title.
				cursorLoader = new CursorLoader(getActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { "_id", "list_subtitle", "title", "image", "multimedia_content", "read", "channel", "pubdate" }, "channel=? AND pubdate>?", new String[] { String.valueOf(id), String.valueOf(threshold) }, "orderNum asc, pubdate desc, title asc");
				break;
			case Channel.CH_TYPE_SEARCH:
				// Needs mSearch to be non-null. The term loses its accents and is lowercased like the
				// stored search field, then wrapped in % for a substring LIKE match. The GROUP BY in
				// the selection keeps one row per guid.
				cursorLoader = new CursorLoader(getActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { "_id", "description", "title", "image", "multimedia_content", "read", "channel", "pubdate" }, "(search like ?) GROUP BY guid", new String[] { "%" + org.apache.commons.lang3.StringUtils.stripAccents(mSearch).toLowerCase() + "%" }, null);
				break;
			default:
				// Every feed type other than news, media list and search gets the favorites query.
				// The channel and the age threshold are not used here.
				cursorLoader = new CursorLoader(getActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { "_id", "description", "title", "image", "multimedia_content", "read", "channel", "pubdate" }, "favorite=1", null, "orderNum asc, pubdate desc, title asc");
				break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		progressBar.setVisibility(View.GONE);
		// The array is sized from the row count, so the loop below fills it exactly once per row.
		mItemsId = new int[data.getCount()];

		// Grab the items ids
        int i = 0;
        if (data.moveToFirst()) {
            do {
				// Column 0 is "_id" in every projection built by onCreateLoader.
				mItemsId[i++] = data.getInt(PROJECTION_IDX_ID);
            } while(data.moveToNext());

			try {
                // Create the ListView adapter if not exits or swap new cursor to current adapter
                mList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // The id loop left the cursor past the last row, so it goes back to the first row
                // before the channel is read.
                data.moveToFirst();
                final ChannelDao cdao = ChannelDao.newInstance(getActivity().getContentResolver());
                // The adapter is configured from the channel of the first row. It is built only
                // once, and again after an empty load; later loads only swap the cursor.
                Channel channel = cdao.findById(data.getInt(NewsListAdapter.CursorIndex.CHANNEL.getValue()));
                if (mListAdapter == null) {
                    channel.setFeedType(mFeedType);
                    mListAdapter = NewsListAdapter.getInstanceForChannel(
                            getActivity(), channel, data, new String[0], new int[0], 0);
                    mListAdapter.mChannelName = mChannelName;
                    mListAdapter.setmChannelProperties(mChannelProperties);

                    boolean adsEnabled;
                    int numItemsBetweenAds;
                    int rotationAds = 0;
                    // Both branches turn ads off. This keeps the offset math in onItemClick at
                    // zero ads for lists made here.
                    if ((mSearch == null) && (mChannel != -1)) {
                        adsEnabled = false;
                        numItemsBetweenAds = 0;
                        rotationAds = 0;
                        mListAdapter.setAdsParameters(adsEnabled, numItemsBetweenAds, rotationAds);
                    }
                    else {
                        mListAdapter.setAdsParameters(false, 0, 0);
                    }

                    // Search and favorite lists set the adapter's useClientListSettings flag;
                    // other feed types leave it as it is.
                    switch (mFeedType) {
                        case Channel.CH_TYPE_SEARCH:
                        case Channel.CH_TYPE_FAVORITE:
                            mListAdapter.useClientListSettings = true;
                            break;
                        default:
                            break;
                    }
                    mList.setAdapter(mListAdapter);
                }
                else
                    mListAdapter.changeCursor(data);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // An index error while building the adapter restarts the loader, so the query runs
                // again instead of the list staying half set up.
                refreshLoader();
                e.printStackTrace();
            }
            catch (CursorIndexOutOfBoundsException e) {
                refreshLoader();
                e.printStackTrace();
            }
		}
		else {
			mList.setAdapter(NewsListAdapter.getInstanceForChannel(getContext(), null, null, null, null, 0)); // Un adaptador vacio para eliminar las filas de la lista
			// Clearing the adapter means the next load with rows builds a new one, using the
			// channel of its first row.
			mListAdapter = null;
			mList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			TextView title = (TextView) emptyLayout.findViewById(R.id.news_fragment_list_title);
			// Search titles carry the results prefix from refreshLoader, so the empty screen shows
			// the no-results text with the term. Other lists show the channel name.
			if (mChannelName.contains(getString(R.string.results)))
				title.setText(getString(R.string.no_results) + " - " + mSearch);
			else
				title.setText(mChannelName);
		}

		if (mItemsId.length > 0 && mPosition == -1) {
			mPosition = 0;
		}

		// If it is in tablet layout mode, show detail.
		if ((containerPager != null) && (data.getCount() > 0)
                && (((NewsPagerAdapter) containerPager.getAdapter()).getCurrentPrimaryItem() != null)
                && (((NewsPagerAdapter) containerPager.getAdapter()).getCurrentPrimaryItem().equals(this))
                && (((NewsAppActivity) getActivity()).isTabletLayout())) {
            // Runs only when this fragment is the pager's current page, the load has rows, and the
            // activity uses the tablet layout. Posting defers displayDetail until after the
            // current callback has finished.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayDetail();
                }
            });
        }

		// Ends any pull-to-refresh spinner once fresh data has arrived.
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Reopens the item at mPosition in the detail pane, and only in tablet layout.
	 */
	public void displayDetail() {
		if (mActivity != null && mActivity.isTabletLayout()) {
			displayDetail(mPosition);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Se usa el adaptador para borrar el contenido del cursor
		if (mListAdapter != null) {
			// The adapter is detached from the cursor the loader is giving up. A null adapter has
			// nothing to clear.
			mListAdapter.swapCursor(null);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// Taps on ad rows are ignored. For other rows the list index becomes an item index by
		// subtracting the ads before it: tapping list row 5 with one ad above it gives mPosition
		// 4.
		if (!mListAdapter.isAdAtIndex(pos)) {
			mPosition = pos - mListAdapter.calculateOffsetForIndex(pos);
			if (mActivity.isTabletLayout() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				view.setActivated(true);

			// Additional switch if is multimedia list
			switch (Channel.CHANNEL_TYPE.values()[mFeedType]) {
				case MEDIA_LIST:
					// Media lists read the item id and content type with the raw list index, not
					// with mPosition.
					int newsId = mListAdapter.getNewsItemId(pos);
					int type = mListAdapter.getMultimediaType(pos);
					MultimediaBundle mm = new MultimediaBundle(newsId, type);
					MultimediaDao dao = new MultimediaDao(getActivity().getContentResolver());
					mm.addAll(dao.findAllByItemId(newsId));

					switch (type) {
						case NewsItem.CONTENT_TYPE_VIDEO_SINGLE:
						case NewsItem.CONTENT_TYPE_VIDEO_GALLERY:
						case NewsItem.CONTENT_TYPE_MIXED:
							// Video types take the YouTube id of the first video URL. If one is
							// found, the item is marked read and played full screen. Otherwise the
							// case falls through to the general multimedia viewer below.
							String youtubeID = URLUtils.getYoutubeId(mm.getVideoUrls().get(0));
							if (youtubeID != null) {
								NewsItemDao.markItemAsRead(getActivity().getContentResolver(), newsId);
								Intent intent = YoutubeFullscreenActivity.createIntent(getActivity(), youtubeID, 0, true);
								getActivity().startActivity(intent);
								return;
							}
							break;
					}

                    // Any other media type, and videos with no YouTube id, open the multimedia
                    // activity with all media rows of the item.
                    NewsItemDao.markItemAsRead(getActivity().getContentResolver(), newsId);
					MultimediaContentActivity.startActivity(getActivity(), mm);
					return;
			}

			// Default list behaviour
			displayDetail(mPosition);
		}
	}

	/**
	 * pos is an item index. It selects both the adapter row and the entry in mItemsId, and it
	 * becomes the new mPosition.
	 */
	private void displayDetail(int pos) {
		NewsItemDao dao = new NewsItemDao();
		NewsItem item = dao.findByItemId(getActivity().getContentResolver(), mListAdapter.getNewsItemId(pos));
		
		ChannelDao cdao = ChannelDao.newInstance(getActivity().getContentResolver());
		Channel channel = cdao.findById(item._channel);

		mPosition = pos;
		Tracker t = null;
		
		if (null != mActivity) {
            // Sends a screen view named after the item's link whenever a tracker is available.
            t = newsApp.getTracker();
			
			if (null != t) {
				t.setScreenName(item._link);
				t.send(new HitBuilders.ScreenViewBuilder().build());
			}
			if (mActivity.isTabletLayout()) {
				// In tablet layout the row is checked and the detail fragment gets the channel,
				// the position and the item id. The two version branches pass the same arguments.
				mList.setItemChecked(pos, true);

				Bundle args = new Bundle();
				if (VersionUtils.isBeforeHoneycomb()) {
					Fragment fg = mActivity.getDetailFragment();
					args.putString("channel", channel.getName());
                    args.putString("channelProperties", channel.getChannelProperties());
					args.putString("sectionName", channel.getListName());
					args.putInt("position", pos);
					// The id comes from mItemsId at the new position. It is -1 when the adapter
					// has no rows.
					if (mListAdapter != null && mListAdapter.getCount() > 0)
						args.putInt("id", mItemsId[mPosition]);
					else
						args.putInt("id", -1);
					((NewsDetailWebFragment) fg).refreshData(args);
				} else {
					Fragment fg = mActivity.getDetailFragment();
					args.putString("channel", channel.getName());
                    args.putString("channelProperties", channel.getChannelProperties());
					args.putString("sectionName", channel.getListName());
					args.putInt("position", pos);
					if (mListAdapter != null && mListAdapter.getCount() > 0)
						args.putInt("id", mItemsId[mPosition]);
					else
						args.putInt("id", -1);
					((NewsDetailWebFragment) fg).refreshData(args);
				}
				// The options menu is rebuilt so that it reflects the item now shown in the pane.
				getActivity().supportInvalidateOptionsMenu();
			} else {
				// On phones the detail activity gets every id in the list and the tapped position,
				// so it can page through the same list.
				Intent intent = new Intent(getActivity().getApplicationContext(), newsDetailActivity.class);
				intent.putExtra("itemsID", mItemsId); 							//IDs de las noticias de la lista
				intent.putExtra("position", pos); 							//Posición del ListView que tiene seleccionado.
				intent.putExtra("cn", channel.getName()); 			//Nombre del canal
                intent.putExtra("channelProperties", channel.getChannelProperties());
				intent.putExtra("sectionName", channel.getListName()); 		//Nombre de la sección
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Single choice mode lets setItemChecked in displayDetail highlight one row at a time.
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both registrations are undone in onDetach, so update only runs while the fragment is
		// attached.
		newsApp.getInstance().addObserver(this);
		newsApp.getSyncManager().addObserver(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mActivity = (LateralMenuDetailActivity) getActivity();

		// In tablet layout, a NewsDetailWebFragment is installed when the activity has no detail
		// fragment. displayDetail later casts to that type.
		if (mActivity.isTabletLayout() && mActivity.getDetailFragment() == null) {
			Fragment fg = mActivity.getDetailFragment();
			if ((fg instanceof NewsDetailWebFragment) == false)
				mActivity.putDetailFragment(new NewsDetailWebFragment());
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		newsApp.getSyncManager().deleteObserver(this);		
		newsApp.getInstance().removeObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {

		// A DELETE token reloads the list. A channel sync success reloads only if it is this
		// fragment's channel. That reload is posted to the list's view, and it checks isAdded
		// again because the fragment may detach before the post runs.
		if(data instanceof UpdateToken ){

			UpdateToken token=(UpdateToken)data;
			switch(token.mType){
				case DELETE:
					refreshLoader();
					break;
				default:
					break;
			}
		}else if(data instanceof SyncManager.SyncResponse){
			SyncManager.SyncResponse res = (SyncManager.SyncResponse) data;
			switch(res.message){
				case SYNC_CHANNEL_SUCCESS:
					if(res.channelId == mChannel && mList != null){
						mList.post(new Runnable() {
							@Override
							public void run() {
								if (isAdded())
									refreshLoader();
							}
						});
					}
					break;
				default:
					break;
			}
		}
	}

    /*
		NewsListLoader projection
    */
    private static final int PROJECTION_IDX_ID = 0;
}
