package com.belrarix.newsApp.utils;

/**
 * Aviso a los observadores de newsApp del tipo de actualización realizada.
 */
public class UpdateToken {

	public enum TYPE_UPDATES { DELETE }

	public TYPE_UPDATES mType;

	public static UpdateToken newInstance() {
		return new UpdateToken();
	}

	public UpdateToken setType(TYPE_UPDATES type) {
		mType = type;
		return this;
	}
}
