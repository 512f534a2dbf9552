package com.belrarix.newsApp;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** La actividad de arranque tal como la abre un usuario, tras la primera sincronización, con su menú lateral. */
public class Launcher {

	public final NewsAppActivity activity;
	public final ListView menu;

	public Launcher() throws InterruptedException {
		// El modelo del menú es único en el proceso: cada apertura empieza como un arranque nuevo
		LateralMenuModel.getInstance().clear();
		settle(); // primera sincronización de newsApp.onCreate
		activity = Robolectric.buildActivity(NewsAppActivity.class).setup().get();
		menu = (ListView) activity.getLateralMenuFragment().getView();
		settle();
	}

	/** Al acabar una prueba: ninguna sincronización en curso llega a la siguiente, y el menú queda vacío. */
	public static void close() throws InterruptedException {
		settle();
		LateralMenuModel.getInstance().clear();
	}

	/** Deja correr el hilo principal hasta que no queda sincronización en curso. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10 || (newsApp.getSyncManager().isSyncing() && i < 3000); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public List<String> menuTitles() {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, menu).findViewById(R.id.menu_lateral_list_item_title);
			if (title != null) result.add(title.getText().toString());
		}
		return result;
	}

	public int menuPosition(String title) {
		return menu.getHeaderViewsCount() + menuTitles().indexOf(title);
	}

	/** Un toque en la fila del menú con ese título. */
	public void clickMenu(String title) throws InterruptedException {
		int position = menuPosition(title);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		settle();
	}
}
