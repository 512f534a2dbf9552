// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.filter.rule;

import com.protecmobile.mas.android.library.v3.filter.IMASFilter;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;

public class MASRuleInt {

	/** Passes the events whose integer parameter is at least min. */
	public static IMASFilter.IRule equalOrGreater(final String param, final int min) {
		return new IMASFilter.IRule() {
			@Override
			public boolean accept(IMASEvent event) {
				Object value = event.getParameters().get(param);
				return value != null && ((Number) value).intValue() >= min;
			}
		};
	}
}
