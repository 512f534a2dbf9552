// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.debugger;

import android.util.Log;
import android.util.SparseArray;

import com.protecmobile.mas.android.library.v3.model.IMASEvent;

public class MASDebugger implements IMASDebugger {

	private final SparseArray<String> mNames = new SparseArray<String>();
	private EVENT_LOG_TYPE mLogType = EVENT_LOG_TYPE.NORMAL;

	public static IMASDebugger createDebugger() {
		return new MASDebugger();
	}

	@Override
	public void setLogType(EVENT_LOG_TYPE type) {
		mLogType = type;
	}

	@Override
	public void setEventName(int eventId, String name) {
		mNames.put(eventId, name);
	}

	@Override
	public void log(IMASEvent event) {
		String name = mNames.get(event.getEventId(), String.valueOf(event.getEventId()));
		Log.d("MAS", mLogType + " " + name + " " + event.getParameters());
	}
}
