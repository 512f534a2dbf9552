/*
 * Turns rows of a news cursor into list item views for a sticky-header list, with optional banner
 * ads placed between them. getInstanceForChannel picks two ViewTypes from channel or global
 * settings: one for the first position and one for the rest. For each position, getView either
 * returns an ad or maps the list position to a cursor row, moves the shared cursor there and lets
 * the chosen ViewType bind that row into a recycled or newly inflated view. The ad parameters and
 * the channel style must be set before the list asks for views, because getCount, position mapping
 * and image handling read them on every call.
 */
package com.belrarix.newsApp.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.classes.NewsListImage;

import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The cursor's position is shared state. Every method that maps a list position to a row moves it,
 * and bindToData reads whatever row it is on.
 */
public class NewsListAdapter extends SimpleCursorAdapter implements StickyListHeadersAdapter {
    public String mChannelName;
    private String mChannelProperties;
    /**
     * Used only for list position 0. Every other item position uses defaultView.
     */
    private final ViewType featuredView;
    private final ViewType defaultView;

    //Ads
    private boolean mAdEnable = false;
    /**
     * Ads repeat every mAdRepetition list positions, at the positions where position %
     * mAdRepetition equals mAdOffset. When ads are on and the cursor has more rows than mAdOffset,
     * mAdRepetition must be nonzero.
     */
    private int mAdRepetition;
    private int mAdOffset;

    public boolean useClientListSettings = true;
    private String mBannerID = ConfigManager.getString(ConfigManager.CONFIG_TYPE.ADVERTISING, "BannerId");
    /**
     * Read once per adapter. The value 0 gives position 0 a separator and one shared header id;
     * the value 1 replaces every header but the first with an empty layout.
     */
    private int channelTitlePosition = ConfigManager.getInteger(ConfigManager.CONFIG_TYPE.OPTION, "channel_title_position");

    enum ViewType {
        DEFAULT(1, R.layout.news_list_item),
        FULL_WIDTH(2, R.layout.news_featured_list_item) {
            @Override
            public ViewHolder bindToData(Context context, View convertView, Cursor cursor, boolean separator, boolean first, NewsListAdapter adapter) {
                // Use a different layout if the image is not specified
                String image = cursor.getString(CursorIndex.IMAGE.getValue());
                // The first position keeps the full-width layout even without an image, so only
                // later rows fall back to the DEFAULT layout.
                if(image == null && !first) {
                    // Layout without image
                    return DEFAULT.bindToData(context, convertView, cursor, separator, false, adapter);
                } else {
                    return super.bindToData(context, convertView, cursor, separator, first, adapter);
                }
            }
        },
        CARD(3, R.layout.news_full_item);
        private final int value;
        private final int layout;

        ViewType(int value, int layout) {
            this.value = value;
            this.layout = layout;
        }

        public int getLayout() {
            return layout;
        }

        /**
         * Any unknown value, including the 0 that getInstanceForChannel uses for "not set", maps
         * to DEFAULT.
         */
        public static ViewType getViewTypeFromValue(int value) {
            for(ViewType item : ViewType.values()) {
                if(item.value == value) {
                    return item;
                }
            }
            return ViewType.DEFAULT;
        }

        /**
         * These masks are ANDed with a color. For an opaque 0xFF333333, ALPHA_MASK_50 gives
         * 0x80333333 and ALPHA_MASK_100 leaves it unchanged.
         */
        public final static int ALPHA_MASK_50 = 0x80ffffff;
        public final static int ALPHA_MASK_100 = 0xffffffff;
        /**
         * Reads the cursor's current row, so the caller must move the cursor first. Returns a
         * holder whose root is the view to show, which may be a new view rather than convertView.
         */
        public ViewHolder bindToData(Context context, View convertView, Cursor cursor, boolean separator, boolean first, NewsListAdapter adapter) {
            String text = cursor.getString(CursorIndex.LIST_SUBTITLE.getValue());
            // Subtitles longer than 140 characters are cut. If the first 140 characters contain a
            // period, the cut falls just after the last one. Otherwise 137 characters plus "..."
            // keep the total at 140. Example: a 200-character text whose last early period is at
            // index 99 becomes 100 characters. An item without subtitle (no description in its
            // feed) has none to cut.
            if (text != null && text.length() > 140){
                if (text.substring(0, 140).contains(".")){
                    text = text.substring(0, 140);
                    text = text.substring(0, text.lastIndexOf(".")+1);
                }
                else{
                    text = text.substring(0, 137);
                    text += "...";
                }
            }
            String title = cursor.getString(CursorIndex.TITLE.getValue());
            String image = cursor.getString(CursorIndex.IMAGE.getValue());
            int mediaContentType = cursor.getInt(CursorIndex.MEDIA_CONTENT.getValue());
            boolean read = cursor.getInt(CursorIndex.READ.getValue()) == 1;

            ViewHolder holder = null;
            // A recycled AdView from adGestion gets no ViewHolder tag, so it fails this check and
            // a fresh item view is inflated.
            if(convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            }

            // A type mismatch happens, for example, when a FULL_WIDTH row without an image is
            // bound as DEFAULT into a view that was inflated for FULL_WIDTH.
            if(holder == null || holder.type != this) {
                // There's no holder or the cached holder is the wrong type, create a new item and holder
                convertView = View.inflate(context, layout, null);
                holder = new ViewHolder(convertView, this);
                convertView.setTag(holder);
            }

            // Only layouts with a marginBottom view get the spacer. The 8dp value is converted to
            // pixels, so a density of 2.0 gives 16px. The last row gets a height of 0.
            if(holder.marginBottom != null) {
                int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, holder.marginBottom.getResources().getDisplayMetrics() );
                ViewGroup.LayoutParams layoutParams = holder.marginBottom.getLayoutParams();
                if (separator){
                    layoutParams.height = marginBottom;
                }
                else{
                    layoutParams.height = 0;
                }
                holder.marginBottom.setLayoutParams(layoutParams);
            }

            int colorMask;
            // markReadNews is read once per process, so changing the option has no effect on
            // adapters already loaded.
            if(markReadNews && read) {
                // Read items are rendered with partial transparency
                colorMask = ALPHA_MASK_50;
            } else {
                // Unread items, or all items when mark_read_items is false, are rendered as they are
                colorMask = ALPHA_MASK_100;
            }

            Resources resources = context.getResources();
            if(holder.title != null) {
                // FULL_WIDTH items keep the title color of their layout
                if(this != FULL_WIDTH) {
                    // The other layouts use the colors from the resources
                    int color = resources.getColor(R.color.news_list_item_title_color) & colorMask;
                    holder.title.setTextColor(color);
                }
                holder.title.setText(title);
            }

            if(holder.text != null) {
                int color = resources.getColor(R.color.news_list_item_subtitle_color) & colorMask;
                holder.text.setTextColor(color);
                holder.text.setText(text);
            }

            if(holder.image != null) {
                if(image == null || image.isEmpty()) {
                    // This uses the per-adapter flag, so a channel style set through
                    // setmChannelProperties can hide the placeholder for that channel alone.
                    if(adapter.mHideEmptyImages) {
                        // Instead of showing the default image, hide the image placeholder
                        holder.image.setVisibility(View.GONE);
                    } else {
                        // Show a default image in case there's no selected image
                        Glide.with(context).load(R.drawable.news_list_img_default).into(holder.image);
                    }
                } else {
                    // The view is made visible again because a recycled holder may have been
                    // hidden for a previous row that had no image.
                    holder.image.setVisibility(View.VISIBLE);
                    // mDefaultImageLarge is static, so every adapter shares the drawable loaded by
                    // the most recent constructor.
                    holder.image.setImageDrawable(mDefaultImageLarge);

                    // Full path to the image
                    Glide.with(context).load(image)
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.news_list_img_default_featured)
                            .error(R.drawable.news_list_img_default_featured)
                            .into(holder.image);
                }
            }

            // Layouts with a separate image2 view show the media icon there. Otherwise the media
            // kind is passed to the main image view as flags.
            if (holder.image2 != null) {
                if (adapter.mShowMultimediaExtra) {
                    switch (mediaContentType) {
                        case NewsItem.CONTENT_TYPE_IMAGE_GALLERY:
                            holder.image2.setVisibility(View.VISIBLE);
                            holder.image2.setImageResource(R.drawable.news_list_ic_image_gallery);
                            break;
                        case NewsItem.CONTENT_TYPE_VIDEO_SINGLE:
                        case NewsItem.CONTENT_TYPE_VIDEO_GALLERY:
                        case NewsItem.CONTENT_TYPE_MIXED:
                            holder.image2.setVisibility(View.VISIBLE);
                            holder.image2.setImageResource(R.drawable.news_list_ic_video);
                            break;
                        default:
                            holder.image2.setVisibility(View.GONE);
                            break;
                    }
                }
                else {
                    holder.image2.setVisibility(View.GONE);
                }
            } else if (holder.image != null) {
                if (adapter.mShowMultimediaExtra) {
                    switch (mediaContentType) {
                        case NewsItem.CONTENT_TYPE_IMAGE_GALLERY:
                            holder.image.setHasVideos(false);
                            holder.image.setHasImages(true);
                            break;
                        case NewsItem.CONTENT_TYPE_VIDEO_SINGLE:
                        case NewsItem.CONTENT_TYPE_VIDEO_GALLERY:
                        case NewsItem.CONTENT_TYPE_MIXED:
                            holder.image.setHasImages(false);
                            holder.image.setHasVideos(true);
                            break;
                        default:
                            holder.image.setHasVideos(false);
                            holder.image.setHasImages(false);
                            break;
                    }
                }
            }

            return holder;
        }
    }

    /**
     * Caches the views looked up in one inflated item, so rebinding avoids findViewById. type
     * records which ViewType inflated root, so a holder is reused only by the same type.
     */
    static class ViewHolder {
        private final View root;
        private final TextView title;
        private final TextView text;
        private final NewsListImage image;
        private final ImageView image2;
        private final View marginBottom;
        private final ViewType type;

        /**
         * Each lookup yields null when the layout has no view with that id, and bindToData checks
         * each one before use.
         */
        public ViewHolder(View root, ViewType type) {
            this.root = root;
            this.type = type;
            title = (TextView) root.findViewById(R.id.title);
            text = (TextView) root.findViewById(R.id.description);
            image = (NewsListImage) root.findViewById(R.id.image);
            image2 = (ImageView) root.findViewById(R.id.image2);
            marginBottom = root.findViewById(R.id.marginBottom);
        }
    }

    /**
     * Fixed column positions that bindToData and the position helpers read. The cursor's
     * projection must list its columns in this order, whatever from and to say.
     */
    public enum CursorIndex {
        ID(0),
        LIST_SUBTITLE(1),
        TITLE(2),
        IMAGE(3),
        MEDIA_CONTENT(4),
        READ(5),
        CHANNEL(6)
        ;

        private final int value;

        CursorIndex(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Placeholder drawable shown before each image load
    private static Drawable mDefaultImageLarge;

    // Use static variables to avoid getting the settings on each call of the adapter
    private static final boolean showMultimediaExtra = ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, "show_extra_multimedia");
    private static final boolean hideEmptyImages = ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, "news_image_hidden");
    /**
     * Unlike the other two options, this one is given an explicit false default when the option is
     * absent.
     */
    private static final boolean markReadNews = ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, false, "mark_read_items");
    // This adapter's values: the global options above, changed by its channel's style
    private boolean mShowMultimediaExtra = showMultimediaExtra;
    private boolean mHideEmptyImages = hideEmptyImages;

    /**
     * Private, so adapters are built through getInstanceForChannel. SimpleCursorAdapter is given
     * the default type's layout, but item views are actually inflated by the ViewTypes in
     * bindToData.
     */
    private NewsListAdapter(Context context, ViewType defaultView, ViewType featuredView, Cursor c, String[] from, int[] to, int flags) {
        super(context, defaultView.getLayout(), c, from, to, flags);
        this.defaultView = defaultView;
        this.featuredView = featuredView;

        // Avoid creating a drawable in every call to getView()
        mDefaultImageLarge = mContext.getResources().getDrawable( R.drawable.news_list_img_default_featured);
    }

    /**
     * A nonzero type set on the channel wins; a 0 falls back to the global option. The global
     * first type defaults to FULL_WIDTH and the default type to DEFAULT. Favorite and search
     * channels, or a null channel, leave every value at 0, so both types resolve to DEFAULT.
     */
    public static NewsListAdapter getInstanceForChannel(Context context, Channel channel, Cursor c, String[] from, int[] to, int flags) {
        int defaultItemType;
        int firstItemType;
        int channelFirstItemType = 0;
        int channelDefaultItemType = 0;
        int globalFirstItemType = 0;
        int globalDefaultItemType = 0;
        boolean isFirstTypeGlobal = false;
        boolean isDefaultTypeGlobal = false;

        // Feed types 4 and 2 always use the default item types
        if (channel != null && channel.getFeedType() != Channel.CH_TYPE_FAVORITE && channel.getFeedType() != Channel.CH_TYPE_SEARCH) {
            // Read item types from config
            globalFirstItemType = ConfigManager.getInteger(ConfigManager.CONFIG_TYPE.OPTION, ViewType.FULL_WIDTH.value, "first_item_type");
            globalDefaultItemType = ConfigManager.getInteger(ConfigManager.CONFIG_TYPE.OPTION, ViewType.DEFAULT.value, "default_item_type");

            // Channel item types
            channelFirstItemType = channel.getFirstItemType();
            channelDefaultItemType = channel.getDefaultItemType();
        }

        isFirstTypeGlobal = channelFirstItemType == 0;
        isDefaultTypeGlobal = channelDefaultItemType == 0;
        // Example: a channel with first type 0 and default type 3 takes the first type from the
        // config (FULL_WIDTH when unset) and uses CARD for every other row.
        firstItemType = isFirstTypeGlobal ? globalFirstItemType : channelFirstItemType;
        defaultItemType = isDefaultTypeGlobal ? globalDefaultItemType : channelDefaultItemType;

        // Create the adapter with the specified item types
        ViewType first = ViewType.getViewTypeFromValue(firstItemType);
        ViewType default_ = ViewType.getViewTypeFromValue(defaultItemType);

        return new NewsListAdapter(context, default_, first, c, from, to, flags);
    }

    /**
     * getCount, getView and the position helpers read these values on each call, so changing them
     * needs the list to refresh.
     */
    public void setAdsParameters(boolean onOff, int repetition, int offset)
    {
        mAdEnable = onOff;
        mAdRepetition = repetition;
        mAdOffset = offset;
    }

    /**
     * Returns how many ad slots come before list position index, which turns a list position into
     * a cursor row. It is 0 when ads are off.
     */
    public int calculateOffsetForIndex(int index) {
        if (mAdEnable) {
        	// When the cursor has no more rows than mAdOffset, a single ad sits at position 0 and
        	// every item moves down by one.
        	if(mCursor.getCount() <= mAdOffset) {
        		return 1; //1: Just one ad at first position
        	} else {
        		// Example: with offset 2 and repetition 5, ads are at positions 2, 7, 12 and so
        		// on. Position 1 gives ceil(-0.2) = 0, so row 1. Position 3 gives ceil(0.2) = 1,
        		// so row 2. Position 8 gives ceil(1.2) = 2, so row 6.
        		return (int) Math.ceil( (double)(index - mAdOffset ) / mAdRepetition);
        	}
        } else {
            return 0;
        }
    }

    /**
     * Repeats the rule that adGestion uses to decide which positions show an ad.
     */
    public boolean isAdAtIndex(int index) {
        return mAdEnable && (
        		 ((mCursor.getCount() <= mAdOffset) && (index == 0)) || 
                ((mCursor.getCount() > mAdOffset) && (mAdOffset == index % mAdRepetition))
               );
	}

    /**
     * Moves the shared cursor as a side effect. For an ad position the mapping lands on the next
     * item's row: position 2, with offset 2 and repetition 5, gives row 2.
     */
    public int getMultimediaType(int position) {
        final int index = position - calculateOffsetForIndex(position);
        if(!mCursor.moveToPosition(index)) {
            throw new IllegalStateException("Couldn't move cursor to position " + index);
        }
        return mCursor.getInt(CursorIndex.MEDIA_CONTENT.getValue());
    }

    /**
     * Like getMultimediaType, this leaves the cursor on the mapped row and throws when the row is
     * outside the cursor.
     */
    public int getNewsItemId(int position) {
        final int index = position - calculateOffsetForIndex(position);
        if(!mCursor.moveToPosition(index)) {
            throw new IllegalStateException("Couldn't move cursor to position " + index + ", size is " + mCursor.getCount() );
        }
        return mCursor.getInt(CursorIndex.ID.getValue() );
    }

    /**
     * The flags change only when the properties are non-empty. A null or empty string keeps
     * whatever values the flags already had. Because the operator is a non-short-circuit |, the
     * news_image_hidden lookup runs even when the global option is already true.
     */
    public void setmChannelProperties(String mChannelProperties) {
        this.mChannelProperties = mChannelProperties;
        if (mChannelProperties != null && !mChannelProperties.isEmpty()) {
            try {
                // Only this adapter's flags change: the channel style can only turn
                // showMultimediaExtra off and hideEmptyImages on.
                mShowMultimediaExtra = showMultimediaExtra && ConfigManager.getPropertyBooleanFromChannelStyle(mChannelProperties, "show_extra_multimedia");
                // Overwrite only when true
                mHideEmptyImages = hideEmptyImages | ConfigManager.getPropertyBooleanFromChannelStyle(mChannelProperties, "news_image_hidden");
            } catch(Exception jsonException) {
                // If the style lookup throws, a flag that was not yet assigned keeps its previous
                // value.
                jsonException.printStackTrace();
            }
        }
    }

	/**
	 * Counts rows plus ad slots. Each full run of mAdRepetition positions holds one ad and
	 * mAdRepetition - 1 rows, hence the divisor. An empty cursor gives 0 even with ads on.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(mCursor != null) {
			double c = mCursor.getCount();
			if( mAdEnable) {
				if (c != 0) {

					if( c <= mAdOffset) {
						count = (int)(c+1);
					} else {
						// Example: 10 rows, offset 2, repetition 5 gives 10 + ceil(8 / 4) = 12.
						// Ads are at positions 2 and 7, and rows 6 to 9 fill positions 8 to 11.
						count = (int) (c + (int) Math.ceil( (c - mAdOffset ) / (mAdRepetition - 1.0) ) );		
					}
				}
			} else {
				count = (int) c;
			}
		}

		return count;
	}

    /**
     * Expects the cursor to be on the row for this position already. The result is the holder's
     * root, not necessarily convertView.
     */
    protected View getCompleteView(int position, View convertView) {
        // The last list position never gets the spacer. Position 0 gets it only when
        // channelTitlePosition is 0.
        boolean separator = (position > 0 || channelTitlePosition==0) && (position != getCount() - 1);
        ViewHolder holder;
        // When a short list puts an ad at position 0, featuredView is never used, and the first
        // item is bound with defaultView.
        if(position == 0) {
            holder = featuredView.bindToData(mContext, convertView, mCursor, separator, true, this);
        } else {
            holder = defaultView.bindToData(mContext, convertView, mCursor, separator, false, this);
        }

        return holder.root;
    }

    /**
     * adGestion returns null for item positions. Only then is the cursor moved, which must happen
     * before binding reads the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adGestion(position, convertView);

        if(view == null) {
            final int index = position - calculateOffsetForIndex(position);
            if(!mCursor.moveToPosition(index)) {
                throw new IllegalStateException("Couldn't move cursor to position " + (index));
            }

            view = getCompleteView(position, convertView);
        }

        return view;
    }

    /**
     * Returns the ad view for ad positions, or null for all others. A recycled AdView is returned
     * as it is, without a new load.
     */
    @Nullable
    private View adGestion(int position, View convertView) {
        View view = null;
        if( mAdEnable) {
            if(mCursor.getCount() > mAdOffset) {
                // The raw list position is tested, matching calculateOffsetForIndex, so ads land
                // at mAdOffset, mAdOffset + mAdRepetition, and so on.
                if( mAdOffset == position % mAdRepetition) {
                    if (convertView instanceof AdView)
                        view = convertView;
                    else {
                        AdView adView = new AdView(mContext);
                        adView.setAdUnitId(mBannerID);
                        adView.setAdSize(AdSize.BANNER);
                        // Get the density of the current phone
                        float d = mContext.getResources().getDisplayMetrics().density;
                        // Get the heigth in function of the density of the current phone
                        int bannerHeightCurrentPhone = Math.round(AdSize.BANNER.getHeight() * d);
                        // Create a layout with current heigth
                        AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                bannerHeightCurrentPhone
                        );
                        // AdSize.BANNER's height is in dp, so it is scaled by density. For
                        // example, 50dp at a density of 2.0 gives 100px, while the width fills the
                        // list.
                        adView.setLayoutParams(absListViewParams);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        view = adView;
                    }
                }
            } else {
                // In the short-list case only position 0 is an ad. Every other position returns
                // null and is bound as an item.
                if (position == 0) {
                    if (!(convertView instanceof AdView)) {
                        AdView adView = new AdView(mContext);
                        adView.setAdUnitId(mBannerID);
                        adView.setAdSize(AdSize.BANNER);
                        // Get the density of the current phone
                        float d = mContext.getResources().getDisplayMetrics().density;
                        // Get the heigth in function of the density of the current phone
                        int bannerHeightCurrentPhone = Math.round(AdSize.BANNER.getHeight() * d);
                        // Create a layout with current heigth
                        AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                bannerHeightCurrentPhone
                        );
                        adView.setLayoutParams(absListViewParams);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        view = adView;
                    } else {
                        view = convertView;
                    }
                }
            }
        }
        return view;
    }

    /**
     * Requires mChannelName to be set first, since it is read without a null check. Search and
     * favorite titles get the default background drawable, while other channels can set colors
     * through their style JSON.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final View result;
        // When channelTitlePosition is 1, only the first header group shows a title. The other
        // group gets an empty layout.
        if (channelTitlePosition == 1 && position != 0) {
            result = new LinearLayout(mContext);
        } else {
            result = View.inflate(mContext, R.layout.news_list_header, null);

            TextView tv = (TextView) result.findViewById(R.id.news_fragment_list_title);

            //Checks if the user made a search. If it was searched, shows the results found and
            //the channel name (search keyword)
            if (mChannelName.contains(mContext.getString(R.string.results))) {
                // The count comes from getCount, so ad slots are included. For example, 10 rows
                // with 2 ads display "12" followed by the channel name.
                tv.setText(String.format(Locale.getDefault(), "%d %s", getCount(), mChannelName));
            } else {
                tv.setText(mChannelName);
            }

            boolean isFavourites = mChannelName.equals(mContext.getString(R.string.lateral_menu_favorite_item_name));
            boolean isSearchResults = mChannelName.contains(mContext.getString(R.string.results));
            // A missing style uses the layout's background drawable and keeps the title text as it
            // is.
            if (isFavourites || isSearchResults || mChannelProperties == null || mChannelProperties.isEmpty()) {
                TextView titleTextView = (TextView) result.findViewById(R.id.news_fragment_list_title);
                if (!isSearchResults)
                    titleTextView.setText(mChannelName);

                // View.setBackground exists only from API 16, so older devices keep the layout's
                // own background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    result.setBackground(ContextCompat.getDrawable(mContext, R.drawable.news_list_title_bg));
                }
            } else {
                try {
                    String titleTextColor = ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "title_text_color");
                    // Color.parseColor throws on a missing or malformed value, which the catch
                    // absorbs, leaving the title color unchanged.
                    tv.setTextColor(Color.parseColor(titleTextColor));
                } catch (Exception ex) {
                    //Only try to catch color custom, if not exist, doesn't modify it.
                }

                try {
                    String titleBackgroundColor = ConfigManager.getPropertyStringFromChannelStyle(mChannelProperties, "title_background_color");

                    if (titleBackgroundColor.isEmpty()) {
                        // Fall back to the global title background color
                        titleBackgroundColor = ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "title_background_color");
                    }

                    // If both the channel style and the global option are empty, the inflated
                    // layout's background is kept.
                    if (!titleBackgroundColor.isEmpty()) {
                        result.setBackgroundColor(Color.parseColor(titleBackgroundColor));
                    }
                } catch (Exception setBGColorEx) {
                    //Ignoring, the default background is kept
                }
            }
        }
        return result;
    }

    /**
     * With channelTitlePosition 0, every position shares id 0, so one header stays stuck over the
     * whole list. Otherwise position 0 forms its own group and all later positions share id 1.
     */
    @Override
    public long getHeaderId(int position) {
        return (channelTitlePosition == 0 || position == 0) ? 0 : 1;
    }

}
