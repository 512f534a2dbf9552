// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3;

public interface IMASClient {

	/** Receives the exceptions raised while the client handles an event. */
	public interface IExceptionHandler {
		public void onExceptionRaised(Exception e);
	}
}
