package com.belrarix.newsApp.lateralMenu;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrarix.newsApp.newsApp;
import com.belrarix.newsApp.preferences.PreferencesFragment;
import com.belrarix.newsApp.provider.newsAppDBClasses;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lista del menú lateral sobre el LateralMenuModel. El botón de edición de una sección abre el
 * selector de sus canales (PreferencesFragment), cuyo resultado llega a onActivityResult.
 */
public class LateralMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final int REQUEST_SECTION_CHANNELS = 1;
	private static final String TAG_SECTION_CHANNELS = "section_channels";

	private LateralMenuListener mListener;
	private LateralMenuListAdapter mAdapter;
	private ListView mList;
	// Las vistas de cabecera y pie pueden llegar antes de que exista la lista
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	public void setLateralMenuListener(LateralMenuListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setDivider(null);
		for (View v : mHeaderViews)
			mList.addHeaderView(v, null, false);
		for (View v : mFooterViews)
			mList.addFooterView(v, null, false);
		mAdapter = new LateralMenuListAdapter(getActivity(), LateralMenuModel.getInstance()) {
			@Override
			public void onHeaderEditButtonClicked(int position, LateralMenuItemList item) {
				showSectionChannels(item.getName());
			}
		};
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		return mList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null)
			mListener.onLateralMenuItemClicked(position - mList.getHeaderViewsCount(), (LateralMenuItem) parent.getItemAtPosition(position));
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		if (mList != null)
			mList.addHeaderView(view, null, false);
	}

	public void addFooterView(View view) {
		mFooterViews.add(view);
		if (mList != null)
			mList.addFooterView(view, null, false);
	}

	public void refreshList(LateralMenuItemList list) {
		LateralMenuModel.getInstance().replaceList(list);
		refresh();
	}

	// El adaptador no avisa a la lista de sus cambios: tras cambiar el número de filas se vuelve a
	// poner el adaptador
	public void refresh() {
		if (mList != null)
			mList.setAdapter(mAdapter);
	}

	// Vuelve a pintar las filas (p. ej. tras cambiar la fila seleccionada)
	public void refreshRows() {
		if (mList != null)
			mList.invalidateViews();
	}

	private void showSectionChannels(String sectionName) {
		Cursor c = getActivity().getContentResolver().query(newsAppDBClasses.ChannelDB.CONTENT_URI,
				new String[] { "_id", "name", "enable" }, "listname=?", new String[] { sectionName }, "_id asc");
		PreferencesFragment chooser = PreferencesFragment.getInstance(getActivity(), c, sectionName, true);
		chooser.setFragmentToNotify(this);
		((LateralMenuActivity) getActivity()).showFragmentDialog(chooser, TAG_SECTION_CHANNELS, REQUEST_SECTION_CHANNELS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SECTION_CHANNELS || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Solo vienen los canales cambiados: los que quedan activos son los nuevos
		int[] ids = data.getIntArrayExtra("positionArray");
		boolean[] enabled = data.getBooleanArrayExtra("statusArray");
		int[] newIds = new int[ids.length];
		int numNew = 0;
		for (int i = 0; i < ids.length; i++) {
			ContentValues values = new ContentValues();
			values.put(newsAppDBClasses.ChannelDB.ENABLE, enabled[i] ? 1 : 0);
			getActivity().getContentResolver().update(newsAppDBClasses.ChannelDB.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(ids[i]) });
			if (enabled[i])
				newIds[numNew++] = ids[i];
		}
		if (mListener != null)
			mListener.onLateralMenuChanged();
		newsApp.getSyncManager().addChannelsToSync(Arrays.copyOf(newIds, numNew));
	}
}
