/*
 * Drives RSSMASHelper's public calls (section reads, article reads, URL reads, categorisation and
 * the RSS update) and then inspects the events the MAS client lists as sent, filtered by event id.
 * Each block checks two things: reads that are too short and repeated categorisations produce no
 * event, and the events that qualify carry the expected parameters. SystemClock.sleep sets how
 * long each timed read lasts. All blocks share the client's sent-event list, so each count also
 * includes events sent earlier in the same test.
 */
package com.belrarix.newsApp.metric;

import android.os.SystemClock;

import com.belrarix.newsApp.MAS.RSSMASHelper;
import com.belrarix.newsApp.classes.Category;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.NewsItem;
import com.protecmobile.mas.android.library.v3.MASClient;
import com.protecmobile.mas.android.library.v3.model.IMASEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

	/**
	 * Collects the parameter maps of sent events with this id, in the order the client returns
	 * them. An id with no events gives an empty list.
	 */
	private static List<Map<String, Object>> sent(int eventId) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (IMASEvent event : MASClient.MAS().getSentEvents())
			if (event.getEventId() == eventId)
				result.add(event.getParameters());
		return result;
	}

	private static Channel channel(String name) {
		Channel channel = new Channel();
		channel.setName(name);
		// The list name "Noticias" is what the section event is expected to report as tpuID.
		channel.setListName("Noticias");
		return channel;
	}

	/**
	 * Title and link are built from the guid, so "a1" gives "Titular a1" and ".../web/a1.html";
	 * the read event is checked against these values.
	 */
	private static NewsItem item(String guid) {
		NewsItem item = new NewsItem();
		item._guid = guid;
		item._title = "Titular " + guid;
		item._link = "http://127.0.0.1:8765/web/" + guid + ".html";
		return item;
	}

	@Test
	public void masEventsPassTheFiltersOfMasInitializer() throws Exception {
		// Secciones: la primera se lee 3 s, la segunda 1 s (descartada)
		RSSMASHelper.startReadSection(channel("Portada"));
		SystemClock.sleep(3000);
		// Starting Deportes closes the 3 s Portada read. Starting Portada again closes the 1 s
		// Deportes read, so only one event 29 is expected, for Portada, with a timespan of at
		// least 3000.
		RSSMASHelper.startReadSection(channel("Deportes"));
		SystemClock.sleep(1000);
		RSSMASHelper.startReadSection(channel("Portada"));
		List<Map<String, Object>> sections = sent(29);
		assertEquals(1, sections.size());
		assertEquals("Portada", sections.get(0).get("section"));
		assertEquals("Noticias", sections.get(0).get("tpuID"));
		assertEquals("RSS", sections.get(0).get("tpuIDsys"));
		assertTrue((Integer) sections.get(0).get("timespan") >= 3000);

		// Artículos: uno leído 3 s, otro 1 s (descartado)
		NewsItem a1 = item("a1");
		RSSMASHelper.startReadArticle(a1, "Noticias", "Portada");
		SystemClock.sleep(3000);
		// sendReadArticle takes only the guid, so it must match the guid of the item passed to
		// startReadArticle.
		RSSMASHelper.sendReadArticle("a1");
		RSSMASHelper.startReadArticle(item("a2"), "Noticias", "Portada");
		SystemClock.sleep(1000);
		RSSMASHelper.sendReadArticle("a2");
		List<Map<String, Object>> reads = sent(7);
		assertEquals(1, reads.size());
		assertEquals("a1", reads.get(0).get("artId"));
		assertEquals(a1._title, reads.get(0).get("title"));
		assertEquals(a1._link, reads.get(0).get("URL"));
		assertEquals("Portada", reads.get(0).get("section"));

		// The URL event carries the given URL, not the article's own link, together with the
		// article guid.
		RSSMASHelper.sendReadURL(a1, "Noticias", "http://127.0.0.1:8765/web/index.html");
		assertEquals("http://127.0.0.1:8765/web/index.html", sent(28).get(0).get("URL"));
		assertEquals("a1", sent(28).get(0).get("artId"));

		// Categorización: la segunda del mismo artículo se descarta
		Category category = new Category();
		category._group = "tema";
		category._keyword = "futbol";
		ArrayList<Category> categories = new ArrayList<>();
		categories.add(category);
		RSSMASHelper.sendMetaData(a1, "Noticias", categories);
		// Same article and same categories a second time; only one event 23 is expected.
		RSSMASHelper.sendMetaData(a1, "Noticias", categories);
		assertEquals(1, sent(23).size());
		assertTrue(((String) sent(23).get(0).get("categorize")).contains("futbol"));

		// Actualización RSS como la envía SyncManager al acabar una sincronización
		JSONObject update = new JSONObject().put("f", System.currentTimeMillis()).put("s", 1)
				.put("c", new JSONObject().put("Prueba", 3));
		// "f" goes in as a millisecond timestamp, and the assertion below expects it to come out
		// as exactly eight digits.
		RSSMASHelper.sendRssUpdate(update);
		int updates = 0;
		// Other RSS updates may already be in the list, so only those whose "c" object names
		// "Prueba" are counted.
		for (Map<String, Object> params : sent(RSSMASHelper.EVENT_RSS_UPDATE)) {
			JSONObject json = new JSONObject((String) params.get(RSSMASHelper.ParamNames.JSON));
			if (json.optJSONObject("c") != null && json.getJSONObject("c").has("Prueba")) {
				assertTrue(json.getString("f").matches("\\d{8}"));
				updates++;
			}
		}
		assertEquals(1, updates);
	}
}
