/*
 * Shows one channel's news as swipeable pages. newInstance stores the starting channel and
 * list-item positions on the new fragment and puts the menu model in a static field; onCreate
 * restores the positions from saved state or arguments. onCreateView builds a NewsPagerAdapter
 * over the model, turns the absolute channel position into a page index, selects that page and
 * starts the read section for its channel. Each page selection posts a PageEvent carrying the
 * absolute model index on the shared static bus. A screen view is sent only when the selected page
 * index changes.
 */
package com.belrarix.newsApp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.MAS.RSSMASHelper;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.NewsViewPager;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;
import com.belrarix.newsApp.newsApp;
import com.squareup.otto.Bus;

/**
 * Fragmento con las noticias de un canal en forma de NewsPagerAdapter
 *
 */

public class NewsViewPagerFragment extends Fragment {

    // Claves de los parámetros del bundle
    public interface initBundle {
        String LISTITEM_POSITION = "list_position";
        String POSITION = "position";
    }

    /**
     * Static, so the first-view analytics hit in onCreateView is sent once per process, not once
     * per fragment.
     */
    private static boolean sendEvent = true;

    int currentPosition;

    int initialListItemPosition;
    /**
     * Static last selected page index, shared by every instance; it starts at -1, so the first
     * selection of any page is always tracked.
     */
    public static int position = -1;

    NewsViewPager newsPager;
    /**
     * Static, so the model given to newInstance is still there in onCreate; a fragment the system
     * recreates without newInstance falls back to LateralMenuModel.getInstance().
     */
    static LateralMenuModel lateralMenuModel;

    public static class PageEvent {
        int index = 0;

        public PageEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public static final Bus NEWS_PAGER_BUS = new Bus();

    NewsPagerAdapter adapter;

    public NewsPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The positions are stored in fields, not in arguments, so only onSaveInstanceState keeps them
     * when the fragment is recreated.
     */
    public static NewsViewPagerFragment newInstance(int position, int listItemPosition, LateralMenuModel model) {
        NewsViewPagerFragment myFragment = new NewsViewPagerFragment();

        lateralMenuModel = model;

        myFragment.currentPosition = position;
        myFragment.initialListItemPosition = listItemPosition;

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreado por el sistema sin newInstance (p. ej. tras matar el proceso) no hay modelo estático
        if (lateralMenuModel == null)
            lateralMenuModel = LateralMenuModel.getInstance();

        // En caso de que el savedinstance no sea nulo
        if (savedInstanceState != null) {
            // Saved state takes priority over arguments; a missing key reads as 0.
            currentPosition = savedInstanceState.getInt((initBundle.POSITION));
            initialListItemPosition = savedInstanceState.getInt(initBundle.LISTITEM_POSITION);
            // Si se consiguen los argumentos
        } else if (getArguments() != null) {
            currentPosition = getArguments().getInt((initBundle.POSITION));
            initialListItemPosition = getArguments().getInt(initBundle.LISTITEM_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guarda todo lo necesario para la reconstrucción del fragmento posteriormente
        super.onSaveInstanceState(outState);
        outState.putInt(initBundle.POSITION, currentPosition);
        outState.putInt(initBundle.LISTITEM_POSITION, initialListItemPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Crea el layout donde están los pagers con las noticias para el fragmento
        View result = inflater.inflate(R.layout.news_fragment_pager_layout, null);
        newsPager = (NewsViewPager) result.findViewById(R.id.news_pager);
        newsPager.setId("VP".hashCode());

        // Establece la vieweadpter acorde a los pagers
        adapter = new NewsPagerAdapter(getChildFragmentManager(), lateralMenuModel);
        newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                // Because position is updated only after this check, selecting the same index
                // again sends no screen view, but the bus event below is still posted.
                if (position != newPosition) {
                    // Page indices are mapped back to absolute model indices; the item there is
                    // assumed to be a Channel.
                    Channel channel = (Channel) lateralMenuModel.get(adapter.getAbsoluteIndexOfItemAt(newPosition));
                    Tracker t = newsApp.getTracker();
                    t.setScreenName("Feed - " + channel.getName());
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                }
                position = newPosition;
                // Subscribers receive the absolute model index rather than the page index.
                NEWS_PAGER_BUS.post(new PageEvent(adapter.getAbsoluteIndexOfItemAt(newPosition)));
            }
        });

        newsPager.setAdapter(adapter);
        newsPager.setPagingEnabled(ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, "swipe_news_table_enable"));

        // currentPosition is an absolute model index; the adapter converts it, for example
        // absolute 5 maps to whatever page shows that channel.
        final int newPosition = adapter.getPageIndexForAbsolutePosition(currentPosition);

        // The saved list scroll position is handed to the adapter for the starting page before
        // that page is selected.
        adapter.setInitialListPosition(newPosition, initialListItemPosition);

        newsPager.setCurrentItem(newPosition);

        Channel channel = (Channel) lateralMenuModel.get(adapter.getAbsoluteIndexOfItemAt(newPosition));
        RSSMASHelper.startReadSection(channel);
        // Google Analytics
        if (sendEvent) {
            Tracker tracker = newsApp.getTracker();
            if (tracker != null) {
                tracker.setScreenName("Feed - " + channel.getName());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            // The flag is cleared even when the tracker is null, so no later instance retries the
            // first hit.
            sendEvent = false;
        }

        return result;
    }

    // Selecciona una página absoluta en el adapter
    public void selectPageForAbsolutePosition(int position) {
        // Callers pass an absolute model index, converted to a page the same way as in
        // onCreateView.
        newsPager.setCurrentItem(adapter.getPageIndexForAbsolutePosition(position));
    }

    public void selectPageForAbsolutePosition(int position, boolean smoothScroll) {
        newsPager.setCurrentItem(adapter.getPageIndexForAbsolutePosition(position), smoothScroll);
    }
}
