/*
 * Channel entry for the lateral menu: holds id, name, URL, feed type and enabled flag, and turns a
 * channel properties string into menu styling through ConfigManager when setChannelProperties is
 * called. getType maps the stored integer feed type onto CHANNEL_TYPE by ordinal, and getNameForId
 * reads a channel's name from the content provider without needing an instance.
 */
package com.belrarix.newsApp.classes;

import android.content.Context;
import android.database.Cursor;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.lateralMenu.LateralMenuItem;
import com.belrarix.newsApp.provider.newsAppDBClasses;

public class Channel extends LateralMenuItem {

	/**
	 * Each value equals the ordinal of the CHANNEL_TYPE constant with the same name, so getType
	 * can index values() with these numbers.
	 */
	public static final int CH_TYPE_NEWS = 0;
	public static final int CH_TYPE_MEDIA = 1;
	public static final int CH_TYPE_SEARCH = 2;
	public static final int CH_TYPE_AGENDA = 3;
	public static final int CH_TYPE_FAVORITE = 4;
	public static final int CH_TYPE_WEBVIEW = 5;
	public static final int CH_TYPE_MEDIA_LIST = 6;

	public enum CHANNEL_TYPE {NEWS, MEDIA, SEARCH, AGENDA, FAVORITE, WEBVIEW, MEDIA_LIST};
	public static final String[] feedType_names = { "news", "media", "search", "agenda", "webview", "media_list" };

    private int mId;    
    private int _feedType;

    private String mName;    
    private String mListName;    
    private String mUrl;
    
    private String _OnDrawableLeftImageName;
    private String _OffDrawableLeftImageName;
    private String _OnDrawableRightImageName;
    private String _OffDrawableRightImageName;
    
    private boolean mEnable;

    public int _position;
    
	/**
	 * Filled only by setChannelProperties; 0 until then or when the lookup throws.
	 */
	private int firstItemType;
    private int defaultItemType;
    
    private String mChannelProperties;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }
    
    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getListName() {
        return mListName;
    }

    public void setListName(String listName) {
        this.mListName = listName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }
    
	public int getFirstItemType() {
		return firstItemType;
	}
	
	public int getDefaultItemType() {
		return defaultItemType;
	}

	public String getChannelProperties() {
		return mChannelProperties;
	}

    /**
     * Stores the raw string, then applies each style group in its own try block so a failed lookup
     * skips only that group; inside a group a throw after the first setter leaves the later ones
     * at their previous values.
     */
    public void setChannelProperties(String propertiesStr) {
    	mChannelProperties = propertiesStr;
        
    	try {
    		setBgDrawableOn(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_bg_img_on"));
    		setBgDrawableOff(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_bg_img_off"));
    	} catch (Exception e) {
    		;
    	}
    	try {
    		// Example: if item_bg_color_on resolves but item_bg_color_off throws, the on colour is
    		// set and the off colour keeps its earlier value.
    		setBgColorOn(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_bg_color_on"));
    		setBgColorOff(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_bg_color_off"));
    	} catch (Exception e) {
    		;
    	}
    	try {
    		setLabelColorOn(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_label_color_on"));
    		setLabelColorOff(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_label_color_off"));
    	} catch (Exception e) {
    		;
    	}
    	try {
    		setDividerDrawableOn(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_img_on"));
    		setDividerDrawableOff(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_img_off"));
    		setDividerDrawableOnTop(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_img_on_top"));
    	} catch (Exception e) {
    		;
    	}
    	try {
    		setDividerColorOn(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_color_on"));
    		setDividerColorOff(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_color_off"));
    		setDividerColorOnTop(ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "item_divider_color_on_top"));
    	} catch (Exception e) {
    		;
    	}
    	try {
    		// A missing or unreadable indent flag leaves the name indentation unchanged.
    		setNameIndented(ConfigManager.getPropertyBooleanFromChannelStyle(mChannelProperties, "indent_name"));
    	} catch (Exception e) {
    		;
    	}
    	
    	try {
	    	// Cell types fall back to 0 on any exception, so a channel without these keys still
	    	// gets type 0.
	    	firstItemType = ConfigManager.getPropertyIntegerFromChannelCellType(mChannelProperties, "first_item_type");
		} catch (Exception e) {
			firstItemType = 0;
		}

    	try {
	    	defaultItemType = ConfigManager.getPropertyIntegerFromChannelCellType(mChannelProperties, "default_item_type");
		} catch (Exception e) {
			defaultItemType = 0;
		}    	
    	
    }
    
	/**
	 * Queries ChannelDB for the row whose _id equals id and returns its name column, or null when
	 * the cursor is null or has no row; the cursor is closed after reading.
	 */
	public static String getNameForId(Context ctx, int id) {
		String res = null;
		Cursor c = ctx.getContentResolver().query(
				newsAppDBClasses.ChannelDB.CONTENT_URI,
				new String[] { "_id", "name" },
				"_id=?",
				new String[] { String.valueOf(id) },
				null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Index 1 is name because the projection lists _id then name.
				res = c.getString(1);
			}
			c.close();
		}
		return res;
	}
    
    public CHANNEL_TYPE getType() {
    	// Throws ArrayIndexOutOfBoundsException when _feedType is negative or above 6; e.g. 3
    	// gives AGENDA.
    	return CHANNEL_TYPE.values()[_feedType];
    }
    
    @Override
    public void setOnDrawableLeftName(String OnDrawableLeftImageName) {
    	_OnDrawableLeftImageName = OnDrawableLeftImageName;
    }
    
    @Override
    public void setOffDrawableLeftName(String OffDrawableLeftImageName) {
    	_OffDrawableLeftImageName = OffDrawableLeftImageName;
    }
    
    @Override
    public void setOnDrawableRightName(String OnDrawableRightImageName) {
    	_OnDrawableRightImageName = OnDrawableRightImageName;
    }

    @Override
    public void setOffDrawableRightName(String OffDrawableRightImageName) {
    	_OffDrawableRightImageName = OffDrawableRightImageName;
    }

    @Override
    public String getOnDrawableLeftName() {
    	return _OnDrawableLeftImageName;
    }
    
    @Override
    public String getOffDrawableLeftName() {
    	return _OffDrawableLeftImageName;
    }
    
    @Override
    public String getOnDrawableRightName() {
    	return _OnDrawableRightImageName;
    }

    @Override
    public String getOffDrawableRightName() {
    	return _OffDrawableRightImageName;
    }
    
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // Only id, name and enable are printed; URL, type and style are left out.
        strBuilder.append("Channel [_id=").append(mId).append(", _name=").append(mName).append(", _enable=").append(mEnable).append("]");
        return strBuilder.toString();
    }

	public int getFeedType() {
		return _feedType;
	}

	/**
	 * Accepts any int; values outside 0 to 6 only fail later in getType.
	 */
	public void setFeedType(int feedType) {
		_feedType = feedType;
	}
}
