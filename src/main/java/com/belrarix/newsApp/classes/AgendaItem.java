/*
 * Plain public-field record for one agenda entry; _order defaults to Integer.MAX_VALUE until
 * assigned.
 */
package com.belrarix.newsApp.classes;

public class AgendaItem {
	
    
    public String _guid;
    public int _channel_id;
    public boolean _isfavorite;
    public int _id;
    public String _imagePath;
    public long _pubdate;
	public int _order = Integer.MAX_VALUE;
	
}
