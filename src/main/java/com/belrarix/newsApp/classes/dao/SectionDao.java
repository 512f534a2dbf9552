/*
 * Builds one Section per entry of the plist array given to newInstance, in array order, naming
 * each from the entry's "name" key.
 */
package com.belrarix.newsApp.classes.dao;

import com.belrarix.newsApp.classes.Section;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

/**
 * Lee las secciones del array "sections" de config.plist.
 */
public class SectionDao {

	private NSArray mSections;

	public static SectionDao newInstance(NSArray sections) {
		SectionDao dao = new SectionDao();
		dao.mSections = sections;
		return dao;
	}

	public Section[] findAllSections() {
		Section[] sections = new Section[mSections.count()];
		for (int i = 0; i < sections.length; i++) {
			// Each entry must be a dictionary with a "name" key, or this cast or the toString call
			// throws.
			NSDictionary dict = (NSDictionary) mSections.objectAtIndex(i);
			sections[i] = new Section();
			sections[i].setName(dict.get("name").toString());
		}
		return sections;
	}
}
