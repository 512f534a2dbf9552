// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
// No server: the events that pass the filter are kept, in the order sent, in getSentEvents().
package com.protecmobile.mas.android.library.v3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.protecmobile.mas.android.library.v3.debugger.IMASDebugger;
import com.protecmobile.mas.android.library.v3.filter.IMASFilter;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;
import com.protecmobile.mas.android.library.v3.model.MASEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASClient implements IMASClient {

	static final int EVENT_APP_ACTIVATE = 2;
	static final int EVENT_APP_DEACTIVATE = 3;
	static final String SECTION_READ = "section:";

	private static MASClient sInstance;

	private final List<IMASEvent> mSentEvents = new ArrayList<IMASEvent>();
	// Open reads (a section or an article) and when each started.
	private final Map<String, IMASEvent> mOpenReads = new HashMap<String, IMASEvent>();
	private final Map<String, Long> mOpenSince = new HashMap<String, Long>();
	private IMASFilter mFilter;
	private IMASDebugger mDebugger;
	private IExceptionHandler mExceptionHandler;
	private boolean mIgnoreNextSessionExpiry;
	private boolean mSessionOpen;
	private int mStartedActivities;

	/**
	 * The api key and the three flags set up the real library's server session; there is no server here.
	 * The session follows the app's activities: it starts with the first one started and expires
	 * when the last one stops.
	 */
	public static void init(Application app, String apiKey, boolean opt1, boolean opt2, boolean opt3) {
		final MASClient client = new MASClient();
		sInstance = client;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityStarted(Activity a) {
				if (client.mStartedActivities++ == 0 && !client.mSessionOpen) {
					client.mSessionOpen = true;
					client.sendEvent(MASEvent.newInstance(EVENT_APP_ACTIVATE, false, null));
				}
			}
			@Override public void onActivityStopped(Activity a) {
				if (--client.mStartedActivities == 0)
					client.expireSession();
			}
			@Override public void onActivityCreated(Activity a, Bundle b) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			@Override public void onActivityDestroyed(Activity a) {}
		});
	}

	public static MASClient MAS() {
		return sInstance;
	}

	public synchronized void sendEvent(IMASEvent event) {
		try {
			if (mFilter != null && !mFilter.accept(event))
				return;
			mSentEvents.add(event);
			if (mDebugger != null)
				mDebugger.log(event);
		} catch (Exception e) {
			if (mExceptionHandler != null)
				mExceptionHandler.onExceptionRaised(e);
		}
	}

	public synchronized List<IMASEvent> getSentEvents() {
		return new ArrayList<IMASEvent>(mSentEvents);
	}

	public void setFilter(IMASFilter filter) {
		mFilter = filter;
	}

	public void setDebugger(IMASDebugger debugger) {
		mDebugger = debugger;
	}

	public void setExceptionHandler(IExceptionHandler handler) {
		mExceptionHandler = handler;
	}

	/** No push service here: the registration is only logged. */
	public void registerForPushNotifications(Context context, String senderId, int icon, Class<?> activity) {
		Log.d("MAS", "Push " + senderId + " -> " + activity.getSimpleName());
	}

	/** The next time the app leaves the front (sharing, a browser) the session goes on. */
	public void setIgnoreNextSessionExpiry(boolean ignore) {
		mIgnoreNextSessionExpiry = ignore;
	}

	synchronized void expireSession() {
		if (mIgnoreNextSessionExpiry) {
			mIgnoreNextSessionExpiry = false;
			return;
		}
		mSessionOpen = false;
		endRead(SECTION_READ);
		sendEvent(MASEvent.newInstance(EVENT_APP_DEACTIVATE, false, null));
	}

	/** A read already open under the same key keeps its start. */
	synchronized void startRead(String key, IMASEvent event) {
		if (!mOpenReads.containsKey(key)) {
			mOpenReads.put(key, event);
			mOpenSince.put(key, SystemClock.elapsedRealtime());
		}
	}

	/** Sends the open read under that key, if any, with the milliseconds it lasted as "timespan". */
	synchronized void endRead(String key) {
		IMASEvent event = mOpenReads.remove(key);
		if (event != null) {
			event.addExtraParameter("timespan", (int) (SystemClock.elapsedRealtime() - mOpenSince.remove(key)));
			sendEvent(event);
		}
	}
}
