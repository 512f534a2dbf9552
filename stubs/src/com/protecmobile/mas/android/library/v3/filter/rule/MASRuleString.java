// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.filter.rule;

import com.protecmobile.mas.android.library.v3.filter.IMASFilter;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;

import java.util.HashSet;
import java.util.Set;

public class MASRuleString {

	/** Passes an event only the first time its parameter has a given value. */
	public static IMASFilter.IRule unique(final String param) {
		return new IMASFilter.IRule() {
			private final Set<String> mSeen = new HashSet<String>();

			@Override
			public boolean accept(IMASEvent event) {
				return mSeen.add(String.valueOf(event.getParameters().get(param)));
			}
		};
	}
}
