/*
 * Lateral menu row that shows the login state. While attached it is registered with LoginManager
 * and receives LoginEvent through an Otto subscription, switching the progress bar, avatar, logout
 * button and text for the LOGGED, LOGGING and UNLOGGED states; it unregisters on detach. A click
 * on the row goes to the OnLoginRowClickedListener, while the logout button logs out and resets
 * the row. Row and divider backgrounds use the drawable names held in LateralMenuItem when they
 * are set, and fixed colour resources otherwise.
 */
package com.belrarix.newsApp.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.lateralMenu.LateralMenuItem;
import com.belrarix.newsApp.utils.ResourcesUtils;
import com.squareup.otto.Subscribe;

@SuppressLint("ViewConstructor")
public class LoginRowView extends RelativeLayout implements View.OnClickListener {

	private int DRAWABLE_ITEM;
	private int DRAWABLE_DIVIDER;

	@InjectView(R.id.text) TextView mText;
	@InjectView(R.id.avatarIV) ImageView mAvatarIV;
	@InjectView(R.id.logoutIB) ImageView mLogoutIB;
	@InjectView(R.id.progressBar1) ProgressBar mProgressBar;
	@InjectView(R.id.row_divider) View rowDivider;
	OnLoginRowClickedListener mListener;

	// Interface
	public interface OnLoginRowClickedListener {
		public void onRowClicked(LoginRowView view);
	}

	public LoginRowView(Context ctx, OnLoginRowClickedListener theListener) {
		super(ctx);

		DRAWABLE_ITEM = R.color.lateral_menu_list_item_bg_selector;
		DRAWABLE_DIVIDER = R.color.lateral_menu_list_item_divider_color_off;

		mListener = theListener;
		
		setClickable(true);
		setOnClickListener(this);

		// Inflating must come before ButterKnife.inject, because injection looks up the child
		// views in the inflated layout; rowDivider is used just below.
		LayoutInflater.from(ctx).inflate(R.layout.lateral_menu_login_layout, this, true);
		ButterKnife.inject(this, this);
		
		// A non-empty drawable name is resolved to a resource id at run time; a null or empty name
		// falls back to the selector colour.
		if (LateralMenuItem.sideMenuGeneralBgDrawableOn != null && !LateralMenuItem.sideMenuGeneralBgDrawableOn.isEmpty()) {
			setBackgroundResource(ResourcesUtils.getResourceId(getContext(), LateralMenuItem.sideMenuGeneralBgDrawableOn));
		} else {
			setBackgroundColor(getResources().getColor(DRAWABLE_ITEM));
		}
		
		if (LateralMenuItem.sideMenuGeneralDividerDrawableOn != null && !LateralMenuItem.sideMenuGeneralDividerDrawableOn.isEmpty()) {
			rowDivider.setBackgroundResource(ResourcesUtils.getResourceId(getContext(), LateralMenuItem.sideMenuGeneralDividerDrawableOn));
		} else {
			rowDivider.setBackgroundColor(getResources().getColor(DRAWABLE_DIVIDER));
		}
	}

	// Overrides
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering only while attached means events are delivered to the row only while it is
		// in a window.
		LoginManager.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LoginManager.unregister(this);
	}

	@Subscribe
	public void loginEventOcurred(LoginEvent event) {
		switch(event.mCurrentState) {
		case LOGGED:
			showLoggedStatus(event.mUsername);
			break;
		case LOGGING:
			showLoggindStatus();
			break;
		case UNLOGGED:
			showUnloggedStatus();
			break;
		}
	}

	// Private methods
	private void showLoggedStatus(String username) {
		mProgressBar.setVisibility(View.GONE);
		mAvatarIV.setVisibility(View.VISIBLE);
		mLogoutIB.setVisibility(View.VISIBLE);
		// Put username
		mText.setText(username);
	}

	/**
	 * The avatar and logout button go INVISIBLE rather than GONE, so they keep their space while
	 * the progress bar shows, and the text is left as it was.
	 */
	private void showLoggindStatus() {
		mProgressBar.setVisibility(View.VISIBLE);
		mAvatarIV.setVisibility(View.INVISIBLE);
		mLogoutIB.setVisibility(View.INVISIBLE);
	}

	private void showUnloggedStatus() {
		mProgressBar.setVisibility(View.GONE);
		mAvatarIV.setVisibility(View.VISIBLE);
		mLogoutIB.setVisibility(View.INVISIBLE);
		// Put default text
		mText.setText(R.string.login_title);
	}

	// Listeners
	@OnClick(R.id.logoutIB)
	public void doLogout() {
		// The row switches to the unlogged look at once instead of waiting for a LoginEvent.
		LoginManager.doLogout();
		showUnloggedStatus();
	}

	@Override
	public void onClick(View v) {
		if(mListener != null) {
			mListener.onRowClicked(this);
		}  
	}
}
