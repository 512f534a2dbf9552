/*
 * Builds a screen with a toolbar, a side menu fragment in its own frame and swappable content
 * fragments in the main frame, with optional banner ads put above or below that content. onCreate
 * must run before anything else. It inflates the layout and wires the drawer and its listener. It
 * then restores or creates the menu fragment and asks the subclass to fill the menu model, failing
 * if the model stays empty. While the drawer slides, the listener shifts the content sideways, and
 * on open or close it swaps the home indicator between the two drawables given to the logo
 * setters. The ad views are kept in two fields so onDestroy can release them.
 */
package com.belrarix.newsApp.lateralMenu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.ActionBarView;
import com.belrarix.newsApp.UIUtils.DeviceUtils;
import com.belrarix.newsApp.advertising.AdWebView;

/**
 * Activity base con menú lateral (DrawerLayout), contenido principal y publicidad.
 * Los proyectos heredan de esta clase y rellenan el modelo del menú lateral.
 */
public abstract class LateralMenuActivity extends AppCompatActivity implements LateralMenuListener {


    public static final String TAG = LateralMenuActivity.class.getSimpleName();

    /**
     * Serves both as the container for content fragments and as the parent that addViewAtTop and
     * addViewAtBottom put ad views into.
     */
    protected static final int ID_MAIN_FRAME = R.id.main_frame_layout;
    private static final int ID_MENU_FRAME = R.id.lateralMenuContent;

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    protected LateralMenuFragment mMenuFragment;

    // Layout content and sidebar
    private View layoutSidebar;
    private View layoutContent;
    /**
     * Typed as Object because it holds either an AdView or a PublisherAdView, whichever was added
     * last at that position, so every use checks or casts the concrete class.
     */
    private Object mTopAd;
    private Object mBottomAd;
    protected ActionBarView actionBarView;
    private Toolbar toolbar;

    // Background actionBar
    private int drawableOpen;
    /**
     * Drawable resource ids for the home indicator; both stay 0 until the logo setters are called.
     */
    private int drawableClosed;

    // Current Fragment at Content
    protected Fragment mContentFragment;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // Get Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get Layouts
        layoutContent = findViewById(R.id.main_layout);
        layoutSidebar = findViewById(ID_MENU_FRAME);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The content is moved aside by the drawer listener rather than covered, so the dimming
        // scrim is turned off.
        drawer.setScrimColor(Color.TRANSPARENT);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);

        // Listener to DrawerLayout
        drawer.setDrawerListener(drawerListener);
        toggle.syncState();

        // If is onCreate again can to exist already the fragment
        if (savedInstanceState != null){
            mContentFragment = getSupportFragmentManager()
                    .findFragmentById(ID_MAIN_FRAME);

            mMenuFragment = (LateralMenuFragment) getSupportFragmentManager()
                    .findFragmentById(ID_MENU_FRAME);
        }


        if (mMenuFragment == null) {
            mMenuFragment = new LateralMenuFragment();

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(ID_MENU_FRAME, mMenuFragment)
                    .commit();
            // Runs the commit at once, so the menu fragment is attached before onCreate goes on to
            // use it.
            fm.executePendingTransactions();
        }

        // Set on restored and new fragments alike, so the menu reports to this activity instance.
        mMenuFragment.setLateralMenuListener(this);

        // Rellenamos el modelo si está vacío
        LateralMenuModel model = LateralMenuModel.getInstance();
        // The model comes from getInstance, so when it already holds items populateLateralMenu is
        // skipped.
        if (model.size() == 0) {
            populateLateralMenu(LateralMenuModel.getInstance());

            // A subclass that adds no items stops creation with this exception.
            if (model.size() == 0){
                throw new RuntimeException("El Menu Lateral no puede estar vacía");
            }
        }

        // Runs last, so actionBarView exists before onCreateOptionsMenu calls updateActionBar.
        setupActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy AdMob's Ads
        if (mTopAd != null || mBottomAd != null) {
            // Each ad is cast to the class it was created as, and objects of any other class are
            // left alone.
            if (mTopAd != null) {
                if (mTopAd instanceof PublisherAdView) {
                    ((PublisherAdView) mTopAd).destroy();
                } else if (mTopAd instanceof AdView) {
                    ((AdView) mTopAd).destroy();
                }
            }
            if (mBottomAd != null) {
                if (mBottomAd instanceof PublisherAdView) {
                    ((PublisherAdView) mBottomAd).destroy();
                } else if (mBottomAd instanceof AdView) {
                    ((AdView) mBottomAd).destroy();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The logo margin is recomputed every time the options menu is built.
        updateActionBar();
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Abrir el Drawer
            case android.R.id.home:
                // The home button toggles the drawer on the START side, and result stays true to
                // mark the event as handled.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so the logo position is recalculated.
        updateActionBar();
    }

    // Private / Protected

    private void setupActionBar() {
        // Not null here because setSupportActionBar(toolbar) ran earlier in onCreate.
        ActionBar actionBar = getSupportActionBar();

        // Crear un ActionBarView en caso de que no venga del xml
        if (actionBarView == null) {
            actionBarView = new ActionBarView(this);
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setCustomView(actionBarView);
    }

    // PUBLIC

    public void setLogoDrawableOn(int drawableId) {
        // Stored for the drawer listener's onDrawerOpened; it is applied right away only if the
        // menu is open now, otherwise at the next opening.
        this.drawableOpen = drawableId;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Si el menu está abierto ponemos la imagen de menu abierto
            if (isMenuOpen()) {
                actionBar.setHomeAsUpIndicator(drawableId);
            }
        }
    }

    public void setLogoDrawableOff(int drawableId) {
        // Stored for onDrawerClosed; it is applied right away only while the menu is closed.
        this.drawableClosed = drawableId;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Si el menu está cerrado ponemos la imagen de apertura del menu
            if (!isMenuOpen()) {
                actionBar.setHomeAsUpIndicator(drawableId);
            }
        }
    }

    // ABSTRACT

    protected abstract void populateLateralMenu(LateralMenuModel model);
    protected LateralMenuModel getLateralMenuModel(){
        return LateralMenuModel.getInstance();
    }

    public void replaceList(LateralMenuItemList list) {
        // Delegates to the menu fragment, so it needs onCreate to have created or restored that
        // fragment.
        getLateralMenuFragment().refreshList(list);
    }

    public Fragment getCurrentFragment() {
        return mContentFragment;
    }

    public LateralMenuFragment getLateralMenuFragment() {
        return mMenuFragment;
    }

    // Advertising

    public void addTopAdmobAds(String adUnitId, AdRequest adRequest) {
        // AdMob banners use the fixed BANNER size, and the view is put at index 0 of the main
        // frame before loading.
        AdView adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);

        addViewAtTop(adView);
        adView.loadAd(adRequest);

        // A later top ad overwrites this field, and onDestroy releases only what the field holds
        // then.
        mTopAd = adView;
    }

    public void addTopDFPAds(String adUnitId, AdSize[] sizes, PublisherAdRequest publisherAdRequest) {
        PublisherAdView adView = new PublisherAdView(this);
        adView.setAdUnitId(adUnitId);
        // DFP views accept several sizes, and the served ad picks one of them.
        adView.setAdSizes(sizes);

        addViewAtTop(adView);
        adView.loadAd(publisherAdRequest);

        mTopAd = adView;
    }

    public void addBottomAdmobAds(String adUnitId, AdRequest adRequest) {
        AdView adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);

        addViewAtBottom(adView);
        adView.loadAd(adRequest);

        mBottomAd = adView;
    }

    public void addBottomDFPAds(String adUnitId, AdSize[] sizes, PublisherAdRequest publisherAdRequest) {
        PublisherAdView adView = new PublisherAdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(sizes);

        addViewAtBottom(adView);
        adView.loadAd(publisherAdRequest);

        mBottomAd = adView;

        ((PublisherAdView) mBottomAd).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((PublisherAdView) mBottomAd).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ((PublisherAdView) mBottomAd).setVisibility(View.GONE);
            }
        });
    }

    public void reloadBottomDFPAd(AdSize[] sizes, PublisherAdRequest publisherAdRequest) {
        // Works only after addBottomDFPAds; otherwise it throws and names the class found, or null
        // if no bottom ad was added.
        if (!(mBottomAd instanceof PublisherAdView))
            throw new IllegalStateException("Trying to replace " + (mBottomAd == null ? null : mBottomAd.getClass()) + " by PublisherAdView");

        ((PublisherAdView)mBottomAd).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((PublisherAdView) mBottomAd).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ((PublisherAdView) mBottomAd).setVisibility(View.GONE);
            }
        });

        ((PublisherAdView)mBottomAd).setAdSizes(sizes);
        ((PublisherAdView)mBottomAd).loadAd(publisherAdRequest);
    }

    /**
     * The web view is not stored in mBottomAd, so reloadBottomDFPAd and onDestroy do not see it.
     */
    public void addBottomAdWebView(int alturaEnDp, String url) {
        AdWebView adWebView = new AdWebView(this, alturaEnDp, url);

        addViewAtBottom(adWebView);
        adWebView.loadAd();
    }

    /**
     * Index 0 puts the view first in the container, above the content fragment.
     */
    protected void addViewAtTop(View v) {
        ((ViewGroup) findViewById(ID_MAIN_FRAME)).addView(v, 0);
    }

    protected void addViewAtBottom(View v) {
        ViewGroup mainLayout = (ViewGroup)findViewById(ID_MAIN_FRAME);
        // Appended as the last child, below the content.
        mainLayout.addView(v);
    }

    public void putFragment(Fragment newFragment) {
        // Recorded before the commit, which runs asynchronously, so getCurrentFragment returns the
        // new fragment even before findFragmentById can find it; nothing is added to the back
        // stack.
        mContentFragment = newFragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(ID_MAIN_FRAME, newFragment);
        ft.commit();
    }

    public void putFragment(Fragment newFragment, boolean close, long delayMillis) {
        putFragment(newFragment);

        if (close) {
            // Despite the name, toggleWithDelay only closes the drawer.
            toggleWithDelay(delayMillis);
        }
    }

    public void showFragmentDialog(DialogFragment fragmentDialog, String tag, int code) {
        // The menu fragment becomes the dialog's target, so results go to it under this request
        // code.
        fragmentDialog.setTargetFragment(getLateralMenuFragment(), code);
        fragmentDialog.show(getSupportFragmentManager(), tag);
    }


    // Listeners
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        // Used only below Honeycomb, as the start point of the next animation, since animations do
        // not change the view's real position.
        float lastTranslate = 0.0f;

        @Override
        public void onDrawerStateChanged(int status) {}

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Example: a sidebar 300 px wide at slideOffset 0.5 moves the content 150 px right; at
            // 1.0 the full 300 px.
            float moveFactor = (layoutSidebar.getWidth() * slideOffset);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                layoutContent.setTranslationX(moveFactor);
            } else {
                // A zero-length animation with fillAfter moves the content from the last offset to
                // the new one and keeps it there.
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                layoutContent.startAnimation(anim);

                lastTranslate = moveFactor;
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The indicator is swapped only when drawableOpen has been set.
            if (drawableOpen != 0) {
                getSupportActionBar().setHomeAsUpIndicator(drawableOpen);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawableOpen != 0) {
                getSupportActionBar().setHomeAsUpIndicator(drawableClosed);
            }
        }
    };

    public void setMenuHeaderView(View view) {
        // mMenuFragment is null only until onCreate has run.
        if (mMenuFragment == null) {
            throw new RuntimeException("No se puede añadir el header al menu porque el fragmento del menu no existe.");
        }

        mMenuFragment.addHeaderView(view);
    }

    public void setMenuFooterView(View view) {
        if (mMenuFragment == null) {
            throw new RuntimeException("No se puede añadir el header al menu porque el fragmento del menu no existe.");
        }

        mMenuFragment.addFooterView(view);
    }

    public boolean isMenuOpen() {
        return drawer.isDrawerOpen(Gravity.START);
    }

    public void toggleWithDelay(long delay) {
        // Posted on the drawer's view, so the close runs on the UI thread after at least delay
        // milliseconds.
        drawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDrawer();
            }
        }, delay);
    }
    public void updateActionBar() {
        // Sets the logo's left margin to centre it across the screen, less 1.4 times the back
        // drawable's width, never going below 0. Example: a 1080 px screen, a 200 px logo and a 48
        // px back drawable give 540 - 100 - 67.2 = 372.8, cast to 372.
        ImageView imgLogo = (ImageView)actionBarView.findViewById(R.id.action_bar_layout_logo);
        // Diferencia de tamaño entre el logo y el actionbarView
        int actionBarWidth = DeviceUtils.getScreenWidth(this);

        // measure(0,0) asks for the view's unconstrained size, so its width is known before the
        // first layout pass.
        imgLogo.measure(0,0);

        int imgSize = imgLogo.getMeasuredWidth();

        if (actionBarView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgLogo.getLayoutParams();

            if (params != null) {
                int leftMargin =(int)(actionBarWidth/2-imgSize/2-getResources().getDrawable(R.drawable.action_bar_logo_back).getIntrinsicWidth()*1.4);

                if (leftMargin <= 0) {
                    leftMargin = 0;
                }

                params.leftMargin = leftMargin;
            }
        }
    }

    // Bloquear DrawerMenu para evitar deslizamiento
    protected void lockDrawer() {
        // Stops the user from swiping the drawer open.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // Desbloquear DrawerMenu
    protected void unlockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    // Abrir el DrawerMenu
    protected void openDrawer() {
        // Both openDrawer and closeDrawer act on the sidebar view found in onCreate.
        drawer.openDrawer(layoutSidebar);
    }

    // Cerrar el DrawerMenu
    protected void closeDrawer() {
        drawer.closeDrawer(layoutSidebar);
    }
}
