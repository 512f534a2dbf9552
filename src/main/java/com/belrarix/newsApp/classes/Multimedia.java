package com.belrarix.newsApp.classes;

import java.io.Serializable;

/**
 * Elemento multimedia (imagen o video) de una noticia, tabla Multimedia.
 */
public class Multimedia implements Serializable {

	public int _id;
	public int _itemId;
	public String _mimeType;
	public String _srcUrl;
	/**
	 * "image", "video"... (el tipo MIME sin subtipo cuando el feed no lo indica).
	 */
	public String _medium;
	public String _title;
}
