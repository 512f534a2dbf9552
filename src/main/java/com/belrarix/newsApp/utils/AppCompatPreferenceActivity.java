/*
 * Routes the PreferenceActivity lifecycle and every content-view call through one lazily created
 * AppCompatDelegate, so the delegate owns the window's views. The create, post-create, resume and
 * configuration calls mirror what an AppCompatActivity does, keeping the support action bar in
 * step with the activity.
 */
package com.belrarix.newsApp.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity with the AppCompat action bar: the window is handed to an AppCompatDelegate,
 * so getSupportActionBar() works as in an AppCompatActivity.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	private AppCompatDelegate mDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The delegate's view factory has to be installed before super.onCreate, since any view
		// inflated earlier would miss the AppCompat versions of widgets.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		// The delegate sees the saved state before the base class does, so its window setup is
		// ready when PreferenceActivity builds its list.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		// All three setContentView forms and addContentView skip the base class, so the layout
		// lands in the delegate's content area below its action bar.
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	/**
	 * The delegate is built on first use and reused afterwards, so every override talks to the
	 * same instance; the null callback means no AppCompatCallback is registered.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
