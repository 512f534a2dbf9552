package com.belrarix.newsApp.provider;

/**
 * Version migration scripts.
 * <br/>
 * This class should bring the Database to the lastest version, one change at time.
 */
public class newsAppDBMigration {
    /**
     * Returns the SQL statement array for a given Database version.
     *
     * @param newVersion the version of the Database
     * @return The SQL statement(s) array.
     */
    public static String[] getMigrationStatements(int newVersion) {
        String[] resultSet;

        // Each case returns only the statements that step the schema from version-1 to that
        // version. Versions without a case, including 201 and below, get an empty array, so
        // onUpgrade runs nothing for them.
        switch (newVersion) {
            case 202:
                // ADD COLUMN places the new column after every existing column of the table.
                String SEARCH_FIELD = "ALTER TABLE " + newsAppDatabase.Tables.NEWSITEM
                        + " ADD COLUMN " + newsAppDBClasses.NewsItemDB.SEARCH_FIELD + " TEXT";

                resultSet = new String[] {
                        SEARCH_FIELD
                };
                break;
            case 203:
                String LIST_SUBTITLE = "ALTER TABLE " + newsAppDatabase.Tables.NEWSITEM
                        + " ADD COLUMN " + newsAppDBClasses.NewsItemDB.LIST_SUBTITLE + " TEXT";

                resultSet = new String[] {
                        LIST_SUBTITLE
                };
                break;
            case 204:
                String CHANNEL_PROPERTIES = "ALTER TABLE " + newsAppDatabase.Tables.CHANNEL
                        + " ADD COLUMN " + newsAppDBClasses.ChannelDB.CHANNEL_PROPERTIES + " TEXT";

                resultSet = new String[] {
                        CHANNEL_PROPERTIES
                };
                break;
            case 205:
                String MULTIMEDIA_CONTENT = "ALTER TABLE " + newsAppDatabase.Tables.NEWSITEM
                        + " ADD COLUMN " + newsAppDBClasses.NewsItemDB.MULTIMEDIA_CONTENT + " INTEGER DEFAULT 0";

                // The Multimedia table does not exist before 205, so this step creates it
                // alongside the new column.
                resultSet = new String[] {
                        MULTIMEDIA_CONTENT,
                        newsAppDatabase.CREATE_TABLE_MULTIMEDIA
                };
                break;
            case 206:
                // SQLite 'ALTER TABLE' does not support different columns order
                String IMAGE_RIGHT_ON = "ALTER TABLE " + newsAppDatabase.Tables.CHANNEL
                    + " ADD COLUMN " + newsAppDBClasses.ChannelDB.IMAGE_RIGHT_ON + " TEXT AFTER " + newsAppDBClasses.ChannelDB.IMAGE_LEFT_OFF;

                String IMAGE_RIGHT_OFF = "ALTER TABLE " + newsAppDatabase.Tables.CHANNEL
                    + " ADD COLUMN " + newsAppDBClasses.ChannelDB.IMAGE_RIGHT_OFF + " TEXT AFTER " + newsAppDBClasses.ChannelDB.IMAGE_RIGHT_ON;

                resultSet = new String[] {
                    IMAGE_RIGHT_ON,
                    IMAGE_RIGHT_OFF
                };
                break;
            case 207:
                String READ = "ALTER TABLE " + newsAppDatabase.Tables.NEWSITEM
                        + " ADD COLUMN " + newsAppDBClasses.NewsItemDB.READ + " INTEGER DEFAULT 0";

                resultSet = new String[] {
                        READ
                };
                break;
		    case 208:
                // Uses the same CREATE statements as onCreate, so an upgraded database and a fresh
                // one get identical category tables.
                resultSet = new String[] {
                        newsAppDatabase.CREATE_TABLE_CATEGORY,
                        newsAppDatabase.CREATE_TABLE_CATEGORY_ITEMS
                };
                break;
            case 209:
                String NEWS_ITEM = newsAppDatabase.Tables.NEWSITEM;
                String MEDIA_ITEM = newsAppDatabase.Tables.MEDIAITEM;

                // The table is renamed, recreated from the CREATE statement, refilled and the copy
                // dropped. INSERT ... SELECT * copies by position, so the renamed table must have
                // the same number and order of columns as that statement: NewsItem is recreated
                // without channel_link, which step 210 adds.
                resultSet = new String[] {
                        "ALTER TABLE " + NEWS_ITEM + " RENAME TO " + NEWS_ITEM + "old",
                        newsAppDatabase.CREATE_TABLE_NEWSITEM.replace(newsAppDBClasses.NewsItemDB.CHANNEL_LINK + " TEXT,", ""),
                        "INSERT INTO " + NEWS_ITEM + " SELECT * FROM " + NEWS_ITEM + "old",
                        "DROP TABLE IF EXISTS " + NEWS_ITEM + "old",
                        "ALTER TABLE " + MEDIA_ITEM + " RENAME TO " + MEDIA_ITEM + "old",
                        newsAppDatabase.CREATE_TABLE_MEDIAITEM,
                        "INSERT INTO " + MEDIA_ITEM + " SELECT * FROM " + MEDIA_ITEM  + "old",
                        "DROP TABLE IF EXISTS " + MEDIA_ITEM  + "old",
                };
                break;
            case 210:
                String CHANNEL_LINK = "ALTER TABLE " + newsAppDatabase.Tables.NEWSITEM
                    + " ADD COLUMN " + newsAppDBClasses.NewsItemDB.CHANNEL_LINK + " TEXT AFTER " + newsAppDBClasses.NewsItemDB.CHANNEL;

                resultSet = new String[] {
                    CHANNEL_LINK
                };
                break;
            default:
                resultSet = new String[] {};
        }
        // Never null; an unknown version yields an empty array.
        return resultSet;
    }
}
