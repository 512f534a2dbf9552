/*
 * Robolectric tests open web, media and gallery channels through the Launcher. Each started
 * activity is then built from the intent captured on the launcher's activity, and the test checks
 * what its WebView or VideoView shadow recorded. Loading is asynchronous, so await() polls a
 * condition up to 300 times, idling the main looper and sleeping 10 ms between checks, and fails
 * if the condition still does not hold.
 */
package com.belrarix.newsApp.media;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrarix.newsApp.Launcher;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.StubSiteTest;
import com.belrarix.newsApp.activity.MultimediaContentActivity;
import com.belrarix.newsApp.activity.YoutubeFullscreenActivity;
import com.belrarix.newsApp.activity.mediaDetailActivity;
import com.belrarix.newsApp.classes.MultimediaBundle;
import com.belrarix.newsApp.fragment.NewsViewPagerFragment;
import com.belrarix.newsApp.fragment.newsDetailFragment;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.video.VideoEmbeddedLayout;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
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
public class MediaTest extends StubSiteTest {

	/**
	 * One application instance serves the analytics setup and the provider inserts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Dry-run mode keeps Google Analytics from dispatching hits during the tests.
		GoogleAnalytics.getInstance(app).setDryRun(true);
	}

	@After
	public void tearDown() throws Exception {
		Launcher.close();
	}

	private void await(Callable<Boolean> done) throws Exception {
		// The loop ends early once the condition holds; the final call turns a timeout of about 3
		// seconds into a test failure.
		for (int n = 0; n < 300 && !done.call(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/** The page that a tap on the side menu's row shows in the launcher's channel pager. */
	private static View page(Launcher launcher, String menuTitle) throws Exception {
		launcher.clickMenu(menuTitle);
		// The cast fails unless the tapped row opens a NewsViewPagerFragment; the method returns
		// the view of the pager's current primary page.
		return ((NewsViewPagerFragment) launcher.activity.getCurrentFragment()).getAdapter().getCurrentPrimaryItem().getView();
	}

	@Test
	public void webChannelShowsItsUrl() throws Exception {
		WebView web = (WebView) page(new Launcher(), "Web");
		assertEquals(SITE + "web/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mediaGridShowsTheItemsAndATapOpensTheImageOrTheVideo() throws Exception {
		Launcher launcher = new Launcher();
		final GridView grid = page(launcher, "Fotos y vídeos").findViewById(R.id.gridView1);
		// The grid fills asynchronously, so the test waits for all three items before reading row
		// 1.
		await(() -> grid.getAdapter().getCount() == 3);
		View video = grid.getAdapter().getView(1, null, grid);
		ImageView icon = video.findViewById(R.id.mediaTypeImage);
		// Row 1 is the video item, and its type icon must come from the media_type_video resource.
		assertEquals(R.drawable.media_type_video, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The tap only records the started intent; the test builds the detail activity from it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final mediaDetailActivity image = Robolectric.buildActivity(mediaDetailActivity.class,
				shadowOf(launcher.activity).getNextStartedActivity()).setup().get();
		final WebView web = image.findViewById(R.id.mediaImageView);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The image is shown as HTML loaded with a base URL, and that HTML must reference the
		// item's image URL in a src attribute.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"" + SITE + "images/media1.jpg\""));

		// The video row is tapped at position 1 with id 0.
		grid.performItemClick(video, 1, 0);
		final mediaDetailActivity player = Robolectric.buildActivity(mediaDetailActivity.class,
				shadowOf(launcher.activity).getNextStartedActivity()).setup().get();
		final View vv = player.findViewById(R.id.mediaVideoView);
		await(() -> shadowOf((android.widget.VideoView) vv).getVideoURIString() != null);
		assertEquals(SITE + "video/paseo.m4v", shadowOf((android.widget.VideoView) vv).getVideoURIString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletEachTapReplacesTheItemInTheSidePane() throws Exception {
		Launcher launcher = new Launcher();
		final GridView grid = page(launcher, "Fotos y vídeos").findViewById(R.id.gridView1);
		await(() -> grid.getAdapter().getCount() == 3);
		for (int pos = 0; pos < 2; pos++) {
			// On a sw600dp screen, two taps in a row with no view; the detail pane must end with
			// one child, so the second item replaces the first.
			grid.performItemClick(null, pos, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ((ViewGroup) launcher.activity.findViewById(R.id.detailFragmentLayout)).getChildCount());
	}

	@Test
	public void galleryListTapOpensTheImagesOrTheYoutubeVideo() throws Exception {
		Launcher launcher = new Launcher();
		final StickyListHeadersListView list = page(launcher, "Galería").findViewById(R.id.news_fragment_list);
		// The adapter is still null before the first load, so the check tests it for null first.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Clicks go to the ListView that StickyListHeadersListView wraps.
		list.getWrappedList().performItemClick(null, 0, 0);
		Intent intent = shadowOf(launcher.activity).getNextStartedActivity();
		assertEquals(MultimediaContentActivity.class.getName(), intent.getComponent().getClassName());
		MultimediaContentActivity gallery = Robolectric.buildActivity(MultimediaContentActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		// The gallery pager has one page for each of the two image URLs carried in the serialized
		// bundle.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof ImageView);
		assertEquals(Arrays.asList(SITE + "images/eclipse1.jpg", SITE + "images/eclipse2.jpg"),
				((MultimediaBundle) intent.getSerializableExtra("multimediaBundle")).getImageUrls());

		list.getWrappedList().performItemClick(null, 1, 0);
		intent = shadowOf(launcher.activity).getNextStartedActivity();
		assertEquals(YoutubeFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		YoutubeFullscreenActivity yt = Robolectric.buildActivity(YoutubeFullscreenActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) yt.findViewById(android.R.id.content)).getChildAt(0);
		// Only the prefix of the URL is checked, up to autoplay=1.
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
		// The new row's id is the last path segment of the URI that the insert returns.
		int id = Integer.parseInt(app.getContentResolver().insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, cv).getLastPathSegment());
		newsDetailFragment f = new newsDetailFragment();
		Bundle args = new Bundle();
		args.putInt(newsDetailFragment.initBundle.ITEMID, id);
		f.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow creates the fragment's view at once, so getView() on the next line is not
		// null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		final View view = f.getView();
		await(() -> "Titular antiguo".equals(((TextView) view.findViewById(R.id.title)).getText().toString()));
		LinearLayout body = view.findViewById(R.id.DescriptionRelativeLayout);
		// Five fixed children, then text, the embedded video and the rest of the text
		assertEquals(8, body.getChildCount());
		// Indexes 0–4 are the fixed children and 5 is the first text, so index 6 holds the
		// embedded video layout, whose first child is its WebView.
		WebView video = (WebView) ((VideoEmbeddedLayout) body.getChildAt(6)).getChildAt(0);
		assertEquals("https://www.youtube.com/embed/Xq7LmN2pQ4s", shadowOf(video).getLastLoadedUrl());
	}
}
