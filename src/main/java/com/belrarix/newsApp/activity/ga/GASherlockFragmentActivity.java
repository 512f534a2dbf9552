/*
 * Abstract AppCompat base activity that installs a custom ActionBarView, recomputes the logo's
 * left margin on configuration changes and after the options menu is created, and binds
 * AppStatusService from onStart to onStop. Unlike its two sibling activities it takes the width
 * from DeviceUtils.getDeviceWidth and does not enable the home button, and its setupActionBar is
 * public and may be called again, reusing the existing view.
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
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.ActionBarView;
import com.belrarix.newsApp.UIUtils.DeviceUtils;
import com.belrarix.newsApp.service.AppStatusService;

public abstract class GASherlockFragmentActivity  extends AppCompatActivity {
	
	/**
	 * Simple class name, usable as a log tag.
	 */
	public static final String TAG = GASherlockFragmentActivity.class.getSimpleName();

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
	 * Static, so every instance shares it; the empty callbacks mean the binding is held only to
	 * keep the service created.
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
		bindService(new Intent(this, AppStatusService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must match the bindService in onStart; an unmatched unbind throws
		// IllegalArgumentException.
		unbindService(mConnection);
	}
	
	/** Loads the ActionBar view */
	public void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);

		// Repeated calls keep the same view instead of building a new one.
		if (actionBarView == null) { // First time setup
			actionBarView = new ActionBarView(this);
		}
		actionBar.setCustomView(actionBarView);
	}

	
	/** Locks the logo next to the menu toggle, ensuring it is centered on all orientations and configurations */
    public void updateActionBar() {
    	ImageView imgLogo = (ImageView) actionBarView.findViewById(R.id.action_bar_layout_logo);
    	int actionBarWidth = DeviceUtils.getDeviceWidth(this);
        imgLogo.measure(0, 0);
        int imgSize = imgLogo.getMeasuredWidth();
        
        if (actionBarView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            if (params != null) {
                // Example: device width 1080, logo 300, drawable 60 gives 540 - 150 - 84 = 306;
                // the product is a double, so the cast truncates.
                int leftMargin = ( (int) ( (actionBarWidth/ 2 - imgSize/2) - (getResources().getDrawable(R.drawable.action_bar_logo_back).getIntrinsicWidth()* 1.4) ));
                if (leftMargin <= 0) leftMargin = 0;

                params.leftMargin = leftMargin;
            }
        }
    }
    
}
