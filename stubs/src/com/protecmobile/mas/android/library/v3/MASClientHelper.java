// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3;

import com.protecmobile.mas.android.library.v3.model.IMASEvent;
import com.protecmobile.mas.android.library.v3.model.MASEvent;

import java.util.Map;

/** Builds the reading and sharing events and sends them through MASClient.MAS(). */
public class MASClientHelper {

	public static final int EVENT_READ_ARTICLE = 7;
	public static final int EVENT_SHARE = 26;
	public static final int EVENT_READ_URL = 28;
	public static final int EVENT_READ_SECTION = 29;

	protected MASClientHelper() {
	}

	/** Ends the section being read (sent with its timespan) and starts this one. */
	public static void startReadSection(String section, Map<String, Object> extraParams) {
		MASClient mas = MASClient.MAS();
		mas.endRead(MASClient.SECTION_READ);
		mas.startRead(MASClient.SECTION_READ, event(EVENT_READ_SECTION, "section", section, extraParams));
	}

	public static void startReadArticle(String articleId, Map<String, Object> extraParams) {
		MASClient.MAS().startRead(articleId, event(EVENT_READ_ARTICLE, "artId", articleId, extraParams));
	}

	/** Sends the read started for that article, with its timespan. */
	public static void sendReadArticle(String articleId) {
		MASClient.MAS().endRead(articleId);
	}

	public static void sendReadUrl(String url, Map<String, Object> extraParams) {
		MASClient.MAS().sendEvent(event(EVENT_READ_URL, "URL", url, extraParams));
	}

	public static void sendShare(String articleId, Map<String, Object> extraParams) {
		MASClient.MAS().sendEvent(event(EVENT_SHARE, "artId", articleId, extraParams));
	}

	private static IMASEvent event(int id, String name, String value, Map<String, Object> extraParams) {
		IMASEvent event = MASEvent.newInstance(id, false, null);
		event.addExtraParameter(name, value);
		event.addExtraParameters(extraParams);
		return event;
	}
}
