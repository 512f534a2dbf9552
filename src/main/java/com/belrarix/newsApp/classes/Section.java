package com.belrarix.newsApp.classes;

/**
 * Seccion del menu lateral, leida de la clave "sections" de config.plist.
 */
public class Section {

	private String mName;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
