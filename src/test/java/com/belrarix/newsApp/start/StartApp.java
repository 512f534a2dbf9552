package com.belrarix.newsApp.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.newsDetailActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import newssite.NewsSite;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity under Robolectric (the app's host here) against the stub
 * news site, prints the screen's visible texts and saves a PNG of it to target/start/screen.png.
 * Run it with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static HttpServer sSite;

	/** Before the application is created, so that its first sync finds the site. */
	@BeforeClass
	public static void startSite() throws Exception {
		try {
			sSite = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
		} catch (BindException e) {
			System.out.println("=== The stub news site is already running on its port: using it.");
		}
	}

	@AfterClass
	public static void stopSite() {
		if (sSite != null) sSite.stop(0);
	}

	@Test
	public void start() throws Exception {
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
		Activity activity = Robolectric.buildActivity(NewsAppActivity.class).setup().get();
		// The first sync runs on its own threads: let the main looper deliver its results.
		for (int i = 0; i < 600 && (i < 20 || newsApp.getSyncManager().isSyncing()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView().getRootView();
		show(root, "Pantalla principal", "screen.png");
		// The side menu, as a tap on the menu button shows it.
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		show(root, "Menú lateral", "menu.png");
		// An article, as a tap on a row of the first channel's list opens it.
		ListView rows = ((StickyListHeadersListView) activity.findViewById(R.id.news_fragment_list)).getWrappedList();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity article = Robolectric.buildActivity(newsDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(article.getWindow().getDecorView().getRootView(), "Artículo", "article.png");
	}

	/** Lays the screen out at a phone's size, prints its visible texts and saves it as a PNG. */
	private static void show(View root, String title, String fileName) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("=== " + title + " ===\n" + texts);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target") + "/start/" + fileName);
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== PNG: " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) out.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
		}
	}
}
