package com.belrarix.newsApp.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.ga.GASherlockPreferenceActivity;
import com.belrarix.newsApp.newsApp;

/**
 * Pantalla de ajustes: intervalo de sincronizacion automatica y tiempo que se guardan las noticias.
 */
public class newsAppPreferencesActivity extends GASherlockPreferenceActivity {

	// Milisegundos como texto; un valor no numerico desactiva la sincronizacion automatica.
	public static final String PREFS_SYNC = "prefs_sync";
	// Milisegundos como texto; -1 no borra nunca.
	public static final String PREFS_STORE = "prefs_store";
	// Instante (long) de la ultima sincronizacion.
	public static final String PREFS_LASTSYNC = "prefs_lastsync";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Al cambiar el tiempo de almacenamiento se borran las noticias que ya no entran en el.
		findPreference(PREFS_STORE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (!newValue.equals(((ListPreference) preference).getValue())) {
					newsApp.getInstance().startDelete(true);
				}
				return true;
			}
		});
	}
}
