// Stand-in for the outside MAS metrics library (com.protecmobile.mas), which no registry serves: called members only.
package com.protecmobile.mas.android.library.v3.model.metadata;

/** A category of an article: its group and its keyword. */
public class KeyWord {

	final String mGroup;
	final String mKeyword;

	public KeyWord(String group, String keyword) {
		mGroup = group;
		mKeyword = keyword;
	}
}
