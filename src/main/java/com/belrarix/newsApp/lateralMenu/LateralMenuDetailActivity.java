/*
 * Adds a master-detail layout to the drawer activity: when the inflated layout contains the detail
 * frame, a second fragment container sits beside the main one. Devices whose tabletLayout resource
 * is false are fixed to portrait. Each main fragment change shows the detail pane unless
 * putFragmentWithoutDetail has set a one-time flag to hide it. Ads go into main_layout instead of
 * the main frame.
 */
package com.belrarix.newsApp.lateralMenu;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belrarix.newsApp.R;

/**
 * Clase heredada por las que implementan el patrón Master-Detail.
 * Proporciona métodos para mostrar el master y el detail cuando el layout contiene el panel de detalle.
 */
public abstract class LateralMenuDetailActivity extends LateralMenuActivity {

    private static final int ID_DETAIL_FRAME = R.id.lateral_menu_detail_detail_layout;
    private static final String TAG_DETAIL_FRAGMENT = "LMA_DETAIL";

    private boolean mTabletLayout;
    private View mDetailLayout;
    private Fragment mDetailFragment;
    /**
     * One-time flag read and cleared by the next putFragment call.
     */
    private boolean mHideDetailFragment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is set by the resource, while mTabletLayout is set by whether the
        // detail frame exists in the layout.
        if (!getResources().getBoolean(R.bool.tabletLayout)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (findViewById(ID_DETAIL_FRAME) != null) {
            mTabletLayout = true;
            mDetailLayout = findViewById(ID_DETAIL_FRAME);
        } else {
            mTabletLayout = false;
        }

        if (savedInstanceState != null) {
            // The fragment manager has already restored the detail fragment, so only the field is
            // filled in again.
            mDetailFragment = getSupportFragmentManager().findFragmentById(ID_DETAIL_FRAME);
        }
    }

    public boolean isTabletLayout() {
        return mTabletLayout;
    }

    @Override
    protected void addViewAtBottom(View v) {
        // Ads are put into main_layout so they span the whole content area and not just the main
        // fragment's frame.
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        mainLayout.addView(v);
    }

    @Override
    protected void addViewAtTop(View v) {
        ((ViewGroup) findViewById(R.id.main_layout)).addView(v, 0);
    }

    public void putMainFragment(Fragment newFragment) {
        putFragment(newFragment);
    }

    public void putMainFragment(Fragment fg, boolean close, long delayMillis) {
        putFragment(fg, close, delayMillis);
    }

    public Fragment getDetailFragment() {
        return mDetailFragment;
    }

    public void putDetailFragment(Fragment newDetailFragment) {
        mDetailFragment = newDetailFragment;
        // The tag lets the detail fragment be found by name as well as by container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ID_DETAIL_FRAME, newDetailFragment, TAG_DETAIL_FRAGMENT)
                .commit();
    }

    @Override
    public void putFragment(Fragment newFragment) {
        if (mTabletLayout) {
            // The pane is hidden only if putFragmentWithoutDetail asked for it, and the flag is
            // cleared so the next call shows the pane again.
            mDetailLayout.setVisibility(mHideDetailFragment ? View.GONE : View.VISIBLE);
            mHideDetailFragment = false;
        }

        super.putFragment(newFragment);
    }

    public void putFragmentWithoutDetail(Fragment fg, boolean close, long delayMillis) {
        if (mTabletLayout) {
            mHideDetailFragment = true;
        }

        // The superclass method calls putFragment(Fragment), which resolves to the override above,
        // so the flag set here is read and cleared there.
        super.putFragment(fg, close, delayMillis);
    }

}
