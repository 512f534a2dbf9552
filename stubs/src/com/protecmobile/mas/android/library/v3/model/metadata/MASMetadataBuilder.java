// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.model.metadata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Gathers the keywords of an article into the metadata XML of a categorize event. */
public class MASMetadataBuilder {

	private final List<KeyWord> mItems = new ArrayList<KeyWord>();

	public void addItem(KeyWord keyWord) {
		mItems.add(keyWord);
	}

	public Metadata build() {
		StringBuilder xml = new StringBuilder();
		for (KeyWord item : mItems) {
			xml.append("<keyword group=\"").append(TextUtils.htmlEncode(String.valueOf(item.mGroup))).append("\">")
				.append(TextUtils.htmlEncode(String.valueOf(item.mKeyword))).append("</keyword>");
		}
		// With no keywords there is no metadata: the XML is empty.
		return new Metadata(xml.length() == 0 ? "" : "<metadata>" + xml + "</metadata>");
	}

	public static class Metadata {
		private final String mXml;

		Metadata(String xml) {
			mXml = xml;
		}

		public String getXMLString() {
			return mXml;
		}
	}
}
