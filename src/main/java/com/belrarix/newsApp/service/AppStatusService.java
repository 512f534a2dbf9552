package com.belrarix.newsApp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belrarix.newsApp.newsApp;

/**
 * Servicio que las actividades mantienen enlazado mientras estan visibles: mientras exista la
 * aplicacion esta en primer plano y funciona la sincronizacion automatica.
 */
public class AppStatusService extends Service {

	private final IBinder mBinder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		newsApp.getSyncManager().start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		newsApp.getSyncManager().stop();
		super.onDestroy();
	}
}
