// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class MASEvent implements IMASEvent {

	private final int mEventId;
	private final String[] mOrder;
	private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

	private MASEvent(int eventId, String[] order) {
		mEventId = eventId;
		mOrder = order;
	}

	/** The flag is an option of the real library's server upload; there is no server here. */
	public static IMASEvent newInstance(int eventId, boolean flag, String[] order) {
		return new MASEvent(eventId, order);
	}

	@Override
	public int getEventId() {
		return mEventId;
	}

	@Override
	public Map<String, Object> getParameters() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if (mOrder != null)
			for (String name : mOrder)
				if (mParams.containsKey(name))
					params.put(name, mParams.get(name));
		for (Map.Entry<String, Object> entry : mParams.entrySet())
			if (!params.containsKey(entry.getKey()))
				params.put(entry.getKey(), entry.getValue());
		return params;
	}

	@Override
	public void addExtraParameter(String name, Object value) {
		mParams.put(name, value);
	}

	@Override
	public void addExtraParameters(Map<String, Object> params) {
		mParams.putAll(params);
	}

	@Override
	public void addOfuscatedExtraParameterWithNumber(String name, String value, int number) {
		mParams.put(name, value);
	}
}
