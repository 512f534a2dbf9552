package com.belrarix.newsApp.media;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.MultimediaContentActivity;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.mediaDetailActivity;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.Multimedia;
import com.belrarix.newsApp.classes.MultimediaBundle;
import com.belrarix.newsApp.fragment.NewsPagerAdapter;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.fragment.newsDetailFragment;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.video.VideoEmbeddedLayout;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10, 11 and 19: web and media channels, an item's multimedia, the legacy article view. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	private static final String SITE = "http://127.0.0.1:8765/";
	private final Application app = RuntimeEnvironment.getApplication();
	private FragmentActivity mActivity;

	@Before
	public void setUp() {
		GoogleAnalytics.getInstance(app).setDryRun(true);
		mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private void await(Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 300 && !done.call(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private Fragment show(Fragment f) {
		mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f;
	}

	/** The pages NewsPagerAdapter makes for a web channel and a media channel (position 99). */
	private Fragment page(int index) {
		LateralMenuModel model = new LateralMenuModel();
		Channel web = new Channel();
		web.setFeedType(5);
		web.setUrl(SITE + "web/index.html");
		model.add(web);
		Channel media = new Channel();
		media.setFeedType(1);
		media._position = 99;
		model.add(media);
		return show(new NewsPagerAdapter(mActivity.getSupportFragmentManager(), model).getItem(index));
	}

	private void insertMedia(int type, String link, int order) {
		ContentValues cv = new ContentValues();
		cv.put("guid", link);
		cv.put("channel", 99);
		cv.put("orderNum", order);
		cv.put("type", type);
		cv.put("link", link);
		cv.put("image", SITE + "images/media1.jpg");
		app.getContentResolver().insert(newsAppDBClasses.MediaItemDB.CONTENT_URI, cv);
	}

	@Test
	public void webChannelShowsItsUrl() {
		WebView web = (WebView) page(0).getView();
		assertEquals(SITE + "web/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mediaGridShowsTheItemsAndATapOpensTheImageOrTheVideo() throws Exception {
		insertMedia(2, SITE + "images/media2.jpg", 1);
		insertMedia(1, SITE + "video/clip.m4v", 2);
		final GridView grid = page(1).getView().findViewById(R.id.gridView1);
		await(() -> grid.getAdapter().getCount() == 2);
		View video = grid.getAdapter().getView(1, null, grid);
		ImageView icon = video.findViewById(R.id.mediaTypeImage);
		assertEquals(R.drawable.media_type_video, shadowOf(icon.getDrawable()).getCreatedFromResId());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final mediaDetailActivity image = Robolectric.buildActivity(mediaDetailActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		final WebView web = image.findViewById(R.id.mediaImageView);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"" + SITE + "images/media2.jpg\""));

		grid.performItemClick(video, 1, 0);
		final mediaDetailActivity player = Robolectric.buildActivity(mediaDetailActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		final View vv = player.findViewById(R.id.mediaVideoView);
		await(() -> shadowOf((android.widget.VideoView) vv).getVideoURIString() != null);
		assertEquals(SITE + "video/clip.m4v", shadowOf((android.widget.VideoView) vv).getVideoURIString());
	}

	/** The channel pager holds the grid in a child fragment manager, as NewsViewPagerFragment does. */
	public static class Pager extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			FrameLayout frame = new FrameLayout(getActivity());
			frame.setId(R.id.gridView1);
			return frame;
		}
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletEachTapReplacesTheItemInTheSidePane() throws Exception {
		insertMedia(2, SITE + "images/media2.jpg", 1);
		insertMedia(2, SITE + "images/media3.jpg", 2);
		Fragment pager = show(new Pager());
		Fragment list = page(1);
		mActivity.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
		pager.getChildFragmentManager().beginTransaction().add(R.id.gridView1, list).commitNow();
		final GridView grid = list.getView().findViewById(R.id.gridView1);
		await(() -> grid.getAdapter().getCount() == 2);
		for (int pos = 0; pos < 2; pos++) {
			grid.performItemClick(null, pos, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.detailFragmentLayout)).getChildCount());
	}

	@Test
	public void multimediaOpensOnTheBundleImagesAtTheIndex() {
		MultimediaBundle bundle = new MultimediaBundle(1, 5);
		bundle.addAll(Arrays.asList(media("video", "video/clip.m4v"), media("image", "images/festival1.jpg"),
				media("image", "images/festival2.jpg")));
		MultimediaContentActivity.startActivity(mActivity, bundle, 1);
		MultimediaContentActivity gallery = Robolectric.buildActivity(MultimediaContentActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0) instanceof ImageView);
	}

	/** A Galería item (channel 4 of config.plist, feed type 6) with its media rows, as the sync stores them. */
	private void insertGalleryItem(String title, int hoursAgo, int multimediaContent, String medium, String... urls) {
		ContentValues cv = new ContentValues();
		cv.put("guid", title);
		cv.put("channel", 4);
		cv.put("link", SITE + "web/index.html");
		cv.put("title", title);
		cv.put("list_subtitle", title);
		cv.put("pubdate", System.currentTimeMillis() - hoursAgo * 3600000L);
		cv.put("multimedia_content", multimediaContent);
		String id = app.getContentResolver().insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, cv).getLastPathSegment();
		for (String url : urls) {
			ContentValues m = new ContentValues();
			m.put("item_id", id);
			m.put("medium", medium);
			m.put("src_url", url);
			app.getContentResolver().insert(newsAppDBClasses.MultimediaDB.CONTENT_URI, m);
		}
	}

	@Test
	public void galleryListTapOpensTheImagesOrTheYoutubeVideo() throws Exception {
		insertGalleryItem("Fotos del eclipse desde el mirador", 1, 2, "image", SITE + "images/eclipse1.jpg", SITE + "images/eclipse2.jpg");
		insertGalleryItem("Entrevista en vídeo con la alcaldesa", 2, 3, "video", "https://www.youtube.com/watch?v=Xq7LmN2pQ4s");
		LateralMenuModel.getInstance().clear();
		NewsAppActivity main = Robolectric.buildActivity(NewsAppActivity.class).setup().get();
		((ViewPager) main.findViewById("VP".hashCode())).setCurrentItem(2); // Portada, Deportes, Galería
		shadowOf(Looper.getMainLooper()).idle();
		final View page = ((NewsViewPagerFragment) main.getCurrentFragment()).getAdapter().getCurrentPrimaryItem().getView();
		final StickyListHeadersListView list = page.findViewById(R.id.news_fragment_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		list.getWrappedList().performItemClick(null, 0, 0);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(MultimediaContentActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(Arrays.asList(SITE + "images/eclipse1.jpg", SITE + "images/eclipse2.jpg"),
				((MultimediaBundle) gallery.getSerializableExtra("multimediaBundle")).getImageUrls());

		list.getWrappedList().performItemClick(null, 1, 0);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(YoutubeFullscreenActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("Xq7LmN2pQ4s", video.getStringExtra("videoId"));
		LateralMenuModel.getInstance().clear();
	}

	private Multimedia media(String medium, String path) {
		Multimedia m = new Multimedia();
		m._medium = medium;
		m._srcUrl = SITE + path;
		return m;
	}

	@Test
	public void youtubeScreenLoadsTheEmbedOfItsId() {
		YoutubeFullscreenActivity yt = Robolectric.buildActivity(YoutubeFullscreenActivity.class,
				YoutubeFullscreenActivity.createIntent(app, "Xq7LmN2pQ4s", 0, true)).setup().get();
		WebView web = (WebView) ((ViewGroup) yt.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/Xq7LmN2pQ4s?autoplay=1"));
	}

	@Test
	public void legacyDetailBindsAStoredItem() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("guid", "legacy");
		cv.put("channel", 98);
		cv.put("link", SITE + "web/index.html");
		cv.put("image", SITE + "images/regata.jpg");
		cv.put("title", "Titular antiguo");
		cv.put("xml", "<p>Antes</p><iframe src=\"https://www.youtube.com/embed/Xq7LmN2pQ4s\"></iframe><p>Después</p>");
		int id = Integer.parseInt(app.getContentResolver().insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, cv).getLastPathSegment());
		newsDetailFragment f = new newsDetailFragment();
		Bundle args = new Bundle();
		args.putInt(newsDetailFragment.initBundle.ITEMID, id);
		f.setArguments(args);
		final View view = show(f).getView();
		await(() -> "Titular antiguo".equals(((TextView) view.findViewById(R.id.title)).getText().toString()));
		LinearLayout body = view.findViewById(R.id.DescriptionRelativeLayout);
		// Five fixed children, then text, the embedded video and the rest of the text
		assertEquals(8, body.getChildCount());
		WebView video = (WebView) ((VideoEmbeddedLayout) body.getChildAt(6)).getChildAt(0);
		assertEquals("https://www.youtube.com/embed/Xq7LmN2pQ4s", shadowOf(video).getLastLoadedUrl());
	}
}
