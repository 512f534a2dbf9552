/*
 * Public-field record for one media entry; _type takes AUDIO, VIDEO or IMAGE and _format one of
 * the format codes, whose numbering is independent of the type codes.
 */
package com.belrarix.newsApp.classes;

public class MediaItem {
	public static int AUDIO = 0;
	public static int VIDEO = 1;
	public static int IMAGE = 2;
	
	public static int IMAGE_JPEG = 0;
	public static int IMAGE_PNG = 1;
	public static int VIDEO_MP4 = 2;
	public static int VIDEO_AVI = 3;
	public static int VIDEO_FLV = 4;
	public static int VIDEO_M4V = 5;
	
	public int _id;
	public int _channel;
	public String _guid;
	public long _pubdate;
	public String _link;
	public int _type; //Audio, video, image
	public int _format; //Image (JPEG, PNG), video (MP4, AVI, FLV, M4V)
	public boolean _favorite;
	public String _image;
	public int _order = Integer.MAX_VALUE;
	
}
