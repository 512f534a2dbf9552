// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.filter;

import com.protecmobile.mas.android.library.v3.model.IMASEvent;

public interface IMASFilter {

	/** A condition an event must meet to be sent. */
	public interface IRule {
		public boolean accept(IMASEvent event);
	}

	public void addRuleForEventId(int eventId, IRule rule);

	/** True when the event meets every rule added for its id. */
	public boolean accept(IMASEvent event);
}
