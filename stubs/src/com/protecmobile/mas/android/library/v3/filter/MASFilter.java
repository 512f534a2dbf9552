// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.filter;

import android.util.SparseArray;

import com.protecmobile.mas.android.library.v3.model.IMASEvent;

import java.util.ArrayList;
import java.util.List;

public class MASFilter implements IMASFilter {

	private final SparseArray<List<IRule>> mRules = new SparseArray<List<IRule>>();

	public static IMASFilter createFilter() {
		return new MASFilter();
	}

	@Override
	public void addRuleForEventId(int eventId, IRule rule) {
		if (mRules.get(eventId) == null)
			mRules.put(eventId, new ArrayList<IRule>());
		mRules.get(eventId).add(rule);
	}

	@Override
	public boolean accept(IMASEvent event) {
		List<IRule> rules = mRules.get(event.getEventId());
		if (rules != null)
			for (IRule rule : rules)
				if (!rule.accept(event))
					return false;
		return true;
	}
}
