/*
 * Element names the feed handlers match against, one group for news items and one for media items.
 * XMLHandler_Media compares them case-insensitively with each element's local name.
 */
package com.belrarix.newsApp.XMLParser;

public class XMLTags
{
    public interface NewsItemTags
    {
        public static final String ITEM = "item";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String LINK = "link";
        public static final String GUID = "guid";
        public static final String PUB_DATE = "pubDate";
        public static final String ENCLOSURE = "enclosure";
        public static final String ORDER = "order";
        public static final String MEDIA_THUMBNAIL = "media:thumbnail";
        public static final String MEDIA_CONTENT = "media:content";
        public static final String MEDIA_PLAYER = "media:player";
        public static final String MEDIA_TITLE = "media:title";
        public static final String CATEGORY = "category";
        public static final String CREATOR = "author";
        public static final String CREATOR2 = "dc:creator";
        public static final String CONTENT_ENCODED = "content:encoded";
    }

    /**
     * In media feeds LINK is the enclosure element, whose url and type attributes give the item's
     * link, type and format.
     */
    public interface MediaItemTags
    {
        public static final String ITEM = "item";
        public static final String IMAGE = "image";
        public static final String PUB_DATE = "pubDate";
        public static final String LINK = "enclosure";
        public static final String ORDER = "order";
    }
}
