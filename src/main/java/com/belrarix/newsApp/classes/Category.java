package com.belrarix.newsApp.classes;

/**
 * Categoria (keyword) de una noticia, tabla Category.
 */
public class Category {

	public int _id;
	public String _group;
	public String _keyword;
}
