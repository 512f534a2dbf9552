/*
 * Public-field model of one news entry as parsed for storage, with integer codes for the kind of
 * multimedia it carries and isValid as the gate before insertion into the database.
 */
package com.belrarix.newsApp.classes;

import android.text.TextUtils;
import android.util.Log;

public class NewsItem {
    private final static String LOG_TAG = NewsItem.class.getSimpleName();
    
    public String _XML;
    public String _guid;
    public String _creator;
    public String _title;
    public String _description;
    public String _contentEncoded;
    public String _channelLink;
    public String _link;
    public int _id;
    public long _pubdate;
    public String _image;
    public String _searchField;
    public int _channel;
    public boolean _favorite;
    public boolean _read;
    public String _listSubtitle;

	public static final int CONTENT_TYPE_NONE = 0;
	public static final int CONTENT_TYPE_IMAGE_SINGLE = 1;
	public static final int CONTENT_TYPE_IMAGE_GALLERY = 2;
	public static final int CONTENT_TYPE_VIDEO_SINGLE = 3;
	public static final int CONTENT_TYPE_VIDEO_GALLERY = 4;
	public static final int CONTENT_TYPE_MIXED = 5;
	public int _multimediaContent = CONTENT_TYPE_NONE;
	
	public int _order = Integer.MAX_VALUE;
	
   /**
    * Comprueba que el newsItem contenga los mínimos campos para ser insertado en la BBDD
    */
	public boolean isValid() {
		boolean validItem = true;
		
		// Content counts if description or image is non-empty or contentEncoded is non-null, so an
		// empty contentEncoded string still passes.
		if (TextUtils.isEmpty(_description) && TextUtils.isEmpty(_image) && _contentEncoded == null){
    	    Log.e(LOG_TAG, "Noticia sin descripcion y sin imágen. No se inserta");
    		validItem = false;
		}else if ( _title == null || _title.length() == 0){
    	    Log.e(LOG_TAG, "Noticia sin titulo. No se inserta");
    		validItem = false;
		}else if ( _guid == null){
			Log.e(LOG_TAG, "Noticia sin identificador. No se inserta");
    		validItem = false;
		}
		
		return validItem;	
	}

}
