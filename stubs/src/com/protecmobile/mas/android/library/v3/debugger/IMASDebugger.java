// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.debugger;

import com.protecmobile.mas.android.library.v3.model.IMASEvent;

public interface IMASDebugger {

	public enum EVENT_LOG_TYPE { NORMAL }

	public void setLogType(EVENT_LOG_TYPE type);

	public void setEventName(int eventId, String name);

	/** Logs a sent event under its name. */
	public void log(IMASEvent event);
}
