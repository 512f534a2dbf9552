package com.belrarix.newsApp;

import com.belrarix.newsApp.utils.HtmlUtils;
import com.belrarix.newsApp.utils.StringUtils;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.*;

public class UtilsTest {

	@Test
	public void htmlRulesOfTheFeedParser() {
		String html = "<p>Texto <b>&aacute;gil</b></p><IMG class=\"a\" src='http://h/1.jpg'/><img src=\"http://h/2.jpg\">";
		assertEquals("http://h/1.jpg", HtmlUtils.extractImage(html));
		assertNull(HtmlUtils.extractImage("<p>sin imagen</p>"));
		assertEquals("Texto ágil", HtmlUtils.removeHTMLFromString(html));
		assertEquals("<p>Texto <b>&aacute;gil</b></p>", HtmlUtils.removeImgTags(html));
	}

	@Test
	public void textAndNumberRules() {
		assertEquals("a b", StringUtils.removeInitialAndFinalSpaces("\n\t a b \u00A0\n"));
		assertEquals("a ", StringUtils.removeInitialSpaces("  a "));
		assertEquals("Lunes", StringUtils.capitalizeFirstLetter("lunes"));
		assertEquals("", StringUtils.capitalizeFirstLetter(""));
		assertEquals("ultima_hora", StringUtils.transliterate("Última hora"));
		assertEquals(-1, Utils.parseIntWithDefaultValue("manual", -1));
		assertEquals(900000, Utils.parseIntWithDefaultValue("900000", -1));
		assertEquals("b.jpg", URLUtils.getFileFromURL("http://h/a/b.jpg?x=1"));
		assertNull(URLUtils.getFileFromURL("http://h/a/"));
	}
}
