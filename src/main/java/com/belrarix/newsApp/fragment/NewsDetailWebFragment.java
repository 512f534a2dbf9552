/*
 * Shows one stored news item in a WebView and connects the page's JavaScript to native actions.
 * onCreate takes the item id, channel and section from saved state or arguments, and onCreateView
 * sets up the WebView, attaches the JS bridge and starts a cursor loader keyed by the item id.
 * When that loader returns exactly one row, onLoadFinished builds mCurrentItem and its multimedia
 * bundle, marks the item read and sends analytics if the page is visible. It then either loads the
 * external article URL or renders a mustache template into the WebView, and starts a second loader
 * for the item's categories. Menu actions and bridge callbacks read the adapter's cursor and
 * mCurrentItem, and the chrome client feeds image picks and camera shots back to the page through
 * onActivityResult.
 */
package com.belrarix.newsApp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.MAS.RSSMASHelper;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.MultimediaContentActivity;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.WebViewActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.newsAppWebActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.belrarix.newsApp.classes.Category;
import com.belrarix.newsApp.classes.MultimediaBundle;
import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.classes.dao.MultimediaDao;
import com.belrarix.newsApp.classes.dao.NewsItemDao;
import com.belrarix.newsApp.domain.compiler.HtmlCompiler;
import com.belrarix.newsApp.domain.compiler.HtmlCompilerFactory;
import com.belrarix.newsApp.domain.compiler.TemplateNotFoundException;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.HtmlUtils;
import com.belrarix.newsApp.utils.NetworkUtils;
import com.belrarix.newsApp.utils.ResourcesUtils;
import com.belrarix.newsApp.utils.StringUtils;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;
import com.belrarix.newsApp.webview.bridge.NewsDetailJSInterface;
import com.belrarix.newsApp.webview.protocols.PMRSSProtocol;
import com.belrarix.webhybridlib.PMWebViewClient;
import com.belrarix.webhybridlib.webbridge.BaseWrapperBridge;
import com.protecmobile.mas.android.library.v3.MASClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the loader callback for its own item query and as the provider that
 * NewsDetailJSInterface calls when the page asks for media, YouTube playback or sharing.
 */
public class NewsDetailWebFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, NewsDetailJSInterface.NewsDetailWebProvider {

    /**
     * Used as the log tag only when the camera image file cannot be created; other logs use
     * literal tags.
     */
    private static final String TAG = NewsDetailWebFragment.class.getSimpleName();

    /**
     * Request code for the pre-Lollipop upload path. It has the same value, 1, as
     * INPUT_FILE_REQUEST_CODE, so onActivityResult picks the path by SDK level rather than by
     * code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * Callback from the older openFileChooser entry points. It is held until onActivityResult
     * answers it and is then set back to null.
     */
    private ValueCallback<Uri> mUploadMessage;


    /**
     * Bundle keys shared by the fragment arguments, onSaveInstanceState, onCreate and refreshData,
     * so all four read and write the same five values.
     */
    public interface initBundle {
        String ITEMID= "id";
        String CHANNELNAME = "channel";
        String CHANNELPROPERTIES = "channelProperties";
        String POSITION = "position";
        String SECTIONNAME = "sectionName";
    }

    /**
     * Column positions in the order of the projection in onCreateLoader. Reordering that
     * projection means changing these values, and also the literal indices 1, 2, 3, 4 and 7 that
     * sendMail, share and goToWeb read from the adapter cursor.
     */
    interface dataCursorIndex{
        int id = 0;
        int title = 1;
        int creator = 2;
        int pubdate = 3;
        int xml = 4;
        int image = 5;
        int favorite = 6;
        int link = 7;
        int mediaContent = 8;
        int read = 9;
        int guid = 10;
        int channelLink = 11;
    }

    @InjectView(R.id.cargandoPB)
    View mProgressBar;
    @InjectView(R.id.webViewDetail)
    WebView webViewDetail;

    /**
     * Serves both as the row id and as the loader id. A value of -1 means no item: onCreateLoader
     * hides the progress bar and clears the adapter, and onCreateOptionsMenu skips inflating the
     * menu.
     */
    private int mItemId;
    private String mChannelName;
    private String mSectionName;
    private String mChannelProperties;
    /**
     * Position reported to newsDetailActivity when detaching. It defaults to -1 when the key is
     * missing in onCreate, and to 0 when it is missing in refreshData.
     */
    private int mPosition;
    /**
     * Holds the cursor of the current item. It is created once by refreshLoader, so null means the
     * loader has not been started yet; the menu actions read columns straight from its cursor.
     */
    private SimpleCursorAdapter mAdapter;
    private Menu mMenu;
    /**
     * Last toggle posted by showLoadingProgressBar, kept so onLoadFinished and onDestroyView can
     * remove it before it runs.
     */
    private Runnable mLoadingRunnable;
    private MultimediaBundle multimediaBundle;
    /**
     * Actions chosen by addMultimedia and run by onPrimaryMultimediaClick and
     * onSecondaryMultimediaClick. While one is null, the matching click does nothing.
     */
    private OnLaunchMediaInterface mainMediaLaunchInterface;
    private OnLaunchMediaInterface secondaryMediaLaunchInterface;
    private HtmlCompiler htmlCompiler;
    private ArrayList<Category> mCategoryArray;
    /**
     * Null until the first single-row load completes. Analytics and read tracking check it before
     * use.
     */
    private NewsItem mCurrentItem;
    private String mChannelHost;
    BaseWrapperBridge baseWrapperBridge;

    /**
     * Pending callback of the Lollipop+ file chooser. Only one is kept; onShowFileChooser answers
     * an older one with null before replacing it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Camera target path, prefixed with "file:". onActivityResult returns it when a successful
     * result carries no intent.
     */
    private String mCameraPhotoPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a recreated fragment keeps any item set later
        // through refreshData instead of the original argument values.
        if (savedInstanceState != null) {
            mChannelName = savedInstanceState.getString(initBundle.CHANNELNAME);
            mChannelProperties = savedInstanceState.getString(initBundle.CHANNELPROPERTIES);
            mItemId = savedInstanceState.getInt(initBundle.ITEMID);
            mPosition = savedInstanceState.getInt(initBundle.POSITION, -1);
            mSectionName = savedInstanceState.getString(initBundle.SECTIONNAME);
        } else if (getArguments() != null) {
            mChannelName = getArguments().getString(initBundle.CHANNELNAME);
            mChannelProperties = getArguments().getString(initBundle.CHANNELPROPERTIES);
            mItemId = getArguments().getInt(initBundle.ITEMID);
            mPosition = getArguments().getInt(initBundle.POSITION, -1);
            mSectionName = getArguments().getString(initBundle.SECTIONNAME);
        }
        // Compiler used by createHtmlFramework to render the detail template.
        htmlCompiler = HtmlCompilerFactory.make();
        // This may be undone by onActivityCreated, which sets the flag again depending on the host
        // activity.
        setHasOptionsMenu(true);

        // Sends start-of-reading and screen-view hits only for the visible page, and only once an
        // item is known.
        if (getUserVisibleHint() && mCurrentItem != null) {
            RSSMASHelper.startReadArticle(mCurrentItem, mSectionName, mChannelName);
            Tracker t = newsApp.getTracker();
            if (t != null) {
                t.setScreenName(mCurrentItem._link);
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        // Checking for an existing favorite entry stops the menu from being inflated twice when
        // that item is already present. The item's icon and state are then set from the database.
        if (mItemId != -1 && mMenu.findItem(R.id.menu_favorite) == null) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.news_detail, menu);
            updateFavoriteItem();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        boolean hasOptionMenu = false;

        // Only a NewsAppActivity in tablet layout keeps the options menu; any other host gets
        // false, which overrides the true set in onCreate.
        if (getActivity() instanceof NewsAppActivity)
            hasOptionMenu = ((NewsAppActivity)getActivity()).isTabletLayout();

        setHasOptionsMenu(hasOptionMenu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with the detail activity under the position from the arguments, so the
        // arguments must be set when this fragment is hosted there.
        if(activity instanceof newsDetailActivity)
        {
            ((newsDetailActivity)activity).onAttachFragment(getArguments().getInt(initBundle.POSITION),this);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters using mPosition, which refreshData may have changed since attach.
        if (getActivity() instanceof newsDetailActivity)
            ((newsDetailActivity)getActivity()).onDetachFragment(mPosition);

        super.onDetach();
    }

    /**
     * Queries only the favorite column of the item's URI. The result is true only when a row
     * exists and its value is exactly 1, so no row gives false; the cursor is closed on every path
     * through the finally block.
     */
    public static boolean isFavorite(ContentResolver cr, int itemId) {

        Cursor c = cr.query(newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(itemId)),
                new String[] { "favorite" },
                null, null, null);
        try {
            return (c.moveToFirst() && c.getInt(0) == 1);
        }
        finally {
            c.close();
        }
    }

    /**
     * Posts the visibility change to the progress bar's queue instead of setting it directly, and
     * stores the runnable so it can be cancelled. Nothing is posted while the fragment has no
     * activity.
     */
    private void showLoadingProgressBar(final boolean loading) {

        if (getActivity() != null) {
            mLoadingRunnable = new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                }
            };
            mProgressBar.post(mLoadingRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.news_detail_fragment_webview, container, false);
        // Binds mProgressBar and webViewDetail from the inflated view. Both are used right after,
        // so this must come before configureWebView.
        ButterKnife.inject(this,view);
        mProgressBar.setVisibility(View.VISIBLE);
        configureWebView(getActivity(),webViewDetail);

        // Links the WebView's JavaScript to a NewsDetailJSInterface that calls back into this
        // fragment. The bridge is released in onDestroyView.
        baseWrapperBridge = new BaseWrapperBridge(webViewDetail, new NewsDetailJSInterface(this));

        // Starts the item query; its result arrives in onLoadFinished.
        refreshLoader();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bridge before the injected views are reset.
        baseWrapperBridge.onDestroy();

        // Cancels a pending toggle from showLoadingProgressBar before the views are torn down.
        if (mLoadingRunnable != null)
            getView().removeCallbacks(mLoadingRunnable);

        // Ends the reading session for the page that was visible while its view goes away.
        if (getUserVisibleHint() && mCurrentItem != null) {
            RSSMASHelper.sendReadArticle(mCurrentItem._guid);
        }

        ButterKnife.reset(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the same five keys that onCreate reads back.
        outState.putInt(initBundle.ITEMID, mItemId);
        outState.putString(initBundle.CHANNELNAME, mChannelName);
        outState.putString(initBundle.CHANNELPROPERTIES, mChannelProperties);
        outState.putInt(initBundle.POSITION, mPosition);
        outState.putString(initBundle.SECTIONNAME, mSectionName);
    }

    /**
     * Points the fragment at another item without recreating it. Missing keys fall back to the
     * Bundle defaults, for example position 0, and the loader is then rerun for the new id.
     */
    public void refreshData(Bundle bundle) {

        mChannelName = bundle.getString(initBundle.CHANNELNAME);
        mChannelProperties = bundle.getString(initBundle.CHANNELPROPERTIES);
        mItemId = bundle.getInt(initBundle.ITEMID);
        mPosition = bundle.getInt(initBundle.POSITION);
        mSectionName = bundle.getString(initBundle.SECTIONNAME);

        refreshLoader();
    }

    /**
     * The first call creates the adapter and initLoader. Later calls use restartLoader so the
     * query runs again with the current mItemId. The loader id is the item id, while the category
     * loader in onLoadFinished uses id 0 in the same LoaderManager.
     */
    private void refreshLoader() {
        if (mAdapter == null) {
            // Maps title, pubdate, image and xml onto the views of news_detail_layout. The menu
            // actions mainly use the adapter as a holder for the loaded cursor.
            mAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.news_detail_layout,
                    null,
                    new String[]{
                            "title",
                            "pubdate",
                            "image",
                            "xml"},
                    new int[]{
                            R.id.title,
                            R.id.pubDate,
                            R.id.newsImage,
                            R.id.DescriptionRelativeLayout
                    }, 0);

            getLoaderManager().initLoader(mItemId, null, this);
        }
        else{
            getLoaderManager().restartLoader(mItemId, null, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share, mail, web and favorite are handled here and return true. Any other id returns
        // false so the host or other fragments can handle it.
        int id = item.getItemId();


        switch (id) {
            case R.id.menu_share:
                share();
                return true;
            case R.id.menu_mail:
                sendMail();
                return true;
            case R.id.menu_web:
                goToWeb();
                return true;
            case R.id.menu_favorite:
                // Actualizar el item en la base de datos.
                ContentValues cv = new ContentValues();

                // The checked state mirrors the stored value set by updateFavoriteItem, so the
                // inverse is written: checked, meaning 1 in the database, stores 0.
                cv.put("favorite", item.isChecked() ? 0 : 1);

                getActivity().getContentResolver().update(
                        newsAppDBClasses.NewsItemDB.CONTENT_URI,
                        cv, "_id=?",
                        new String[] {
                                String.valueOf(mItemId)
                        });

                // Reads the database again so the icon reflects the stored value rather than an
                // assumed toggle.
                updateFavoriteItem(item);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Uses the menu saved in onCreateOptionsMenu, so it only works after that menu was inflated
     * with the favorite entry.
     */
    public void updateFavoriteItem(){
        updateFavoriteItem(mMenu.findItem(R.id.menu_favorite));
    }

    /**
     * One database read sets the icon, title, condensed title and checked state together, so they
     * always agree.
     */
    public void updateFavoriteItem(MenuItem fav){

        boolean favorite = isFavorite(getActivity().getContentResolver(), mItemId);

        fav.setIcon( (favorite==true) ? R.drawable.action_bar_menu_favorite : R.drawable.action_bar_menu_nonfavorite);
        fav.setTitle((favorite==true) ? R.string.action_bar_menu_favorite_text : R.string.action_bar_menu_nonfavorite_text);
        fav.setTitleCondensed((favorite==true) ?  getString(R.string.action_bar_menu_favorite_text) : getString(R.string.action_bar_menu_nonfavorite_text));
        fav.setChecked(favorite);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if(id == -1){
            mProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.swapCursor(null);
        }
        else{
            showLoadingProgressBar(true);
        }

        // This projection's order defines dataCursorIndex.
        return new CursorLoader(getActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI,
                new String[] {
                        "_id",
                        "title",
                        "creator",
                        "pubdate",
                        "xml",
                        "image",
                        "favorite",
                        "link",
                        "multimedia_content",
                        "read",
                        "guid",
                        "channel_link"
                },
                "_id=?",
                new String[]{String.valueOf(id)}, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (mCurrentItem != null) {
                RSSMASHelper.startReadArticle(mCurrentItem, mSectionName, mChannelName);
                Tracker t = newsApp.getTracker();
                if (t != null) {
                    t.setScreenName(mCurrentItem._link);
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                }
            }

            // Sin actividad aún (el ViewPager marca la página antes de añadirla) la marca al cargar
            if (getActivity() != null && (mCurrentItem == null || !mCurrentItem._read)) {
                // Marcar el item como leido
                int result = NewsItemDao.markItemAsRead(getActivity().getContentResolver(), mItemId);
                // markItemAsRead returns an updated-row count, so the local flag is set only when
                // at least one row changed.
                if (result > 0 && mCurrentItem != null)
                    mCurrentItem._read = true;
            }
        }
        else if (mCurrentItem != null) {
            RSSMASHelper.sendReadArticle(mCurrentItem._guid);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(data.getCount() == 1){
            // Leaves the cursor on its single row so that later menu actions can read columns
            // without moving it.
            if (data.moveToPosition(0)) {
                mAdapter.swapCursor(data);
            } else {
                throw new IllegalStateException("couldn't move cursor to position 0");
            }

            mCurrentItem = new NewsItem();
            mCurrentItem._id = data.getInt(dataCursorIndex.id);
            mCurrentItem._title = data.getString(dataCursorIndex.title);
            mCurrentItem._link = data.getString(dataCursorIndex.link);
            mCurrentItem._pubdate = data.getLong(dataCursorIndex.pubdate);
            mCurrentItem._XML = data.getString(dataCursorIndex.xml);
            // Removes these link targets so that clicks are not treated as new-window requests and
            // instead go through NewsWebClient.
            String toRemoveBlank = "target=\"_blank\"";
            String toRemoveNew = "target=\"_new\"";
            mCurrentItem._XML = mCurrentItem._XML.replace(toRemoveBlank, "");
            mCurrentItem._XML = mCurrentItem._XML.replace(toRemoveNew, "");
            Log.d("XML", mCurrentItem._XML);
            // The multimedia type read here steers addMultimedia; values below 1 mean the item has
            // no media.
            mCurrentItem._multimediaContent = data.getInt(dataCursorIndex.mediaContent);
            mCurrentItem._image = data.getString(dataCursorIndex.image);
            mCurrentItem._creator = data.getString(dataCursorIndex.creator);
            mCurrentItem._read = data.getInt(dataCursorIndex.read) == 1;
            mCurrentItem._guid = data.getString(dataCursorIndex.guid);
            mCurrentItem._channelLink = data.getString(dataCursorIndex.channelLink);

            // Gathers every media row stored for this item id into the bundle that the launch
            // actions open.
            multimediaBundle = new MultimediaBundle(data.getInt(dataCursorIndex.id),
                    mCurrentItem._multimediaContent);
            MultimediaDao multimediaDao = new MultimediaDao(getActivity().getContentResolver());
            multimediaBundle.addAll(multimediaDao.findAllByItemId(data.getInt(dataCursorIndex.id)));

            // Marks the item read only while it is visible. This also covers the case where
            // setUserVisibleHint ran before any data was loaded.
            if (getUserVisibleHint()) {
                RSSMASHelper.startReadArticle(mCurrentItem, mSectionName, mChannelName);
                if (!mCurrentItem._read)
                    mCurrentItem._read = NewsItemDao.markItemAsRead(getActivity().getContentResolver(), mItemId) > 0;
            }

            boolean showExternalDetail = false;

            // A missing or unreadable property leaves showExternalDetail false, so the local
            // template is used.
            try {
                showExternalDetail = ConfigManager.getPropertyBooleanFromChannelShowExternalDetail(
                        mChannelProperties, "show_external_detail");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The article URL is loaded directly only when the flag is on, the channel link has a
            // host different from the item's host, and a network is available. For example,
            // channel host a.com and item host b.com while online load the URL; the same host, or
            // being offline, renders the template. A null item host with a non-null channel host
            // counts as different.
            Uri channelUri = Uri.parse(mCurrentItem._channelLink);
            String channelHost = channelUri.getHost();
            Uri itemUri = Uri.parse(mCurrentItem._link);
            String itemHost = itemUri.getHost();

            if (showExternalDetail && channelHost != null && !channelHost.equals(itemHost) && NetworkUtils.haveNetworkConnection(getContext())) {
                webViewDetail.loadUrl(mCurrentItem._link);
            }
            else {
                createHtmlFramework();
            }

            // Drops the pending toggle so a late post cannot show the bar again after it is
            // hidden.
            mProgressBar.removeCallbacks(mLoadingRunnable);
            mProgressBar.setVisibility(View.GONE);

            // Second loader that reads this item's category rows and sends them as metadata once
            // they arrive.
            LoaderManager.LoaderCallbacks<Cursor> categoryLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return new CursorLoader(getActivity(), newsAppDBClasses.CategoryItemsDB.CONTENT_URI,
                            null,
                            "item_id=?",
                            new String[] { String.valueOf(mCurrentItem._id) },
                            null);
                }
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    if (data != null) {
                        // A fresh list is built on each load, reading fields by position: group
                        // from column 4, keyword from column 5, and _id ends up with column 0's
                        // value.
                        mCategoryArray = new ArrayList<Category>();
                        if (data.moveToFirst()) {
                            do {
                                Category ci = new Category();
                                ci._id = data.getInt(1);
                                ci._group = data.getString(4);
                                ci._keyword = data.getString(5);
                                ci._id = data.getInt(0);

                                mCategoryArray.add(ci);
                            } while (data.moveToNext());
                        }

                        // Metadata is sent only for the visible page.
                        if (getUserVisibleHint())
                            RSSMASHelper.sendMetaData(mCurrentItem, mSectionName, mCategoryArray);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }
            };

            // Restarting with id 0 makes the category query run again after every successful item
            // load.
            getLoaderManager().restartLoader(0,null,categoryLoaderCallback);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void startActivity(Intent intent) {
        // Before a send or chooser intent leaves the app, MASClient is told to ignore the next
        // session expiry. sendMail and share both pass through here.
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            MASClient.MAS().setIgnoreNextSessionExpiry(true);
        }

       super.startActivity(intent);
    }

    /**
     * Reads title (1), pubdate (3), description (4), author (2) and link (7) from the adapter
     * cursor. A pubdate of 0 gives an empty date, and nothing happens until a cursor is loaded.
     */
    private void sendMail() {

        if (mAdapter.getCursor() != null) {
            String title = mAdapter.getCursor().getString(1);
            long pubDateLong = mAdapter.getCursor().getLong(3);

            SimpleDateFormat dateFormat = new SimpleDateFormat(ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "Date Output Format"), Locale.getDefault());

            String pubDate = "";
            if (pubDateLong != 0) {
                pubDate = dateFormat.format(new Date(pubDateLong));
            }

            String desc = mAdapter.getCursor().getString(4);
            String author = mAdapter.getCursor().getString(2);
            String link = mAdapter.getCursor().getString(7);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_prefix) + " " + title);
            // The body is the author (or nothing), a line break, the description without img tags
            // and a link paragraph, converted from HTML into styled text.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(
                    new StringBuilder()
                            .append(new StringBuilder().append(author == null ? "" : author).append("<br>").toString())
                            .append(HtmlUtils.removeImgTags(desc))
                            .append("<p><a href='" + link + "'>" + getString(R.string.mail_news_link) + "</a></p>")
                            .toString()));

            Tracker t = newsApp.getTracker();
            if (t != null) {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("EventContent")
                        .setAction("share")
                        .setLabel(link).build());
            }

            // When no app accepts the send intent, the user sees a toast instead of a crash.
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("newsApp_Detail", "Error al enviar email: " + e.getMessage());
                Toast.makeText(getActivity(), "No se ha encontrado un cliente de correo", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void share() {
        // A non-null adapter cursor is only set in onLoadFinished right before mCurrentItem, so
        // passing this check also means mCurrentItem is set.
        if (mAdapter == null || mAdapter.getCursor() == null)
            return;
        // create the send intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mAdapter.getCursor().getString(1));
        shareIntent.putExtra(Intent.EXTRA_TEXT, mAdapter.getCursor().getString(7));
        shareIntent.setType("text/plain");
        // The chooser below also goes through the startActivity override, which sets the same flag
        // again.
        MASClient.MAS().setIgnoreNextSessionExpiry(true);

        RSSMASHelper.sendShare(mCurrentItem, mSectionName);

        Tracker t = newsApp.getTracker();
        if (t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("EventContent")
                    .setAction("share")
                    .setLabel(mCurrentItem._link).build());
        }

        // display share dialog
        startActivity(Intent.createChooser(shareIntent, getString(R.string.action_bar_menu_share_text)));
    }

    /**
     * Sends the item link (column 7) to analytics and opens it in newsAppWebActivity under the
     * "URL" extra.
     */
    private void goToWeb() {
        if (mAdapter != null && mAdapter.getCursor() != null) {
            String link = mAdapter.getCursor().getString(7);

            RSSMASHelper.sendReadURL(mCurrentItem, mSectionName, link);

            Tracker t = newsApp.getTracker();
            if (t != null) {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("EventContent")
                        .setAction("OpenWebLink")
                        .setLabel(link).build());
            }

            Intent newsActivity = new Intent(getActivity(), newsAppWebActivity.class);
            newsActivity.putExtra("URL", link);
            startActivity(newsActivity);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(Context context, WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        makeMediumDefaultZoom(webSettings);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setSupportMultipleWindows(true);
        restrictFileUrlAccessWhereSupported(webSettings);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        setDatabasePath(context, webSettings);
        webSettings.setAppCachePath(context.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSaveFormData(false);
        makeTextZoom(webSettings, 100);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFocusable(true);
        webView.setWebChromeClient(new CustomizedChromeClient());

        NewsWebClient webViewClient = new NewsWebClient();

        webViewClient.addProtocol(new PMRSSProtocol());
        webView.setWebViewClient(webViewClient);
    }

    /**
     * The database path is set only before KitKat.
     */
    private void setDatabasePath(Context context, WebSettings webSettings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath(context.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        }
    }

    /**
     * The default zoom density is set only before KitKat.
     */
    private void makeMediumDefaultZoom(WebSettings webSettings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void makeTextZoom(WebSettings webSettings, int textZoom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(textZoom);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void restrictFileUrlAccessWhereSupported(WebSettings webSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void allowUniversalAccessWhereSupported(WebSettings webSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
    }

    /**
     * Handles upload requests from the page. The three openFileChooser overloads serve older
     * WebViews and all end in the two-argument version; onShowFileChooser serves Lollipop and
     * later.
     */
    private class CustomizedChromeClient extends WebChromeClient {

        /**
         * createTempFile adds its own unique digits between the timestamped prefix and ".jpg" in
         * the public Pictures directory. Any IOException is passed to the caller.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            return imageFile;
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Stores the callback, then prepares a camera target named IMG_<millis>.jpg in
            // Pictures/<app name>, creating that folder if it is missing. The target URI is kept
            // in mCapturedImageURI because a camera result may come back without an intent.
            mUploadMessage = uploadMsg;

            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , getString(R.string.app_name));

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");

            Log.d("File", "File: " + file);

            mCapturedImageURI = Uri.fromFile(file); // save to the private variable

            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);

            i.setType("image/*");

            Intent chooserIntent = Intent.createChooser(i, getString(R.string.lateral_menu_search_text));

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        //Android 5.0++
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null before it is replaced, so the earlier
            // request gets a reply.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only if some app can handle capture. If the file cannot be
            // created, the capture intent is dropped and only content picking remains.
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.lateral_menu_search_text));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Returning true tells the WebView that this client will call filePathCallback, which
            // onActivityResult does.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }
    }


    /**
     * Camera target for the pre-Lollipop path, used when the result intent is null.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Same value as FILE_CHOOSER_RESULT_CODE; onActivityResult chooses the path by SDK level.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Lollipop and later answer mFilePathCallback with an array: a result without an intent
        // means a camera shot at mCameraPhotoPath, otherwise the returned data string. Cancel or a
        // missing value gives null. The callback is cleared afterwards so the next chooser starts
        // fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            // On KitKat and earlier, the single-URI callback gets the intent's data, or the
            // captured URI when the intent is null; a non-OK result gives null.
            if (requestCode == FILE_CHOOSER_RESULT_CODE && mUploadMessage != null) {

                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // retrieve from the private variable if the intent is null
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void createHtmlFramework() {

        String fileName = getActivity().getFilesDir() + "/webapp/templates/news_detail.mustache";

        Map<String, Object> newsDetailMap = new HashMap<String, Object>();
        SimpleDateFormat dateFormat = new SimpleDateFormat(ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "Date Output Format"), Locale.getDefault());
        String pubDate;
        if (mCurrentItem._pubdate == 0)
            pubDate = "";
        else
            pubDate = dateFormat.format(new Date(mCurrentItem._pubdate));

        // The "textSize2" preference defaults to 3 and is passed to the template as a string.
        int defaultFontSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("textSize2", 3);
        pubDate = StringUtils.capitalizeFirstLetter(pubDate);
        newsDetailMap.put("title", mCurrentItem._title);
        newsDetailMap.put("isAndroid", true);
        newsDetailMap.put("pubDate", pubDate);
        newsDetailMap.put("content", buildNewsContent(mCurrentItem._XML));
        newsDetailMap.put("channelName", mChannelName);
        newsDetailMap.put("accImg", getString(R.string.ac_detail_image));
        newsDetailMap.put("channelClassName", StringUtils.transliterate(mChannelName));
        newsDetailMap.put("defaultFontSize", String.valueOf(defaultFontSize));

        // An empty image URL adds no imgUrl key. Otherwise a cached copy, stored under images/ as
        // the decimal hashCode of the URL, is served through a PMRSSProtocol URI; without that
        // copy the remote URL is used.
        if (!mCurrentItem._image.isEmpty()) {
            if (!mCurrentItem._image.isEmpty()) {
                File imageFile = new File(Utils.getExternalAppPath() + "images/" + mCurrentItem._image.hashCode());
                if (imageFile.exists()) {
                    newsDetailMap.put("imgUrl", PMRSSProtocol.buildUriForImage(mCurrentItem._image));
                }
                else {
                    newsDetailMap.put("imgUrl", mCurrentItem._image);
                }
            }
        }

        newsDetailMap.put("author", mCurrentItem._creator);
        newsDetailMap.put("authorTextColor", ResourcesUtils.getColorNoAlpha(getActivity(), R.color.news_html_author_color));
        if (mChannelProperties != null && !mChannelProperties.isEmpty()) {
            try {
                String channelTitleColor = ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "title_text_color");
                newsDetailMap.put("channelNameColor", channelTitleColor);

            } catch (Exception e) {
                //Sin color definido, no lo pasamos al mustache
            }
        }

        // Besides adding template flags, this call chooses the launch actions used by the click
        // callbacks.
        addMultimedia(newsDetailMap);
        String htmlString = "";
        try {
            htmlString = htmlCompiler.compile(fileName, newsDetailMap);
        } catch (TemplateNotFoundException e) {
            e.printStackTrace();
        }

        webViewDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webViewDetail.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/", htmlString, "text/html", "utf-8", null);
    }

    /**
     * Only types of 1 or more add media. A gallery adds the gallery flag. Single or gallery video
     * adds the video flag and plays the first video URL full screen when it yields a YouTube id.
     * Mixed content adds the video flag, opens the gallery at index 1 as the secondary action when
     * there is more than one image, then applies the same YouTube rule. A YouTube match returns
     * early; every other path falls through to the generic viewer below.
     */
    private void addMultimedia(Map<String, Object> newsDetailMap) {

        if (mCurrentItem._multimediaContent >= 1) {
            newsDetailMap.put("multimediaType", mCurrentItem._multimediaContent);

            switch (mCurrentItem._multimediaContent) {
                case NewsItem.CONTENT_TYPE_IMAGE_GALLERY: {
                    newsDetailMap.put("mediaTypeGallery", true);
                    break;
                }
                case NewsItem.CONTENT_TYPE_VIDEO_SINGLE:
                case NewsItem.CONTENT_TYPE_VIDEO_GALLERY: {
                    newsDetailMap.put("mediaTypeVideo", true);

                    ConfigManager.getRegexUrlForName("youtube");

                    final String youtubeVideoId = URLUtils.getYoutubeId(multimediaBundle.getVideoUrls().get(0));

                    if (youtubeVideoId != null) {
                        mainMediaLaunchInterface = new OnLaunchMediaInterface() {
                            @Override
                            public void onLaunchMedia() {
                                Intent youtubeIntent = YoutubeFullscreenActivity.createIntent(getActivity(), youtubeVideoId, 0, true);
                                getActivity().startActivity(youtubeIntent);
                            }
                        };

                        return;
                    }
                    break;
                }
                case NewsItem.CONTENT_TYPE_MIXED: {
                    newsDetailMap.put("mediaTypeVideo", true);
                    if (multimediaBundle.getImageCount() > 1) {
                        newsDetailMap.put("mediaTypeGallery", true);

                        secondaryMediaLaunchInterface = new OnLaunchMediaInterface() {
                            @Override
                            public void onLaunchMedia() {
                                MultimediaContentActivity.startActivity(getActivity(), multimediaBundle, 1);
                            }
                        };
                    }

                    final String youtubeVideoId = URLUtils.getYoutubeId(multimediaBundle.getVideoUrls().get(0));

                    if (youtubeVideoId != null) {
                        mainMediaLaunchInterface = new OnLaunchMediaInterface() {
                            @Override
                            public void onLaunchMedia() {
                                Intent youtubeIntent = YoutubeFullscreenActivity.createIntent(getActivity(), youtubeVideoId, 0, true);
                                getActivity().startActivity(youtubeIntent);
                            }
                        };

                        return;
                    }

                    break;
                }
            }

            // Default main action: opens the whole bundle in MultimediaContentActivity.
            mainMediaLaunchInterface = new OnLaunchMediaInterface() {
                @Override
                public void onLaunchMedia() {
                    MultimediaContentActivity.startActivity(getActivity(), multimediaBundle);
                }
            };
        }
    }

    @Override
    public void onPrimaryMultimediaClick() {
        if (mainMediaLaunchInterface != null)
            mainMediaLaunchInterface.onLaunchMedia();
    }

    @Override
    public void onSecondaryMultimediaClick() {
        if (secondaryMediaLaunchInterface != null)
            secondaryMediaLaunchInterface.onLaunchMedia();
    }

    @Override
    public void launchYoutube (String videoId){
        Intent youtubeIntent = YoutubeFullscreenActivity.createIntent(getActivity(), videoId, 0, true);
        getActivity().startActivity(youtubeIntent);
    }

    @Override
    public void shareItem(String itemId) {
        share();
    }

    /**
     * Removes one leading "<br>", then replaces each match of the configured YouTube pattern with
     * a tappable thumbnail, using capture group 1 as the video id. The thumbnail pattern's
     * "[videoId]" placeholder is filled in; for example "thumbs/[videoId].jpg" with id abc gives
     * "thumbs/abc.jpg". When the pattern is empty or the group is null, the match is not replaced,
     * and appendTail keeps that text unchanged. Without a configured regex, the content is
     * returned as is.
     */
    private String buildNewsContent(String newsXml) {

        String news = newsXml;

        String youtubeRegex = ConfigManager.getRegexForName("youtube");
        String youtubeThumbnailPattern = ConfigManager.getThumbnailForName("youtube");

        if (news.startsWith("<br>"))
            news = newsXml.substring(4);

        if (youtubeRegex != null) {
            Pattern pattern = Pattern.compile(youtubeRegex);

            Matcher matcher = pattern.matcher(news);
            StringBuffer result = new StringBuffer();

            while (matcher.find()) {
                String videoId = matcher.group(1);

                if (!TextUtils.isEmpty(youtubeThumbnailPattern) && videoId != null) {
                    String youtubeThumbnailUrl = youtubeThumbnailPattern.replaceAll("\\[videoId\\]", videoId);

                    matcher.appendReplacement(result, buildYoutubeHtml(videoId, youtubeThumbnailUrl));
                }
            }
            news = matcher.appendTail(result).toString();
        }
        return news;
    }

    /**
     * Builds a thumbnail with a YouTube icon overlay whose taps call the bridge's launchYoutube
     * with the id. An image that fails to load hides itself. An empty thumbnail URL switches to
     * the bundled default background.
     */
    private String buildYoutubeHtml(String videoId, String youtubeThumbnailUrl) {
        String img = "<div class=\"detail_image_container\"><img " +
                " class=\"detail_image\" " +
                "onerror='this.style.display = \"none\"' " +
                "alt=\"\" src=\"" + youtubeThumbnailUrl  +"\" " +
                "onclick=\"jsBridge.callHandler('launchYoutube', '" + videoId + "')\" " +
                "/><img " +
                " class=\"media-icon-main\" " +
                "onerror='this.style.display = \"none\"' " +
                "alt=\"\" src=\"images/video_icon_youtube.png\" " +
                "onclick=\"jsBridge.callHandler('launchYoutube', '" + videoId + "')\" " +
                "/></div>" +
                "<br />";

        String empty = "<div class=\"detail_image_container\"><img " +
                " class=\"detail_image\" " +
                "onerror='this.style.display = \"none\"' " +
                "alt=\"\" src=\"images/video_default_background_big.png\" " +
                "onclick=\" jsBridge.callHandler('launchYoutube', '" + videoId + "')\" " +
                "/><img " +
                " class=\"media-icon-main\" " +
                "onerror='this.style.display = \"none\"' " +
                "alt=\"\" src=\"images/video_icon_youtube.png\" " +
                "onclick=\"jsBridge.callHandler('launchYoutube', '" + videoId + "')\" " +
                "/></div>" +
                "<br />";

        return (youtubeThumbnailUrl.isEmpty() || youtubeThumbnailUrl == null) ? empty : img;
    }

    /**
     * Single action chosen by addMultimedia and run on a bridge click.
     */
    private interface OnLaunchMediaInterface {
        void onLaunchMedia();
    }

    /**
     * Routes taps on links inside the rendered page; configureWebView registers PMRSSProtocol on
     * it.
     */
    private class NewsWebClient extends PMWebViewClient {

        public NewsWebClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;

            WebView.HitTestResult hr = view.getHitTestResult();
            // A hit-test type of 0 means no tapped element, so result stays true and the WebView
            // does not load the URL. Only tapped links reach the handling below.
            if (hr.getType() > 0) {
                // Evitar protocolo: "//"
                if (!url.startsWith("//")) {
                    // Everything after the seven characters of "mailto:" becomes the single
                    // recipient of a send intent.
                    if (url.startsWith("mailto:")) {
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/html");
                        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
                        startActivity(i);
                    } else if (url.endsWith(".pdf")) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {
                        // Any other tapped link is logged to analytics and opened in
                        // WebViewActivity under the "web_url" extra, instead of in this WebView.
                        RSSMASHelper.sendReadURL(mCurrentItem, mSectionName, url);

                        Tracker t = newsApp.getTracker();
                        if (t != null) {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("EventContent")
                                    .setAction("OpenWebLink")
                                    .setLabel(url).build());
                        }

                        Intent newsActivity = new Intent(getActivity(), WebViewActivity.class);
                        newsActivity.putExtra("web_url", url);
                        startActivity(newsActivity);
                    }
                } else {
                    // Protocol-relative URLs return false, so they load inside this WebView.
                    result = false;
                }
            }

            return result;
        }
    }
}
