package com.belrarix.newsApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.Section;
import com.belrarix.newsApp.classes.dao.ChannelDao;
import com.belrarix.newsApp.classes.dao.SectionDao;
import com.belrarix.newsApp.login.LoginManager;
import com.belrarix.newsApp.metric.MASInitializer;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.IOUtils;
import com.belrarix.newsApp.utils.UpdateToken;
import com.belrarix.newsApp.utils.Utils;
import com.protecmobile.mas.android.library.uuid.PM_UUID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observer;
import java.util.Vector;

public class newsApp extends MultiDexApplication implements Subject {

	private static final String PREFERENCE_FIRST_EXEC = "first_exec";
	private static newsApp _instance;

	public static final String ANALYTICS_ACTION_OPEN_WEB_LINK = "OpenWebLink";
	public static final String ANALYTICS_CATEGORY_EVENT_CONTENT = "EventContent";
    public static final String ANALYTICS_ACTION_SHARE = "share";
    private DeleteTask mDeleteTask;
	private Tracker mTracker;

	public interface notifyValues {
		public static final int SYNC_STARTED =-2;
		public static final int SYNC_FINISHED =-3;
		public static final int DELETE_FINISHED =-4;
	}
	
	private Vector<Observer> observers;
	private boolean needRefreshForDelete = false;
	private SyncManager mSyncManager;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, because LoginManager, SyncManager and the statics below reach the app through
		// getInstance().
		_instance = this;

        LoginManager.createInstance();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean firstExecution = settings.getBoolean(PREFERENCE_FIRST_EXEC, true);
        //forzar borrado de la bbdd de metricas
        String metricLastVersion = settings.getString("fixMetricVersion", null);
        // Only the first four characters are compared. Stored "4.0.x" gives "4.0.", which sorts
        // before "4.0.4" and deletes the database. The new value written here keeps this from
        // running again.
        if ( (metricLastVersion == null || metricLastVersion.substring(0, 4).compareTo("4.0.4") < 0)) {
            Log.d("App", "Borrado de la bbdd antigua.");
            settings.edit().putString("fixMetricVersion", "4.3.201704051856").apply();
            newsApp.this.deleteDatabase("metricMAS");
        }

        PM_UUID.init(this.getApplicationContext());




		observers = new Vector<Observer>();

		//Obtiene el nombre de la version de la app con la que ejecutamos por ultima vez.
		//Reiniciar el tiempo de borrado cuando instala una version nueva.
		String lastVersion = settings.getString("channelAppVersion",null);
		MASInitializer.init(this);
		mSyncManager = new SyncManager();
		// Runs on first launch, or whenever the stored channelAppVersion differs, ignoring case,
		// from the one written below. Default channels are reloaded and the webapp is copied
		// again.
		if ((firstExecution || !"4.3.201704051856".equalsIgnoreCase(lastVersion))) {


            //Guardar el valor por defecto de la pantalla de ajustes.
            String defaultValueStorage = getResources().getStringArray(R.array.pref_value_storage)[getResources()
                    .getInteger(R.integer.default_news_deletion_threshold)];
            String valueStorage =  settings.getString(newsAppPreferencesActivity.PREFS_STORE, defaultValueStorage);
            settings.edit().putString(newsAppPreferencesActivity.PREFS_STORE, valueStorage).apply();

            // Marcar que ya no es la primera ejecucion
			settings.edit().putBoolean(PREFERENCE_FIRST_EXEC, false).apply();


            //Volcar los canales por defecto en la base de datos.
            Section[] sectionsConfig = SectionDao.newInstance(ConfigManager.getSections()).findAllSections();

            ArrayList<Channel> channelArray = new ArrayList<Channel>();

            Section section;
            for (int i = 0; i < sectionsConfig.length; i++) {
                section = sectionsConfig[i];
                // Each channel of section i takes the section name as its listname. SyncManager
                // uses that name to group the sync report.
                ArrayList<Channel> channels = new ArrayList<Channel>(Arrays.asList( ChannelDao.newInstance(ConfigManager.getChannelsForSection(i)).findAllChannels()));
                for (Channel channel : channels) {
                    channel.setListName(section.getName());
                }
                channelArray.addAll(channels);
            }

            Channel[] channelsConfig = channelArray.toArray(new Channel[channelArray.size()]);

            // A sync is started only when the insert or update reports success.
            if (ChannelDao.newInstance(getContentResolver()).insertOrUpdate(channelsConfig)) {
                getSyncManager().doSync(false);
            }

            //Guarda el nombre de la version de la app con la que ejecutamos.
            settings.edit().putString("channelAppVersion","4.3.201704051856").apply();

            //copiar el webapp desde assets a una ruta accesible en disco
            IOUtils.copyAssetFileOrDir(this, "webapp", getFilesDir().getPath());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

    }

	public static newsApp getInstance() {
		return _instance;
	}

    /**
     * Obtener en modelo la comunicación con el sync manager
     * @return
     */
    public static SyncManager getSyncManager() {
        // onCreate normally creates the manager, so this only covers a null field. It needs
        // onCreate to have set _instance.
        if (_instance.mSyncManager == null) {
            _instance.mSyncManager = new SyncManager();
        }
        return _instance.mSyncManager;
    }


    // --------------------------- //
    // OBSERVAR LOS CAMBIOS
    // --------------------------- //

	@Override
	public void addObserver(Observer n) {
		observers.add(n);
	}

	@Override
	public void removeObserver(Observer o) {
		if (observers.indexOf(o) >= 0) {
			observers.remove(o);
		}
	}

	/**
	 * Ignores the observer argument and broadcasts to every observer, passing a null Observable.
	 */
	@Override
	public void notifyObserver(Observer o, Object arg) {
		for (Observer observer : observers) {
			observer.update(null, arg);
		}
	}

	
	// --------------------------- //
	// BORRADO
	// --------------------------- //

	public class DeleteTask extends AsyncTask<Void, Integer, Void> {

		private boolean mIsRunning = false;
		private ArrayList<String> mImages;
		private long mTimeThreshold;
		
		private boolean mDisplayMessage = false;
		
		public DeleteTask() {
			
		}
		
		public DeleteTask(boolean showMessage) {
			mDisplayMessage = showMessage;
		}
		
		protected void onPreExecute() {
			mIsRunning = true;
			//Obtener los ajustes de las preferencias.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String defaultValue = getResources().getStringArray(R.array.pref_value_storage)[getResources().getInteger(R.integer.default_news_deletion_threshold)];
			String value =  prefs.getString(newsAppPreferencesActivity.PREFS_STORE, defaultValue);
            prefs.edit().putString(newsAppPreferencesActivity.PREFS_STORE, value).apply();
			mTimeThreshold = Utils.parseIntWithDefaultValue(value,-1);
			//Convertimos el valor almacenado en timestamp con el instante mas antiguo que aceptamos
			if (mTimeThreshold>0) mTimeThreshold = System.currentTimeMillis()-(mTimeThreshold);
		}

		@Override
		protected Void doInBackground(Void... params) {

            int numDelete = 0;

			// A -1 threshold turns deletion off. Favorites are never deleted, and only the media
			// row count is reported.
			if (mTimeThreshold!=-1) {
				//Se borran las noticias.
				getApplicationContext().getContentResolver().delete(newsAppDBClasses.NewsItemDB.CONTENT_URI, "pubdate<? AND favorite=0", new String[]{String.valueOf(mTimeThreshold)});
			
				//Se borran los multimedias.
				numDelete = getApplicationContext().getContentResolver().delete(newsAppDBClasses.MediaItemDB.CONTENT_URI, "pubdate<? AND favorite=0", new String[]{String.valueOf(mTimeThreshold)});
			}

            if (numDelete > 0) {
                publishProgress(numDelete);
            }

			//BORRAR IMAGENES CACHE PARA FAVORITOS Y NEWS
			//Borrar las imagenes en cache que ya no pasan el filtro, por la existencias de los nuevos filtros, distintos tipos de pubdate
			//1 - obtener los cursores de la bbdd
			Cursor cursor = getApplicationContext().getContentResolver().query(newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[]{"_id","image"},null,null,null);
			if (cursor.moveToFirst()) {
				mImages = new ArrayList<String>(cursor.getCount());
				do {
					// Almacenar el hash de la URL de la imagen, como se hace al almacenar
					mImages.add(""+cursor.getString(1).hashCode());
				} while (cursor.moveToNext());
				
			} else mImages = new ArrayList<String>(0);
			cursor.close();

			cursor = getApplicationContext().getContentResolver().query(newsAppDBClasses.MediaItemDB.CONTENT_URI, new String[]{"_id","image","link"},null,null,null);
			if (cursor.moveToFirst()) {
				do {
					// Almacenar el hash de la URL de la imagen, como se hace al almacenar (un elemento sin imagen la tiene a null)
					mImages.add(""+String.valueOf(cursor.getString(1)).hashCode());
					// The link hash is kept as well, so files stored under the link survive.
					mImages.add(""+cursor.getString(2).hashCode());
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			//2 - recorrer los archivos del cache de imagenes y borra los que no existan en la bbdd.
			String dir = Utils.getExternalAppPath();
			// Falls back to the internal files directory when no external path is available.
			if (dir == null) dir = getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
			
			File f;
			try {
				f = new File(dir+"/images");

				if (f != null && f.exists()) {
					File[] files = f.listFiles();
					for (File inFile : files) {
						if (inFile.isFile()) {
							// Any cached file whose name matches no remaining row is removed.
							if (!mImages.contains(inFile.getName()))
								inFile.delete();
						}
					}
				}
			} catch(Exception e) {
				Log.d("newsApp", "Error al borra imagen de noticia");
			}


			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... numDeleted) {

            needRefreshForDelete = true;

            //aviso a las activitys que este actualizado al ejecutarse este no se activa otra vez.
            notifyObserver(null, notifyValues.DELETE_FINISHED);

        }

		@Override
		protected void onPostExecute(Void result) {

			if (mDisplayMessage && mTimeThreshold!=-1 ) {
				Toast.makeText(getInstance(), "Borrado Finalizado", Toast.LENGTH_SHORT).show();
			}

            //aviso a las activitys que este actualizado al ejecutarse este no se activa otra vez.
			if (observers == null || observers.size() == 0) {
                needRefreshForDelete = true;
            } else {
                notifyObserver(null, UpdateToken.newInstance().setType(UpdateToken.TYPE_UPDATES.DELETE));
    		}
			
			mIsRunning = false;
		}

		public boolean isRunning() {
			return mIsRunning;
		}
	}
	
	private boolean isDeleting() {
		return mDeleteTask != null && mDeleteTask.isRunning();
	}

	/*
	 * Lanzar el borrado
	 */
	@Override
	public void startDelete(final boolean showMessage) {

		if (!isDeleting()) {
			// The task is created and run on the main looper, because startDelete is also called
			// from the sync executor thread.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
					@Override
					public void run() {
						// Otra petición pudo lanzar el borrado mientras esta esperaba su turno
						if (isDeleting()) return;
						mDeleteTask = new DeleteTask(showMessage);
						mDeleteTask.execute();
					}
			});
		}
	}
	

	@Override
	public boolean readDeleteStatus() {
		// Reading clears the flag, so each refresh is reported once.
		boolean res = needRefreshForDelete;
		needRefreshForDelete = false;
		return res;
	}

	// ----------------------------------------- //
	// VARIOS
	// ----------------------------------------- //
	
	public static void toastMessage(int messageStringId, final int duration) {
		toastMessage(getInstance().getString(messageStringId), duration);
	}

    public static void toastMessage(final String message, final int duration) {
        // Posting to the main looper lets background threads, such as the sync threads, show
        // toasts.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getInstance(), message, duration).show();
            }
        });

    }

	// ---------- //
	// METRICA
	// ---------- //
	public synchronized static Tracker getTracker() {

        String metricId = ConfigManager.getString(ConfigManager.CONFIG_TYPE.METRIC, "AnalyticsID");
		// The tracker is built once, and only if AnalyticsID is configured. Otherwise this returns
		// null.
		if (metricId != null && getInstance().mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getInstance());
			getInstance().mTracker = analytics.newTracker(metricId);
		}
		return getInstance().mTracker;
	}








    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class from them is loaded.
        MultiDex.install(this);
    }

}
