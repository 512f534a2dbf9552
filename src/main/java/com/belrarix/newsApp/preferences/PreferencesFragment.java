/*
 * Dialog that lists cursor rows as checkable items and collects the user's toggles. Column 0 of
 * each row is its key, column 1 is its label and column 2 is its stored state, with 1 meaning
 * checked. mChanges records only the keys whose shown state differs from column 2, and
 * mNumSelected counts checked rows so that at least one can be required. Save hands the changes to
 * the fragment set with setFragmentToNotify through onActivityResult, using the number of changes
 * as the result code; Cancel sends 0. The instance is retained, and the changes and title also go
 * through the saved state bundle.
 */
package com.belrarix.newsApp.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrarix.newsApp.R;

public class PreferencesFragment extends DialogFragment {
	
	SimpleCursorAdapter mAdapter;
	SparseBooleanArray mChanges;
	int mNumSelected;
	String mTitle;
	boolean mForceOneSelection = false;
	private Fragment mFragmentToNotify;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        	recoverFromBundle(savedInstanceState);
    }
	
	public void setFragmentToNotify (Fragment fragment) {
		mFragmentToNotify = fragment;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        saveChanges(null, savedInstanceState);
    }

	@SuppressLint("UseSparseArrays")
	public static PreferencesFragment getInstance(Context ctx, Cursor c, String title, boolean forceSelection) {			
		final PreferencesFragment fragment = new PreferencesFragment();
		
		fragment.mChanges = new SparseBooleanArray();		
		
		// Create CursorAdapter
		fragment.mAdapter = new SimpleCursorAdapter(
				ctx,
				R.layout.list_item_checkbox,
				c,
				new String[] {"_id"},
				new int[] {R.id.checkedTextView}, 0);
		
		fragment.mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.checkedTextView) {
					
					int position = cursor.getInt(0);
					boolean isChecked = false;
					
					CheckedTextView ctv = (CheckedTextView)view;
					ctv.setText(cursor.getString(1));
					
					// Checkbox selected or not
					if (fragment.mChanges.indexOfKey(position) >= 0) {
						isChecked = fragment.mChanges.get(position);
					} else {
						if (cursor.getInt(2)==1)
							isChecked = true;
					}
					ctv.setChecked(isChecked);
					
	        		return true;
				}
				return false;
			}
		});
		
		// Calculate number of selected checkboxes
		fragment.mNumSelected = 0;
		if (c.moveToFirst()) {
			do {
				// Summing column 2 counts checked rows only when it holds 0 or 1; the loop leaves
				// the cursor past its last row, and the adapter repositions the cursor itself when
				// binding.
				fragment.mNumSelected += c.getInt(2);
			} while (c.moveToNext());
		}
		
		fragment.mTitle = title;
		fragment.mForceOneSelection = forceSelection;
		// Retaining keeps the adapter, its cursor and mNumSelected across configuration changes,
		// none of which the saved bundle holds.
		fragment.setRetainInstance(true);
		
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Create ListView with CursorAdapter
	    ListView list = new ListView(getActivity());
	    list.setBackgroundColor(Color.WHITE);
	    list.setAdapter(mAdapter);
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				
				boolean fi;
				boolean fo;
				
				// Prepare checkbox status
				Cursor cursor = mAdapter.getCursor();
				if (cursor != null && cursor.moveToPosition(position)) {
				
					int key = cursor.getInt(0);
					
					if (cursor.getInt(2) == 1)
						fi = true;
					else
						fi = false;
					
					// fo ends as the row's new state: a first toggle records !fi, and a second
					// toggle drops the entry and returns to fi.
					fo = fi;
					
					// Update checkbox status
					if (mChanges.indexOfKey(key) < 0) {
						mChanges.put(key, !fi);
						fo = !fo;
					} else {
						mChanges.delete(key);
					}
					
					// Update selected channel items
					if (!fo) {
						mNumSelected--;
						// Undoes the toggle when it would leave nothing checked. For example, if
						// the only stored-checked row (fi true, count 1) is clicked, mChanges gets
						// key to false and the count drops to 0; the count then goes back to 1,
						// the entry is removed, and the return skips flipping the view.
						if (mNumSelected == 0 && mForceOneSelection)
						{
							mNumSelected++;
							if (fi)
								mChanges.delete(key);
							else
								mChanges.put(key, true);
							// Show toast
							Toast.makeText(getActivity(), getString(R.string.toast_one_minimum_selection), Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						mNumSelected++;
					}
				}
				
				// Perform checkbox change
				CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.checkedTextView);
				// The view is flipped directly rather than rebound, matching the state just
				// recorded.
				ctv.setChecked(ctv.isChecked() ? false : true);
			}
			
		});
	    
		// Create Dialog
	    return (new AlertDialog.Builder(getActivity())
	    				.setCancelable(false)
	                    .setView(list)
	                    .setTitle(mTitle)	                    
	                    .setPositiveButton(R.string.dialog_settings_save, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	Fragment fragment = mFragmentToNotify;
	                        	if (fragment != null) {
	                        		if (mChanges.size() > 0) {
			                        	Intent intent = new Intent();
			                        	saveChanges(intent, null);
			                        	// positionArray holds the column-0 keys, not list
			                        	// positions; when nothing changed, the result code is 0
			                        	// and no Intent is sent.
			                        	fragment.onActivityResult(getTargetRequestCode(), mChanges.size(), intent);
			                        } else {
			                        	fragment.onActivityResult(getTargetRequestCode(), mChanges.size(), null);
			                        }
	                        	}	                        	
	                        	dismiss();
	                        }
	                    })
	                    .setNegativeButton(R.string.dialog_settings_cancel, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	Fragment fragment = mFragmentToNotify;
	                        	if (fragment != null) {
	                        		fragment.onActivityResult(getTargetRequestCode(), 0, null);
	                        	}
	                        	dismiss();
	                        }
	                    })
	                    .create());
	}
	
	void saveChanges(Intent intent, Bundle bundle) {
		int size = mChanges.size();
		// key and value are parallel arrays in mChanges order, so index i of one pairs with index
		// i of the other; either target may be null.
		int key[] = new int[size];
		boolean value[] = new boolean[size];
		
		for (int i=0; i<size; i++) {
			key[i] = mChanges.keyAt(i);
			value[i] = mChanges.valueAt(i);
		}
		
		if (intent != null) {
			intent.putExtra("positionArray", key);
			intent.putExtra("statusArray", value);
			intent.putExtra("channelsName", mTitle);			
		}
		
		if (bundle != null) {
			bundle.putIntArray("positionArray", key);
			bundle.putBooleanArray("statusArray", value);
			bundle.putString("channelsName", mTitle);
		}
	}
	
	void recoverFromBundle(Bundle bundle) {
		int key[] = bundle.getIntArray("positionArray");
		boolean value[] = bundle.getBooleanArray("statusArray");
		mTitle = bundle.getString("channelsName");
		
		mChanges = new SparseBooleanArray();
		// Assumes both arrays were written together by saveChanges and so have the same length.
		for (int i=0, j=key.length; i<j; i++) {
			mChanges.put(key[i], value[i]);
		}
	}
	
	@Override
	public void onDestroyView() {
	    Dialog dialog = getDialog();
	    // Clear the dismiss message of a retained dialog
	    if (dialog != null && getRetainInstance()) {
	        // Without this, the retained dialog would be dismissed when its view is destroyed
	        // during a configuration change.
	        dialog.setDismissMessage(null);
	    }
	    super.onDestroyView();
	}
}
