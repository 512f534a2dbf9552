package com.belrarix.newsApp.provider;

import android.net.Uri;

import com.belrarix.newsApp.newsApp;

/**
 * Contract for the app's content provider: table paths, column names and URI helpers. Nested
 * classes build their CONTENT_URI from BASE_URI, which reads the package name from
 * newsApp.getInstance() when this class is first loaded, so that instance must exist before any
 * constant here is touched.
 */
public class newsAppDBClasses {
    /**
     * Content provider authority.
     */
    private static final String CONTENT_AUTHORITY = newsApp.getInstance().getPackageName();

    /**
     * Base URI.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path component for "section"-type resources..
     */
    public static final String PATH_SECTION = "section";

    /**
     * Path component for "channel"-type resources..
     */
    public static final String PATH_CHANNEL = "channel";

    /**
     * Path component for "newsItem"-type resources..
     */
    public static final String PATH_NEWSITEM = "newsItem";

    /**
     * Path component for "mediaItem"-type resources..
     */
    public static final String PATH_MEDIAITEM = "mediaItem";

    /**
     * Path component for "agendaItem"-type resources..
     */
    public static final String PATH_AGENDAITEM = "agendaItem";

    /**
     * Path component for "category"-type resources..
     */
    public static final String PATH_CATEGORY = "category";

    /**
     * Path component for "categoryItems"-type resources..
     */
    public static final String PATH_CATEGORY_ITEMS = "categoryItems";

    /**
     * Path component for "multimedia"-type resources..
     */
    public static final String PATH_MULTIMEDIA = "multimedia";

    /**
     * Columns supported by "section" records.
     */
    public interface SectionColumns {
        /**
         * Unique identifier of this record.
         */
        String ID = "_id";
        /**
         * The section name.
         */
        String NAME = "name";
    }

    /**
     * To help in accessing section data.
     */
    public static class SectionDB implements SectionColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_SECTION).build();
        /**
         * The dir type labels a URI that yields many rows and the item type one that yields a
         * single row, following the Android cursor MIME convention.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.section";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.section";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getSectionId(Uri itemUri) {
            // Returns null when the URI has no path segments, and "section" itself for
            // CONTENT_URI, so pass only URIs made by buildSectionUri.
            return itemUri.getLastPathSegment();
        }
        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildSectionUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "Channel" records.
     */
    public interface ChannelColumns {
        /**
         * Unique identifier of this record.
         */
        String ID = "_id";
        /**
         * The list name of the channel.
         */
        String LISTNAME = "listname";
        /**
         * The channel name.
         */
        String NAME = "name";
        /**
         * The path for the on image.
         */
        String IMAGE_LEFT_ON = "image_on";
        /**
         * The path for the off image.
         */
        String IMAGE_LEFT_OFF = "image_off";
        /**
         * The path for the on image for Right Column.
         */
        String IMAGE_RIGHT_ON = "image_right_on";
        /**
         * The path for the off image for Right Column.
         */
        String IMAGE_RIGHT_OFF = "image_right_off";
        /**
         * Defines if the channel is enabled
         */
        String ENABLE = "enable";
        /**
         * Defines the feed type
         */
        String FEEDTYPE = "feedType";
        /**
         * The data to process.
         */
        String DATA = "data";

        /**
         * Properties of channel
         */
        String CHANNEL_PROPERTIES = "channel_properties";
    }

    /**
     * To help in accessing channel data.
     */
    public static class ChannelDB implements ChannelColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CHANNEL).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.channel";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.channel";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getChannelId(Uri itemUri) {
            // As with sections, passing CONTENT_URI returns "channel" rather than a row id.
            return itemUri.getLastPathSegment();
        }
        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildChannelUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "newsItem" records.
     */
    interface NewsItemColumns {
        /**
         * "_id" is the row key name Android cursor adapters look for, so every table keeps it.
         */
        String ID = "_id";
        String GUID = "guid";
        String CHANNEL = "channel";
        /**
         * Added by migration 210, so existing databases gain it through ALTER TABLE and new ones
         * through the CREATE statement.
         */
        String CHANNEL_LINK = "channel_link";
        /**
         * The table gives this column a default of Integer.MAX_VALUE (2147483647), so rows
         * inserted without an order sort after every ordered row in ascending order.
         */
        String ORDER = "orderNum";
        String PUBDATE = "pubdate";
        String FAVORITE = "favorite";
        String LINK = "link";
        String XML = "xml";
        /**
         * Added by migration 202 as TEXT, matching the CREATE statement.
         */
        String SEARCH_FIELD = "search";
        String DESCRIPTION = "description";
        String TITLE = "title";
        String LIST_SUBTITLE = "list_subtitle";
        /**
         * Added by migration 205 as INTEGER DEFAULT 0, the same default a fresh table gets.
         */
        String MULTIMEDIA_CONTENT = "multimedia_content";
        String CREATOR = "creator";
        String IMAGE = "image";
        /**
         * Added by migration 207 with default 0, so rows stored before that upgrade start at 0.
         */
        String READ = "read";
    }

    /**
     * To help in accessing newsItem data.
     */
    public static class NewsItemDB implements NewsItemColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_NEWSITEM).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.newsitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.newsitem";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }
        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildItemUri(String id) {
            // buildItemUri and getItemId are inverses: buildItemUri("12") ends in /newsItem/12 and
            // getItemId returns "12".
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "mediaItem" records.
     */
    interface MediaItemColumns {
        String ID = "_id";
        String GUID = "guid";
        String CHANNEL = "channel";
        /**
         * Shares the Integer.MAX_VALUE default of newsItem's orderNum, so unordered media rows
         * also sort last.
         */
        String ORDER = "orderNum";
        String PUBDATE = "pubdate";
        String FAVORITE = "favorite";
        String TYPE = "type";
        String FORMAT = "format";
        String LINK = "link";
        String IMAGE = "image";
    }

    /**
     * To help in accessing mediaItem data.
     */
    public static class MediaItemDB implements MediaItemColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_MEDIAITEM).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.mediaitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.mediaitem";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }
        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildItemUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "agendaItem" records.
     */
    interface AgendaItemColumns {
        String ID = "_id";
        String GUID = "guid";
        String CHANNEL = "channel";
        String STARTAT = "startAt";
        String LAT = "lat";
        String LON = "lon";
        String LINK = "link";
        String TITLE = "title";
        String CONTENT = "content";
    }

    /**
     * Columns supported by "multimedia" records.
     */
    interface MultimediaColumns {
        String ID = "_id";
        /**
         * NOT NULL in the table, but no foreign key is declared, so only the code that writes rows
         * keeps this link consistent.
         */
        String ITEM_ID = "item_id";
        String MIMETYPE = "mime_type";
        String SRC_URL = "src_url";
        String MEDIUM = "medium";
        String TITLE = "title";
    }

    /**
     * To help in accessing multimedia data.
     */
    public static class MultimediaDB implements MultimediaColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_MULTIMEDIA).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.multimedia";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.multimedia";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }

        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildMultimediaUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * To help in accessing agendaItem data.
     */
    public static class AgendaItemDB implements AgendaItemColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_AGENDAITEM).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.agendaitem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.agendaitem";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }
        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildItemUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "category" records.
     */
    interface CategoryColumns {
        String ID = "_id";
        String CATEGORY_GROUP = "category_group";
        /**
         * UNIQUE in the table, so inserting a keyword that already exists fails with a constraint
         * error unless a conflict algorithm is given.
         */
        String KEYWORD = "keyword";
    }


    /**
     * To help in accessing category data.
     */
    public static class CategoryDB implements CategoryColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CATEGORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.category";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.category";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }

        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildCategoryUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    /**
     * Columns supported by "categoryItems" records.
     */
    interface CategoryItemsColumns {
        String ID = "_id";
        /**
         * Neither id is NOT NULL and the pair has no UNIQUE constraint, so the same category and
         * item can be linked more than once.
         */
        String CATEGORY_ID = "category_id";
        String ITEM_ID = "item_id";
    }


    /**
     * To help in accessing categoryItems data.
     */
    public static class CategoryItemsDB implements CategoryItemsColumns {

        /**
         * The path keeps its camel case; URI path segments are compared case-sensitively.
         */
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(PATH_CATEGORY_ITEMS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.newsapp.categoryitems";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.newsapp.categoryitems";

        /**
         * Returns the last path segment of the URI.
         * @param itemUri the URI of the record.
         */
        public static String getItemId(Uri itemUri) {
            return itemUri.getLastPathSegment();
        }

        /**
         * Builds the URI of a single record.
         * @param id the row ID of the record.
         */
        public static Uri buildCategoryItemsUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }
}
