// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.model;

import java.util.Map;

public interface IMASEvent {

	public interface ParamNames {
	}

	/** Order of the parameters of an event, by name. */
	public interface ParamOrders {
		public static final String[] CATEGORIZE_ORDER = { "tpuIDsys", "tpuID", "pubID", "edcID", "addonID", "artId", "categorize" };
	}

	public int getEventId();

	/** The parameters in the event's order: the ones it names first, then the rest as added. */
	public Map<String, Object> getParameters();

	public void addExtraParameter(String name, Object value);

	public void addExtraParameters(Map<String, Object> params);

	/** No server here, so nothing travels to hide it from: the value is kept as given. */
	public void addOfuscatedExtraParameterWithNumber(String name, String value, int number);
}
