package com.belrarix.newsApp.lateralMenu;

import java.util.ArrayList;

/**
 * Modelo del menú lateral: las filas en orden, cada sección (LateralMenuItemList) seguida de sus
 * elementos. Es único en la aplicación, así que sobrevive a la recreación de la actividad.
 */
public class LateralMenuModel {

	private static LateralMenuModel sInstance;

	private final ArrayList<Object> mRows = new ArrayList<Object>();

	public static synchronized LateralMenuModel getInstance() {
		if (sInstance == null)
			sInstance = new LateralMenuModel();
		return sInstance;
	}

	public int size() {
		return mRows.size();
	}

	public Object get(int position) {
		return mRows.get(position);
	}

	public boolean isHeader(int position) {
		return mRows.get(position) instanceof LateralMenuItemList;
	}

	// Una sección añade su cabecera y sus elementos
	public void add(Object row) {
		mRows.add(row);
		if (row instanceof LateralMenuItemList)
			mRows.addAll((LateralMenuItemList) row);
	}

	// Cambia la sección del mismo nombre (cabecera y elementos) por la dada
	public void replaceList(LateralMenuItemList list) {
		for (int i = 0; i < mRows.size(); i++) {
			if (isHeader(i) && ((LateralMenuItemList) mRows.get(i)).getName().equals(list.getName())) {
				LateralMenuItemList old = (LateralMenuItemList) mRows.get(i);
				mRows.subList(i, i + old.size() + 1).clear();
				mRows.add(i, list);
				mRows.addAll(i + 1, list);
				return;
			}
		}
	}

	public void clear() {
		mRows.clear();
	}
}
