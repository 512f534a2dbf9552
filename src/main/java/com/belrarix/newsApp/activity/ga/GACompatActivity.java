/*
 * Abstract AppCompat base activity that shows a custom ActionBarView in the action bar, recentres
 * its logo after configuration changes and menu creation, and keeps AppStatusService bound while
 * started. setupActionBar must run before updateActionBar, which reads the view it created.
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

public abstract class GACompatActivity extends AppCompatActivity {

	protected ActionBarView actionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	 * One connection is shared by all instances, and its callbacks ignore the binder, so binding
	 * only makes BIND_AUTO_CREATE start the service and hold it while bound.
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
		// Paired with the bind in onStart; unbinding a connection that is not bound throws
		// IllegalArgumentException.
		unbindService(mConnection);
	}

	private void setupActionBar() {
		// getSupportActionBar returns null when the theme has no action bar, so this activity
		// needs a theme that provides one.
		ActionBar actionBar = getSupportActionBar();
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
        // Zero specs mean UNSPECIFIED, so the logo reports its natural width.
        imgLogo.measure(0, 0);
        int imgSize = imgLogo.getMeasuredWidth();
        
        if (actionBarView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
            if (params != null) {
                // Screen centre minus half the logo minus 1.4 back-drawable widths, in integer
                // pixels; e.g. width 720, logo 200, drawable 50 gives 360 - 100 - 70 = 190.
                int leftMargin = ( (int) ( (actionBarWidth/ 2 - imgSize/2) - (getResources().getDrawable(R.drawable.action_bar_logo_back).getIntrinsicWidth()* 1.4) ));
                if (leftMargin <= 0) leftMargin = 0;

                params.leftMargin = leftMargin;
            }
        }
    }

}
