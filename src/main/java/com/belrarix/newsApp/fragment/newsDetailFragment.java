/*
 * Shows one news item in detail: it loads the item's row by database id through a CursorLoader and
 * binds it to the title, the author and date line, the header image and the body. The item id,
 * channel name, channel properties and pager position come from the arguments, from saved state or
 * from refreshData. refreshLoader starts the query, and onLoadFinished binds the single row
 * through a SimpleCursorAdapter whose binder builds the body from WebViews and embedded video
 * layouts. A counter of WebViews still loading hides the progress bar once the last one finishes.
 * Options-menu actions read the adapter's current cursor, and a stored text-size offset is applied
 * to the titles and to every live WebView.
 */
package com.belrarix.newsApp.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.MultimediaContentActivity;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.newsAppWebActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.belrarix.newsApp.classes.MultimediaBundle;
import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.classes.dao.MultimediaDao;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.HtmlUtils;
import com.belrarix.newsApp.utils.StringUtils;
import com.belrarix.newsApp.video.VideoEmbeddedLayout;
import com.protecmobile.mas.android.library.utils.VersionUtils;
import com.protecmobile.mas.android.library.v3.MASClient;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class newsDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String FG_TAG = "NEWS_DETAIL_ON_TABLET";
	/**
	 * Keys shared by the fragment arguments, the saved-state bundle and the bundle passed to
	 * refreshData.
	 */
	public interface initBundle {
		final String ITEMID = "id";
		final String CHANNELNAME = "channel";
		final String CHANNELPROPERTIES = "channelProperties";
		final String POSITION = "position";
	}

	/**
	 * Column positions that must match the projection order in onCreateLoader; reordering either
	 * one breaks every cursor read that uses these constants.
	 */
	interface dataCursorIndex {
		int id = 0;
		int title = 1;
		int creator = 2;
		int pubdate = 3;
		int xml = 4;
		int image = 5;
		int favorite = 6;
		int link = 7;
		int mediaContent = 8;
	}
	
	interface multimediaCursorIndex {
		final int id = 0;
		final int itemId = 1;
		final int mimeType = 2;
		final int srcUrl = 3;
		final int medium = 4;
		final int title = 5;
	}

	@InjectView(R.id.fragment_detail)
	View mLayout;

	@InjectView(R.id.title)
	TextView mTitleTV;

	@InjectView(R.id.pubDate)
	TextView mPubdateTV;

	@InjectView(R.id.news_fragment_list_title)
	TextView mChannelNameTV;

	@InjectView(R.id.DescriptionRelativeLayout)
	LinearLayout mScrollLayout;

	private Menu mMenu;
	/**
	 * Weak references to the body WebViews, so a text-size change can reach those still alive. An
	 * empty list also tells the binder that the body has not been built yet.
	 */
	private ArrayList<WeakReference<WebView>> mWebViews;
	
	private NewsItem mCurrentItem;

	@InjectView(R.id.cargandoPB)
	View mProgressBar;

	/**
	 * A value of -1 means no item: no menu is inflated and onCreateLoader hides both the content
	 * and the spinner.
	 */
	private int mItemId;

	private String mChannelName;
	
	private String mChannelProperties;

	private SimpleCursorAdapter mAdapter;

	/**
	 * Number of body WebViews whose page has not finished or failed yet; the content is revealed
	 * when it returns to zero.
	 */
	private int mWebViewsLoading;

	/**
	 * Defaults to -1 when the bundle lacks it, and is reported to newsDetailActivity on detach.
	 */
	private int mPosition;

	private Runnable mLoadingRunnable;

	private MultimediaBundle multimediaBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over arguments, because onSaveInstanceState stores the fields
		// as refreshData may have changed them. With neither bundle, mItemId stays 0.
		if (savedInstanceState != null) {
			mChannelName = savedInstanceState.getString(initBundle.CHANNELNAME);
			mChannelProperties = savedInstanceState.getString(initBundle.CHANNELPROPERTIES);
			mItemId = savedInstanceState.getInt(initBundle.ITEMID);
			mPosition = savedInstanceState.getInt(initBundle.POSITION, -1);
		} else if (getArguments() != null) {
			mChannelName = getArguments().getString(initBundle.CHANNELNAME);
			mChannelProperties = getArguments().getString(initBundle.CHANNELPROPERTIES);
			mItemId = getArguments().getInt(initBundle.ITEMID);
			mPosition = getArguments().getInt(initBundle.POSITION, -1);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		// The findItem check stops a second inflation from adding duplicate items.
		// updateFavoriteItem relies on mMenu, which is assigned just above.
		if (mItemId != -1 && menu.findItem(R.id.menu_favorite) == null) {
			inflater.inflate(R.menu.news_detail, menu);
			updateFavoriteItem();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the tablet layout of NewsAppActivity gets this fragment's menu items; in any other
		// host it adds none.
		boolean optionsMenu = (getActivity() instanceof NewsAppActivity)
				&& (((NewsAppActivity) getActivity()).isTabletLayout());
		setHasOptionsMenu(optionsMenu);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof newsDetailActivity) {
		}
	}

	@Override
	public void onDetach() {
		// Si la actividad es un newsDetailActivity se le notifica la
		// separación del fragmento.
		if (getActivity() instanceof newsDetailActivity) {
			((newsDetailActivity) getActivity()).onDetachFragment(mPosition);
		}
		super.onDetach();
	}

	/**
	 * Posts a runnable on mLayout that, after delay milliseconds, shows the spinner and hides the
	 * content, or the other way round. Only the latest runnable is kept, so that onDestroyView can
	 * remove it.
	 */
	private void showLoadingProgressBar(final boolean loading, long delay) {
		if (getActivity() != null) {
			mLoadingRunnable = new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(loading ? View.VISIBLE
							: View.INVISIBLE);
					mLayout.setVisibility(!loading ? View.VISIBLE
							: View.INVISIBLE);
				}
			};
			mLayout.postDelayed(mLoadingRunnable, delay);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_detail_fragment, container, false);
		ButterKnife.inject(this, view);
		// Created before refreshLoader, because the binder reads its size during binding.
		mWebViews = new ArrayList<WeakReference<WebView>>();
		// The content stays hidden behind the spinner until every body WebView reports completion.
		mProgressBar.setVisibility(View.VISIBLE);
		mLayout.setVisibility(View.INVISIBLE);
		if (!ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, "News Detail Bar Visible")) {
			view.findViewById(R.id.news_fragment_list_title_bar).setVisibility(View.GONE);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance());
		// The stored offset is in pixels and is added to each dimension; for example, a 60px title
		// with a stored 2 becomes 62px, and with nothing stored it becomes 55px.
		int global_extra = prefs.getInt("textSize", -5);
		
		mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+global_extra);
		mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+global_extra);
		
		refreshLoader();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A pending visibility runnable is removed before ButterKnife.reset nulls the injected
		// views it touches.
		if (mLoadingRunnable != null) {
			mLayout.removeCallbacks(mLoadingRunnable);
		}
		ButterKnife.reset(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(initBundle.ITEMID, mItemId);
		outState.putString(initBundle.CHANNELNAME, mChannelName);
		outState.putString(initBundle.CHANNELPROPERTIES, mChannelProperties);
		outState.putInt(initBundle.POSITION, mPosition);
	}

	/**
	 * Reuses the existing view for another item, so onCreateView must already have run. Here
	 * POSITION has no default, so a missing value gives 0 rather than -1.
	 */
	public void refreshData(Bundle bundle) {
		mChannelName = bundle.getString(initBundle.CHANNELNAME);
		mChannelProperties = bundle.getString(initBundle.CHANNELPROPERTIES);
		mItemId = bundle.getInt(initBundle.ITEMID);
		mPosition = bundle.getInt(initBundle.POSITION);

		// Emptying the list makes the binder rebuild the body for the new item.
		mWebViews.clear();
		// Keeps the first five children of the description layout and removes everything generated
		// after them. With 5 static and 3 generated children, this removes 3 starting at index 5;
		// the layout must hold at least five children.
		mScrollLayout.removeViews(5, mScrollLayout.getChildCount()-5);

		refreshLoader();
	}

	private void refreshLoader() {

		mChannelNameTV.setText(mChannelName);

		// The first call creates the adapter and starts the loader keyed by the item id. Later
		// calls use restartLoader, so a fresh query runs even when a loader with that id already
		// exists.
		if (mAdapter == null) {
			// The adapter is never attached to a list; onLoadFinished calls bindView directly on
			// the fragment's root view, and the binder handles the mapped views.
			mAdapter = new SimpleCursorAdapter(getActivity(),
					R.layout.news_detail_layout, null, new String[] {
							"title",
							"pubdate",
							"image",
							"xml" },
					new int[] { R.id.title, R.id.pubDate, R.id.newsImage,
							R.id.DescriptionRelativeLayout }, 0);
			mAdapter.setViewBinder(new newsItemBinder());
			getLoaderManager().initLoader(mItemId, null, this);
		} else {
			getLoaderManager().restartLoader(mItemId, null, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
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
			// Alterno el valor de favorito en la BBDD del item
			ContentValues cv = new ContentValues();
			// Toggles from the item's checked state, which updateFavoriteItem sets from the
			// database. That method then reads the database again, so the icon matches the stored
			// value.
			cv.put("favorite", menuItem.isChecked() ? 0
					: 1);
			getActivity().getContentResolver().update(
					newsAppDBClasses.NewsItemDB.CONTENT_URI, cv, "_id=?",
					new String[] { String.valueOf(mItemId) });

			updateFavoriteItem(menuItem);
			return true;
		case R.id.menu_inc_font:
		case R.id.menu_dec_font:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			int global_extra = prefs.getInt("textSize", -5);
			// Each press moves the offset by one pixel; for example, a stored -5 becomes -4 on
			// increase.
			global_extra += (id == R.id.menu_dec_font) ? -1 : 1;
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+global_extra);
			mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+global_extra);
			// Cleared references are skipped; only WebViews still alive get the new default font
			// size.
			for (WeakReference<WebView> ref : mWebViews) {
				WebView wb = ref.get();
				if (wb != null) {
					wb.getSettings().setDefaultFontSize((int) (getResources().getDimension
							(R.dimen.detail_description_size)+global_extra));
				}
			}
			// commit writes the new offset synchronously so that later screens read it.
			prefs.edit().putInt("textSize", global_extra).commit();
			return true;
		}

		return false;
	}

	/**
	 * Requires onCreateOptionsMenu to have run so that mMenu holds the favorite item.
	 */
	public void updateFavoriteItem() {
		updateFavoriteItem(mMenu.findItem(R.id.menu_favorite));
	}

	public void updateFavoriteItem(MenuItem menuItem) {
		// Asigno el icono y el título del botón en función de si es o no favorito
		boolean isFav = newsDetailFragment.isFavorite(getActivity()
				.getContentResolver(), mItemId);
		menuItem.setIcon(isFav ? R.drawable.action_bar_menu_favorite
				: R.drawable.action_bar_menu_nonfavorite);
		menuItem.setTitle(isFav ? R.string.action_bar_menu_favorite_text
				: R.string.action_bar_menu_nonfavorite_text);
		menuItem.setTitleCondensed(isFav ? getString(R.string.action_bar_menu_favorite_text)
				: getString(R.string.action_bar_menu_nonfavorite_text));
		menuItem.setChecked(isFav);
	}

	/**
	 * Reapplies the stored offset to the title and date only; the body WebViews are left
	 * unchanged.
	 */
	public void checkTextSizes() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance());
		int global_extra = prefs.getInt("textSize", -5);
		mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+global_extra);
		mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+global_extra);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With id -1 nothing is shown, yet a loader for _id=-1 is still returned; it finds no row,
		// so onLoadFinished binds nothing. Otherwise the spinner appears at once.
		if (id == -1) {
			mProgressBar.setVisibility(View.INVISIBLE);
			mLayout.setVisibility(View.INVISIBLE);
			mAdapter.swapCursor(null);
		} else {
			showLoadingProgressBar(true, 0);
		}
		return new CursorLoader(getActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI,
				new String[] { "_id",
						"title",
						"creator",
						"pubdate",
						"xml",
						"image",
						"favorite",
						"link",
						"multimedia_content"}, "_id=?",
				new String[] { String.valueOf(id) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only a single matching row is bound; with zero rows the views keep their current state.
		if (data.getCount() == 1) {
			// The cursor must point at the row before the adapter and the binder read columns from
			// it.
			if (!data.moveToPosition(0)) {
				throw new IllegalStateException(
						"couldn't move cursor to position " + 0);
			}
			// The adapter keeps this cursor, and share, sendMail and goToWeb read the current row
			// from it.
			mAdapter.swapCursor(data);
			
			mCurrentItem = new NewsItem();
			mCurrentItem._link = data.getString(dataCursorIndex.link);
			mCurrentItem._multimediaContent = data.getInt(dataCursorIndex.mediaContent);
			// Built from the item id and content type, then filled with the item's multimedia rows
			// from MultimediaDao.
			multimediaBundle = new MultimediaBundle(data.getInt(dataCursorIndex.id), mCurrentItem._multimediaContent);
			// Runs newsItemBinder for each mapped view of the root view, which fills the date, the
			// image and the body.
			mAdapter.bindView(getView(), getActivity(), data);
			
			MultimediaDao multimediaDao = new MultimediaDao(getActivity().getContentResolver());
			multimediaBundle.addAll(multimediaDao.findAllByItemId(data.getInt(dataCursorIndex.id)));
			
			// Content types of 1 or below get no overlay icons and no click handling on the image.
			if(mCurrentItem._multimediaContent > 1) {
				switch (mCurrentItem._multimediaContent) {
				case NewsItem.CONTENT_TYPE_VIDEO_SINGLE:
				case NewsItem.CONTENT_TYPE_VIDEO_GALLERY:
					((ImageView) getView().findViewById(R.id.imageContentTypeCenter)).setImageResource(R.drawable.news_list_ic_video);
					getView().findViewById(R.id.imageContentTypeCenter).setVisibility(View.VISIBLE);
					((ImageView) getView().findViewById(R.id.newsImage)).setImageBitmap(
							BitmapFactory.decodeResource(getResources(),R.drawable.video_default_background_big));
					getView().findViewById(R.id.newsImage).setVisibility(View.VISIBLE);
					// Uses the first video URL. When it yields a YouTube id, tapping the image
					// opens the full-screen player and the return skips the generic multimedia
					// listener below. Without an id, the break falls through to that listener.
					final String youtubeVideoId = getYoutubeId(multimediaBundle.getVideoUrls().get(0));
					if(youtubeVideoId != null) {
						getView().findViewById(R.id.newsImage).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {										
								Intent intent = YoutubeFullscreenActivity.createIntent(getActivity(),youtubeVideoId,0, true);
					            getActivity().startActivity(intent);						
							}
						});
						return;
					}
					break;				

				// The gallery icon is shown in the center, and the image then opens the multimedia
				// content through the generic listener.
				case NewsItem.CONTENT_TYPE_IMAGE_GALLERY:
					((ImageView) getView().findViewById(R.id.imageContentTypeCenter)).setImageResource(R.drawable.news_list_ic_image_gallery);
					getView().findViewById(R.id.imageContentTypeCenter).setVisibility(View.VISIBLE);
					break;

				// A mixed item always shows the video icon. With more than one image, a top-right
				// button opens the multimedia activity with the extra argument 1.
				case NewsItem.CONTENT_TYPE_MIXED:
					getView().findViewById(R.id.newsImage).setVisibility(View.VISIBLE);
					((ImageView) getView().findViewById(R.id.imageContentTypeCenter)).setImageResource(R.drawable.news_list_ic_video);
					getView().findViewById(R.id.imageContentTypeCenter).setVisibility(View.VISIBLE);
					if(multimediaBundle.getImageCount() > 1) {
						getView().findViewById(R.id.imageContentTypeRightTop).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.imageContentTypeRightTop).setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {			
								MultimediaContentActivity.startActivity(getActivity(), multimediaBundle, 1);
							}
						});
					}
					final String youtubeVideoIdC = getYoutubeId(multimediaBundle.getVideoUrls().get(0));
					if(youtubeVideoIdC != null) {
						getView().findViewById(R.id.newsImage).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {										
								Intent intent = YoutubeFullscreenActivity.createIntent(getActivity(),youtubeVideoIdC,0, true);
					            getActivity().startActivity(intent);						
							}
						});
						return;
					}
					break;
				// Any other type above 1 hides both overlay icons.
				default:
					getView().findViewById(R.id.imageContentTypeCenter).setVisibility(View.GONE);
					getView().findViewById(R.id.imageContentTypeRightTop).setVisibility(View.GONE);
					break;
				}
				
				//Si no hay vídeo de YouTube, la imagen abre el contenido multimedia.
				getView().findViewById(R.id.newsImage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MultimediaContentActivity.startActivity(getActivity(), multimediaBundle);
					}
				});
				
			}
		}
	}

	/**
	 * Static, so that it can be used without a fragment instance. It returns false when no row
	 * exists, and only a stored value of 1 counts as favorite. The cursor is closed in every case.
	 */
	public static boolean isFavorite(ContentResolver contentResolver,
			int itemId) {
		Cursor c = contentResolver.query(newsAppDBClasses.NewsItemDB.buildItemUri(String
				.valueOf(itemId)),
				new String[] { "favorite" }, null, null,
				null);
		try {
			if (!c.moveToFirst())
				return false;
			return (c.getInt(0) == 1);
		} finally {
			c.close();
		}

	}

	@Override
	public void startActivity(Intent intent) {
		// Al enviar por email o compartir se ignora la próxima expiración
		// de la sesión.
		if (Intent.ACTION_SEND.equals(intent.getAction())
				|| Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			MASClient.MAS().setIgnoreNextSessionExpiry(true);
		}
		super.startActivity(intent);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// With the adapter's cursor cleared, share, sendMail and goToWeb find no cursor and do
		// nothing.
		mAdapter.swapCursor(null);
	}

	/**
	 * Synchronized, because it changes the shared counter. A call with false counts one more
	 * pending page and a call with true counts one less. For example, with two WebViews the
	 * counter goes 0→1→2, then 1, then 0, and the content appears 200 ms later. After detach the
	 * calls are ignored.
	 */
	private synchronized void onWebViewFinishLoading(boolean done) {
		if (getActivity() != null) {
			mWebViewsLoading += (done) ? -1 : 1;
			if (mWebViewsLoading == 0) {
				showLoadingProgressBar(false, 200);
			}
		}
	}

	/**
	 * Handles the date, image and body views; returning false for the title lets the adapter set
	 * its text the default way.
	 */
	private class newsItemBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			Log.d(newsItemBinder.class.getSimpleName(), "setViewValue");
			// Builds the author, bold and colored, on its own line, followed by the date in the
			// configured output pattern. A pubdate of 0 gives an empty date. For a four-letter
			// author, the spans cover characters 0 to 4, and the newline and the date stay
			// unstyled.
			if (view.getId() == R.id.pubDate) {
				String autor = cursor.getString(dataCursorIndex.creator);
				SimpleDateFormat dateOutFormatter = new SimpleDateFormat(
						ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION,
								"Date Output Format"), Locale.getDefault());
				long pubdate = cursor.getLong(dataCursorIndex.pubdate);
				String result = (pubdate == 0) ? ""
						: dateOutFormatter.format(new Date(pubdate));
				result = StringUtils.capitalizeFirstLetter(result);
				Spannable sb = new SpannableString(((autor == null) ? ""
						: (autor + "\n")) + result);

				if (autor != null) {
					sb.setSpan(new StyleSpan(Typeface.BOLD), 0,
							(autor == null) ? 0 : autor.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.news_html_author_color)), 0,
							(autor == null) ? 0 : autor.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				((TextView) view).setText(sb);
				return true;
			} else if (view.getId() == R.id.newsImage) {
				// Muestro la imagen con glide.
				String image = cursor.getString(columnIndex);
				if (image != null && image.length() > 0) {
					// The view tag holds the last URL loaded, so binding the same image again does
					// not restart Glide. A null or empty URL clears and hides the view.
					if (!image.equals(view.getTag(R.id.newsImage))) {
						view.setTag(R.id.newsImage, image);
						Glide.with(getActivity().getApplicationContext())
								.load(image)
								.asBitmap()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(
										R.drawable.news_list_img_default_featured)
								.error(R.drawable.news_list_img_default_featured)
								.into((ImageView) view);
						view.setVisibility(View.VISIBLE);
					}
				} else {						
					((ImageView)view).setImageBitmap(null);
					view.setVisibility(View.GONE);
				}
				return true;
			} else if (view.getId() == R.id.DescriptionRelativeLayout) {
				// The body is built once per item; refreshData clears mWebViews so the next item
				// builds it again. img tags are removed before rendering.
				if (mWebViews.size() == 0) {
					String XML = cursor.getString(columnIndex);
					XML = HtmlUtils.removeImgTags(XML);
					fillViewWithWebView((LinearLayout)view, XML);
				}
				return true;
			}
			return false;
		}

	}

	/**
	 * Builds an HTML mail from the current row: the author, the body without img tags and a
	 * paragraph linking to the item. Going through startActivity with ACTION_SEND sets the
	 * session-expiry flag. If no app handles the intent, a toast is shown instead.
	 */
	private void sendMail() {
		if (mAdapter.getCursor() != null) {
			String strTitle = mAdapter.getCursor().getString(dataCursorIndex.title);
			long pubdate = mAdapter.getCursor().getLong(
					dataCursorIndex.pubdate);
			SimpleDateFormat dateOutFormatter = new SimpleDateFormat(
					ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION,
							"Date Output Format"), Locale.getDefault());
			if (pubdate != 0)
				dateOutFormatter.format(new Date(pubdate));
			String strDescription = mAdapter.getCursor().getString(dataCursorIndex.xml);
			String strAutor = mAdapter.getCursor().getString(
					dataCursorIndex.creator);
			String strLink = mAdapter.getCursor().getString(dataCursorIndex.link);
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.setType("text/html");
			email.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "" });
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.mail_subject_prefix) + " " + strTitle);
			email.putExtra(
					android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(((strAutor == null) ? "" : strAutor) + "<br>"
							+ HtmlUtils.removeImgTags(strDescription) 
							+ "<p><a href='" +strLink+  "'>" + getString(R.string.mail_news_link) + "</a></p>"));
			try {
				startActivity(email);
			} catch (ActivityNotFoundException e) {
				Log.e("newsApp_Detail", "Error al enviar email: " + e.getMessage());
				Toast.makeText(getActivity(), 
						"No se ha encontrado un cliente de correo", 
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Offers a chooser with the title as subject and the link as plain text.
	 */
	private void share() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Needs a loaded cursor. Without one, the adapter or its cursor is null and nothing is shared.
		if (mAdapter == null || mAdapter.getCursor() == null)
			return;
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, mAdapter.getCursor().getString(dataCursorIndex.title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, mAdapter.getCursor().getString(dataCursorIndex.link));
		shareIntent.setType("text/plain");
		MASClient.MAS().setIgnoreNextSessionExpiry(true);
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.action_bar_menu_share_text)));
	}

	/**
	 * Opens the item link in the app's web activity under the "URL" extra.
	 */
	private void goToWeb() {
		if (mAdapter != null && mAdapter.getCursor() != null) {
			Intent i = new Intent(getActivity(), newsAppWebActivity.class);
			i.putExtra("URL",
					mAdapter.getCursor().getString(dataCursorIndex.link));
			startActivity(i);
		}
	}


	/**
	 * Links tapped in the body never navigate the WebView itself. For mailto links, the address
	 * after the seven-character "mailto:" prefix goes into a send intent, and any other URL opens
	 * in newsAppWebActivity. URLs starting with "//" return false, so the WebView loads them
	 * itself.
	 */
	private class newsWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("//")) {
				if (url.startsWith("mailto:")) {
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("text/html");
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { url.substring(7) });
					startActivity(email);
				} else {
					Intent i = new Intent(getActivity(), newsAppWebActivity.class);
					i.putExtra("URL", url);
					startActivity(i);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			// A finished page and a failed page both count as done, so a load error cannot leave
			// the spinner showing forever.
			onWebViewFinishLoading(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onWebViewFinishLoading(true);
		}
	}
	
	/**
	 * Splits the body on the configured youtube regex. Text before each match becomes a WebView,
	 * each match becomes a video layout loaded with capture group 1, and the remaining tail always
	 * becomes a final WebView. For example, text A, a match and text B give WebView A, a video and
	 * WebView B.
	 */
	private void fillViewWithWebView(LinearLayout parentLayout, String html) {
		
		String regexYoutube = ConfigManager.getRegexForName("youtube");
		
		// A leading four-character "<br>" is dropped before splitting.
		if(html.startsWith("<br>")) {
			html = html.substring(4);
		}
		
		Pattern pattern = Pattern.compile(regexYoutube);
		Matcher matcher = pattern.matcher(html);

		int last=0;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance());
		int global_extra = prefs.getInt("textSize", -5);
		
		while (matcher.find()) {
			// Two adjacent matches leave no text between them, so no empty WebView is created
			// there.
			if(last != matcher.start()) {
				
				WebView wb = new WebView(getActivity());
				wb.getSettings().setDefaultFontSize((int) (getResources().getDimension
						(R.dimen.detail_description_size)+global_extra));
				wb.setWebViewClient(new newsWebClient());
				wb.setHorizontalScrollBarEnabled(false);
				wb.setFocusable(false);
				mScrollLayout.addView(wb);
				mWebViews.add(new WeakReference<WebView>(wb));
				
				// The counter goes up before the load starts, so a fast finish cannot bring it to
				// zero while other pages are still pending.
				onWebViewFinishLoading(false);
				wb.loadDataWithBaseURL("", html.substring(last,matcher.start()), "text/html", "utf-8",""); 
				
				// The WebView background is cleared in a different way depending on the platform
				// version.
				if (VersionUtils.isHoneycombOrHigher()) {
					wb.setBackgroundColor(VersionUtils.isBeforeJellyBean() ? 0 : 0x01000000);
					wb.setBackgroundDrawable(null);
					wb.setBackgroundResource(0);
				} else {
					wb.setBackgroundColor(0);
				}
			}
			
			last=matcher.end() ;
			// The configured regex must have a capturing group holding the video id.
			String videoId = matcher.group(1);
			
            VideoEmbeddedLayout webVideoLayout = new VideoEmbeddedLayout(getActivity());
            webVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webVideoLayout.loadVideo(videoId);	
            mScrollLayout.addView(webVideoLayout);
		}
		
		WebView wb = new WebView(getActivity());
		wb.getSettings().setDefaultFontSize((int) (getResources().getDimension
				(R.dimen.detail_description_size)+global_extra));
		wb.setWebViewClient(new newsWebClient());
		wb.setHorizontalScrollBarEnabled(false);
		wb.setFocusable(false);
		mScrollLayout.addView(wb);
		mWebViews.add(new WeakReference<WebView>(wb));
		onWebViewFinishLoading(false);
		wb.loadDataWithBaseURL("", html.substring(last), "text/html", "utf-8",""); 
		
		if (VersionUtils.isHoneycombOrHigher()) {
			wb.setBackgroundColor(VersionUtils.isBeforeJellyBean() ? 0 : 0x01000000);
			wb.setBackgroundDrawable(null);
			wb.setBackgroundResource(0);
		} else {
			wb.setBackgroundColor(0);
		}
	}
	
	/**
	 * Matches an optional http or https scheme, an optional www, a youtube.com or youtu.be style
	 * host, and then /watch?v=, capturing everything after "v=" to the end as group 4. The text
	 * matched is the bundle's first video URL; null is returned when it does not match.
	 */
	private String getYoutubeId(String videoUrl) {
		String youtubeVideoId = null;
		String VIDEO_REGEX = "^(http.//|https.//)?(www.)?(youtube.com|youtu.?be)/watch\\?v=(.+$)";
		Pattern pattern = Pattern.compile(VIDEO_REGEX);
		Matcher matcher = pattern.matcher(multimediaBundle.getVideoUrls().get(0));
		if(matcher.find()) {
			youtubeVideoId = matcher.group(4);
		}
		return youtubeVideoId;
	}
}
