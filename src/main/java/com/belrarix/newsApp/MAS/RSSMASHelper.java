/*
 * Turns news-app activity into analytics events for the MAS client library: feed updates, section
 * and article reads, category metadata, followed links and shares. Article-level calls start from
 * the identity map built by datosIdentPublicacion and copy it before adding their own keys.
 * Section reads and feed updates build their parameters directly. Dates in events are eight-digit
 * yyyyMMdd strings in the device locale.
 */
package com.belrarix.newsApp.MAS;

import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.belrarix.newsApp.classes.Category;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.NewsItem;
import com.protecmobile.mas.android.library.v3.MASClient;
import com.protecmobile.mas.android.library.v3.MASClientHelper;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;
import com.protecmobile.mas.android.library.v3.model.MASEvent;
import com.protecmobile.mas.android.library.v3.model.metadata.KeyWord;
import com.protecmobile.mas.android.library.v3.model.metadata.MASMetadataBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RSSMASHelper extends MASClientHelper {

	/**
	 * Event type number passed to MASEvent.newInstance by sendRssUpdate; sendMetaData passes the
	 * literal 23 for its own event.
	 */
	public static final int EVENT_RSS_UPDATE = 27;
	
	public interface ParamNames extends IMASEvent.ParamNames {
		public static final String JSON = "JSON";

	}
	
	// Formato de la fecha usada en los eventos en los que aparezca
	private static final String DATEFORMAT = "yyyyMMdd";
	public static final String FROM_NOTIFICATION = "fromNot" ;
	private static final String RSS = "RSS";

	/**
	 * Parameter order for the feed-update event: a single entry, the JSON payload added under
	 * ParamNames.JSON.
	 */
	public static final String[] RSS_UPDATE_ORDER = { ParamNames.JSON };

	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private RSSMASHelper() {
	}

	public static void sendRssUpdate(JSONObject sectionsUpdateJSON) {
		try {
			// The "f" field must hold epoch milliseconds; getLong throws JSONException if it is
			// missing or not numeric, and then no event is sent.
			long dateInMillis = sectionsUpdateJSON.getLong("f");
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
			String dateString = dateFormat.format(dateInMillis);
			// Overwrites "f" in the caller's object with the formatted date, so after this call
			// that object no longer holds milliseconds.
			sectionsUpdateJSON.put("f", dateString);
			IMASEvent event = MASEvent.newInstance(EVENT_RSS_UPDATE, false, RSS_UPDATE_ORDER);
			event.addExtraParameter(ParamNames.JSON, sectionsUpdateJSON.toString());
			MASClient.MAS().sendEvent(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void startReadSection(Channel channel) {
		// pubID here is today's date, unlike the article events, which use the article's own
		// publication date.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
		String dateString = dateFormat.format(new Date());
		HashMap<String, Object> extraParams = new HashMap<String, Object>();
		extraParams.put("tpuIDsys", RSS);
		extraParams.put("tpuID", channel.getListName());
		extraParams.put("pubID", dateString);
		MASClientHelper.startReadSection(channel.getName(), extraParams);
	}

	public static void startReadArticle(NewsItem newsItem, String ediction, String channelName) {
		// Copy of the shared identity map, with the article-specific keys put on top of it.
		HashMap<String, Object> extraParams = new HashMap<String, Object>(datosIdentPublicacion(newsItem, ediction));
		extraParams.put("title", newsItem._title);
		// URL is sent only for a non-empty link; an empty link leaves the key out.
		if (newsItem._link.length() > 0)
			extraParams.put("URL", newsItem._link);
		extraParams.put("section", channelName);
		MASClientHelper.startReadArticle(newsItem._guid, extraParams);

	}

	public static void sendMetaData(NewsItem newsItem, String ediction, ArrayList<Category> categories) {

		// getXmlMetaData returns an empty string for a null list, which skips sending here.
		String metaData = RSSMASHelper.getXmlMetaData(categories);

		if (!TextUtils.isEmpty(metaData)) {
			IMASEvent event = MASEvent.newInstance(23, false, IMASEvent.ParamOrders.CATEGORIZE_ORDER);

			event.addExtraParameters(datosIdentPublicacion(newsItem, ediction));
			event.addExtraParameter("artId", newsItem._guid);
			// The event type and the number given with the categorize parameter are both 23.
			event.addOfuscatedExtraParameterWithNumber("categorize", metaData, 23);

			MASClient.MAS().sendEvent(event);
		}
	}

	public static void sendReadURL(NewsItem newsItem, String ediction, String url) {
		HashMap<String, Object> extraParams = new HashMap<String, Object>(datosIdentPublicacion(newsItem, ediction));
		extraParams.put("artId", newsItem._guid);
		// section here is the edition string, whereas startReadArticle sends the channel name.
		extraParams.put("section", ediction);
		extraParams.put("title", newsItem._title);
		MASClientHelper.sendReadUrl(url, extraParams);
	}

	public static void sendShare(NewsItem newsItem, String ediction) {
		HashMap<String, Object> extraParams = new HashMap<String, Object>(datosIdentPublicacion(newsItem, ediction));
		extraParams.put("title", newsItem._title);
		extraParams.put("URL", newsItem._link);
		// socialId is always sent as an empty string.
		extraParams.put("socialId", "");
		MASClientHelper.sendShare(newsItem._guid, extraParams);

	}

	/**
	 * Builds the publication identity: source system RSS, tpuID the edition, pubID the article's
	 * pubdate formatted yyyyMMdd, and empty edcID and addonID. A fresh map is returned on each
	 * call, so callers may add to it.
	 */
	private static HashMap<String, Object> datosIdentPublicacion(NewsItem newsItem, String ediction) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
		String dateString = dateFormat.format(new Date(newsItem._pubdate));

		HashMap<String, Object> datos = Maps.newHashMap();
		datos.put("tpuIDsys", RSS);
		datos.put("tpuID", ediction);
		datos.put("pubID", dateString);
		datos.put("edcID", "");
		datos.put("addonID", "");

		return datos;
	}
	
	private static String getXmlMetaData(ArrayList<Category> mCategoryArray) {
		if (mCategoryArray == null)
			return "";

		MASMetadataBuilder builder = new MASMetadataBuilder();

		for (Category category : mCategoryArray) {
			// Each category becomes one KeyWord pairing its group with its keyword, in list order.
			builder.addItem(new KeyWord(category._group, category._keyword));
		}

		return builder.build().getXMLString();
	}

}
