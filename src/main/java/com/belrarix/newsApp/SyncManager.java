package com.belrarix.newsApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belrarix.newsApp.MAS.RSSMASHelper;
import com.belrarix.newsApp.XMLParser.XMLParser;
import com.belrarix.newsApp.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.login.LoginEvent;
import com.belrarix.newsApp.login.LoginManager;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Elemento que gobierna la sincronizacion de las fuentes
 *
 */
public class SyncManager extends Observable {

	private static final String LOG_TAG = SyncManager.class.getSimpleName();

	private static final boolean verbose = true;
    private static final Object mLock = new Object();
    private static int mNumberOfTasksAlive = 0;
    private AutoSyncThread mAutoSyncThread;
    private ThreadPoolExecutor mExecutor;
    private boolean firstLoginIgnored = false;

    JSONObject mMASUpdateJson = new JSONObject();

    public SyncManager() {
        // Core and maximum size are both 1, so channels are parsed one at a time in the order they
        // are queued. The queue is unbounded, so execute never rejects a task. With no timeout
        // allowed for the core thread, the 1-second keep-alive has no effect.
        mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        LoginManager.register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LoginManager.unregister(this);
    }

    @Subscribe
    public void loginEventOcurred(LoginEvent event) {
        // Se ignora el primer evento recibido
        if (!firstLoginIgnored) {
            firstLoginIgnored = true;
            return;
        }

        switch (event.mCurrentState) {
            case LOGGED:
                doSync(false);
                break;
            case UNLOGGED:
                doSync(false);
                break;
        }
    }


    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable only delivers when the changed flag is set. Setting it here means
        // every call reaches observers, and super clears the flag again.
        setChanged();
        super.notifyObservers(data);
    }

    // ------------------------------------------ //
	// ------------------------------------------ //
	// HILOS Y CONTROL DE LOS THREADS
	// ------------------------------------------ //
    // ------------------------------------------ //

    /**
     * Saber si estamos sincronizando
     * @return
     */
    public boolean isSyncing() {
        synchronized (mLock) {
            return mNumberOfTasksAlive > 0;
        }

    }

    /**
     * Hilo que chequea cada cierto tiempo si tiene que ejecutar la sincronizacion
     */
    public class AutoSyncThread extends Thread
    {
        private final static int CHECK_EVERY = 15; //seconds
        private boolean mIsStopped = false;

        public void abort() {
            mIsStopped = true;
        }

        public void run()
        {
            while(!mIsStopped) {
                try {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance());
                    String value =  prefs.getString(newsAppPreferencesActivity.PREFS_SYNC, "900000");
                    long lastSync = prefs.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, -1);

                    long timeThreshold = Utils.parseIntWithDefaultValue(value, -1);
                    // A non-numeric PREFS_SYNC gives -1, which turns off periodic sync. A device
                    // that has never synced still syncs, because with lastSync -1 the test "now >
                    // -2" always passes. With the default 900000 ms, a sync starts once 15 minutes
                    // have passed since lastSync.
                    if (timeThreshold > 0 || lastSync == -1) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime > timeThreshold + lastSync) {
                            if (lastSync == -1) {
                                newsApp.toastMessage(R.string.toast_first_sync, Toast.LENGTH_LONG);
                            } else if ( timeThreshold > 0) {
                                newsApp.toastMessage(R.string.toast_auto_sync, Toast.LENGTH_SHORT);
                            }

                            doSync(false);
                            // Una vez sincronizado, esperamos 5 minutos menos el tiempo de chequeo,
                            // que es cada 15 segundos
                            sleep(1000*60*5 - CHECK_EVERY*1000);
                        }
                    }

                    Log("Checked at " + System.currentTimeMillis());

                    sleep(1000 * CHECK_EVERY);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }



        }
    }

    // ------------------------------------------ //
	// ------------------------------------------ //
	// ------------------------------------------ //
	// ------------------------------------------ //
	// ------------------------------------------ //

    /**
     * Empezar sincronizador
     */
    public void start() {
        if (mAutoSyncThread == null) {
            mAutoSyncThread = new AutoSyncThread();
            mAutoSyncThread.start();
        }
    }

    /**
     * Parar sincronizador
     */
    public void stop() {
        if (mAutoSyncThread != null) {
            mAutoSyncThread.abort();
            mAutoSyncThread.interrupt();
            mAutoSyncThread = null;
        }

    }


    // ------------------------------------------
    // ------------------------------------------
    // ------------------------------------------
    // ------------------------------------------
    // ------------------------------------------

    /**
     * Ejecutar la sincronizacion de todas las fuentes
     */
    public synchronized void doSync(boolean manualSync) {
        // While any queued channel is still pending, the request is dropped, manual or not.
        // Synchronized, so two callers cannot both pass this check before the channels are queued.
        if (isSyncing()){
            Log("Ignorando doSync por haber una en curso");
            //already running
            return;
        }

        //Obtener los datos de los canales activos.
        Cursor cursor = newsApp.getInstance().getContentResolver().query(newsAppDBClasses.ChannelDB.CONTENT_URI,
                new String[] { "_id", "name", "feedType", "data", "channel_properties", "listname" },
                "enable=1 AND (feedType=0 OR feedType=1 OR feedType=6)",
                null,
                "_id asc");

        if (cursor == null) {
            return; // No hay datos de canal
        }

        LoginManager.doUpdate();

        // A fresh report is made for each full sync. "f" holds the start time, "s" is 1 for manual
        // and 0 for automatic, and "c" is filled by onSyncingSuccess. addChannelsToSync adds to
        // whichever object doSync created last, or before any doSync to the empty one the manager
        // starts with.
        mMASUpdateJson = new JSONObject();

        try {
            mMASUpdateJson.put("f", System.currentTimeMillis());
            mMASUpdateJson.put("s", manualSync ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        syncChannelsFromCursor(cursor);

        cursor.close();

    }

    /**
     * Sincronizar solo los canales especificados
     *
     * @param newChannelsId array de IDs de los canales
     */
    public void addChannelsToSync(int[] newChannelsId) {
    	// An empty array would produce "()", which is not valid in the IN clause.
    	if (newChannelsId == null || newChannelsId.length == 0) return;
	    // For example, [3, 7] becomes (3, 7) for the IN clause.
	    String list = Arrays.toString(newChannelsId);
	    list =list.replace("[","(");
	    list =list.replace("]",")");


	    Cursor cursor = newsApp.getInstance().getContentResolver().query(newsAppDBClasses.ChannelDB.CONTENT_URI,
			    new String[]{ "_id", "name", "feedType", "data", "channel_properties", "listname" },
			    "enable=1 AND (feedType=0 OR feedType=1 OR feedType=6) AND _id in " + list,
			    null,
			    "_id asc");

	    if (cursor == null) {
		    return; // No hay datos de canal
	    }

	    syncChannelsFromCursor(cursor);

	    cursor.close();
    }


    /**
     * Obtener las fuentes a sincronizar
     * syncChannelsFromCursor
     *
     * @param cursor cursor con la informacion de las fuentes
     */
    private void syncChannelsFromCursor(Cursor cursor) {
        // With an empty cursor nothing is queued and the task count stays the same, so neither the
        // start nor the finish notice is sent.
        if (cursor.moveToFirst()) {
            Context context = newsApp.getInstance();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long timeThreshold = Utils.parseIntWithDefaultValue(prefs.getString(newsAppPreferencesActivity.PREFS_STORE, "-1"), -1);

            // Convertimos el valor almacenado en timestamp con el instante mas antiguo que aceptamos
            if (timeThreshold > 0) {
                // A stored value of 86400000 becomes a cutoff of now minus one day. A -1, from a
                // missing or non-numeric value, is passed on unchanged.
                timeThreshold = System.currentTimeMillis() - (timeThreshold);

            }

            // Sent once per batch, before any channel is queued.
            notifyObservers(SyncResponse.sendStartMessage());

            // Indices de las columnas de las fuentes a sincronizar
            int id_index = cursor.getColumnIndex("_id");
            int name_index = cursor.getColumnIndex("name");
            int feedType_index = cursor.getColumnIndex("feedType");
            int url_index = cursor.getColumnIndex("data");
            int channelProperties_index = cursor.getColumnIndex("channel_properties");
            int listName_index = cursor.getColumnIndex("listname");

            Channel c;
            do {
                c = new Channel();
                c.setId(cursor.getInt(id_index));
                c.setName(cursor.getString(name_index));
                c.setFeedType(cursor.getInt(feedType_index));
                c.setUrl(cursor.getString(url_index));
                c.setChannelProperties(cursor.getString(channelProperties_index));
                c.setListName(cursor.getString(listName_index));

                onSyncingStart(c, timeThreshold, context);


            } while (cursor.moveToNext());

        }
    }

    //-----------------------------------------
    //-----------------------------------------
    //-----------------------------------------
    //-----------------------------------------
    //-----------------------------------------

    /**
     * Ejecutar la sincronizacion de un canal
     *
     * @param c Channel a sincronizar
     * @param timeThreshold  para no almacenar antiguos
     * @param context
     */
    private void onSyncingStart(Channel c, long timeThreshold, Context context){
        // The count includes every channel that was queued but has not yet reported success or
        // error. isSyncing() reads it. It goes up before the task is queued, so a task that
        // finishes at once cannot bring it below zero.
        synchronized (mLock) {
            mNumberOfTasksAlive++;
        }
        // Ejecutamos el thread
        mExecutor.execute(new SyncRunnable(c, timeThreshold, context));
        Log("Remaining [ "+ mNumberOfTasksAlive +" ] "+"Añadido : "+c.toString());
    }

    /**
     * Al finalizar la sincronizacion de un thread del ejecutor
     *
     * @param c Fuente que se ha sincronizado
     * @param channelUpdateJSON
     */
    private void onSyncingSuccess(Channel c, JSONObject channelUpdateJSON) {

        // The count is checked inside the lock. Only the callback that brings it to zero runs
        // onSyncingFinish, so finish runs once per batch.
        boolean finish = false;
        synchronized (mLock) {
            --mNumberOfTasksAlive;
            // Es el ultimo thread?
            if (mNumberOfTasksAlive == 0) {
                finish = true;
            }
        }

        Log("Remaining [ "+ mNumberOfTasksAlive +" ] "+"Sincronizado ** OK ** : "+ c.toString());


        try {

            JSONObject sectionsJSONObject;

            // "c" maps each list name to an array of per-channel update objects. Channels that
            // share a listname are added to the same array.
            if (mMASUpdateJson.has("c")) {
                sectionsJSONObject = mMASUpdateJson.getJSONObject("c");
            } else {
                sectionsJSONObject = new JSONObject();
                mMASUpdateJson.put("c", sectionsJSONObject);
            }

            JSONArray channelJSONArray;

            if (sectionsJSONObject.has(c.getListName())) {
                channelJSONArray = sectionsJSONObject.getJSONArray(c.getListName());
            } else {
                channelJSONArray = new JSONArray();
                sectionsJSONObject.put(c.getListName(), channelJSONArray);
            }

            channelJSONArray.put(channelUpdateJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        notifyObservers(SyncResponse.sendChannelSynced(c.getId(), false));

        // Channel id 1 gets an extra SYNC_MAIN_CHANNEL notice, sent only after it succeeds.
        if (c.getId() == 1) {
            notifyObservers(SyncResponse.firstChannelUpdated());
        }

        // Si no quedan mas tareas
        if (finish) {
            onSyncingFinish(false);
        }
    }

    /**
     * Al Fallar la sincronizacion de una fuente
     *
     * @param c Fuente que se ha fallado al sincronizar
     */
    private void onSyncingError(Channel c) {

        boolean finish = false;
        synchronized (mLock) {
            --mNumberOfTasksAlive;
            // Es el ultimo thread?
            if (mNumberOfTasksAlive == 0) {
                finish = true;
            }
        }

        Log("Remaining [ "+ mNumberOfTasksAlive +" ] "+"Sincronizado ** ERROR ** : "+ c.toString());

        notifyObservers(SyncResponse.sendChannelSynced(c.getId(), true));

        // Si no quedan mas tareas
        if (finish) {
            onSyncingFinish(true);
        }
    }

    /**
     * Cuando acaba el synchronizador
     */
    private void onSyncingFinish(boolean isThereAnError) {
        notifyObservers(SyncResponse.sendFinishMessage());

        // The flag comes from whichever channel finished last, so earlier failures do not affect
        // it. When that channel failed and there is no connection, PREFS_LASTSYNC is not updated,
        // so the auto-sync thread will try again on a later check.
        if (isThereAnError && !Utils.isConnected()) {
            newsApp.toastMessage(R.string.toast_sync_sin_conexion, Toast.LENGTH_SHORT);
        } else {
            newsApp.toastMessage(R.string.toast_sync_ok, Toast.LENGTH_SHORT);
            newsApp.getInstance().startDelete(false);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance()).edit();
            editor.putLong(newsAppPreferencesActivity.PREFS_LASTSYNC, System.currentTimeMillis());
            // commit() writes synchronously before the report is sent.
            editor.commit();

            RSSMASHelper.sendRssUpdate(mMASUpdateJson);
        }
    }
	
	/**
	 * Runs on the executor thread, so the success and error callbacks also run there. Observers
	 * are notified from that background thread, and updates to mMASUpdateJson happen one at a
	 * time.
	 */
	private class SyncRunnable implements Runnable {

        Channel mChannel;
        private long mTimeThreshold;
        private Context mContext;

        public SyncRunnable(Channel c, long timeThreshold, Context context) {
            mChannel = c;
            mTimeThreshold = timeThreshold;
            mContext = context;
        }

		@Override
		public void run() {
            XMLParser parser = new XMLParser(mChannel, mTimeThreshold, mContext);
			int error = parser.parse();
			// A negative result from parse() counts as a failed channel. Zero or more counts as
			// success.
			if (error>=0) {
                onSyncingSuccess(mChannel, parser.getChannelUpdateJSON());
			} else {
                onSyncingError(mChannel);
			}

		}

		
	}
	
	private void Log(String logMessage) {
		if (verbose) Log.d(LOG_TAG, logMessage);
	}

    public static final class SyncResponse {
        public enum SyncNotifyValues {
            SYNC_START,
            SYNC_CHANNEL_SUCCESS,
            SYNC_CHANNEL_ERROR,
            SYNC_FINISH,
            SYNC_MAIN_CHANNEL
        }

        public SyncNotifyValues message;
        /**
         * Stays -1 for messages that do not refer to a channel.
         */
        public int channelId = -1;

        public static SyncResponse sendStartMessage() {
            SyncResponse response = new SyncResponse();
            response.message = SyncNotifyValues.SYNC_START;
            return response;
        }

        public static SyncResponse sendFinishMessage() {
            SyncResponse response = new SyncResponse();
            response.message = SyncNotifyValues.SYNC_FINISH;
            return response;
        }

        public static SyncResponse sendChannelSynced(int channelId, boolean isError) {
            SyncResponse response = new SyncResponse();
            response.message = isError ? SyncNotifyValues.SYNC_CHANNEL_ERROR : SyncNotifyValues.SYNC_CHANNEL_SUCCESS;
            response.channelId = channelId;
            return response;
        }

        public static SyncResponse firstChannelUpdated () {
            SyncResponse response = new SyncResponse();
            response.message = SyncNotifyValues.SYNC_MAIN_CHANNEL;
            return response;
        }
    }

}
