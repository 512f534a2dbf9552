/*
 * Abstract preference-screen base built on AppCompatPreferenceActivity that replaces the action
 * bar content with an ActionBarView, enables the home button, and recentres the logo on
 * configuration changes and menu creation. AppStatusService is bound for the started period
 * through a static connection whose callbacks do nothing.
 */
package com.belrarix.newsApp.activity.ga;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.ActionBarView;
import com.belrarix.newsApp.UIUtils.DeviceUtils;
import com.belrarix.newsApp.service.AppStatusService;
import com.belrarix.newsApp.utils.AppCompatPreferenceActivity;

public abstract class GASherlockPreferenceActivity extends AppCompatPreferenceActivity {

	protected ActionBarView actionBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup custom ActionBar view
		setupActionBar();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);
		updateActionBar();
		return result;
	}
	
	/**
	 * Shared across all instances and never reads the binder; the bind exists to keep the service
	 * alive.
	 */
	private final static ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName cn, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service on the first bind if it is not running.
		bindService(new Intent(this, AppStatusService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mConnection);
	}
	
	/** Loads the ActionBar view */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Custom display must be on for setCustomView to take effect.
		actionBar.setDisplayShowCustomEnabled(true);

		if (actionBarView == null) { // First time setup
			actionBarView = new ActionBarView(this);
		}
		actionBar.setHomeButtonEnabled(true);
		actionBar.setCustomView(actionBarView);
	}
	
	/** Locks the logo next to the menu toggle, ensuring it is centered on all orientations and configurations */
    public void updateActionBar() {
    	ImageView imgLogo = (ImageView) actionBarView.findViewById(R.id.action_bar_layout_logo);
    	int actionBarWidth = DeviceUtils.getScreenWidth(this);
        // A zero spec is UNSPECIFIED with size 0, letting the image measure to its content width.
        imgLogo.measure(0, 0);
        int imgSize = imgLogo.getMeasuredWidth();
        
        if (actionBarView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            if (params != null) {
                // Computed in double and truncated; e.g. width 480, logo 120, drawable 40 gives
                // 240 - 60 - 56 = 124.
                int leftMargin = ( (int) ( (actionBarWidth/ 2 - imgSize/2) - (getResources().getDrawable(R.drawable.action_bar_logo_back).getIntrinsicWidth()* 1.4) ));
                // Clamp so a wide logo or back drawable on a narrow screen yields 0 rather than a
                // negative margin.
                if (leftMargin <= 0) leftMargin = 0;

                params.leftMargin = leftMargin;
            }
        }
    }
	
}
