/*
 * Hosts a mediaDetailFragment whose arguments are all the intent extras, so the item id reaches it
 * unchanged.
 */
package com.belrarix.newsApp.activity;

import android.os.Bundle;

import com.belrarix.newsApp.activity.ga.GASherlockFragmentActivity;
import com.belrarix.newsApp.fragment.mediaDetailFragment;

/**
 * Muestra el elemento multimedia cuyo id llega en el extra
 * mediaDetailFragment.initBundle.ITEMID.
 */
public class mediaDetailActivity extends GASherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation, when the fragment manager restores the existing fragment.
		if (savedInstanceState == null) {
			mediaDetailFragment f = new mediaDetailFragment();
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
	}
}
