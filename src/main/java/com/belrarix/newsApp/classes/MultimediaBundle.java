/*
 * Holds a news item's media list and splits it by _medium into image and video URL lists, rebuilt
 * on every call.
 */
package com.belrarix.newsApp.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contenido multimedia de una noticia. Viaja como extra Serializable hasta MultimediaContentActivity.
 */
public class MultimediaBundle implements Serializable {

	private final ArrayList<Multimedia> mItems = new ArrayList<Multimedia>();

	public MultimediaBundle(int itemId, int type) {
	}

	public void addAll(List<Multimedia> items) {
		mItems.addAll(items);
	}

	public ArrayList<String> getImageUrls() {
		return getUrls("image");
	}

	public ArrayList<String> getVideoUrls() {
		return getUrls("video");
	}

	/**
	 * Builds the whole list just to count it.
	 */
	public int getImageCount() {
		return getImageUrls().size();
	}

	private ArrayList<String> getUrls(String medium) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Multimedia m : mItems) {
			// The match ignores case, so "Image" counts as an image; a null _medium matches
			// neither list.
			if (medium.equalsIgnoreCase(m._medium))
				urls.add(m._srcUrl);
		}
		return urls;
	}
}
