/*
 * Creates and upgrades the app's SQLite database on top of Android's SQLiteOpenHelper, holding
 * eight tables whose columns are named by the newsAppDBClasses interfaces. onCreate builds the
 * newest schema at once from the CREATE statements, while onUpgrade either applies the per-version
 * steps from newsAppDBMigration or drops and rebuilds every table. Several CREATE strings are
 * package or public so the migration steps can reuse them, which ties their exact column list and
 * order to those steps. DATABASE_VERSION and the highest case handled by getMigrationStatements
 * have to move together.
 */
package com.belrarix.newsApp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION; the helper records the new version once either
 * returns.
 */
public class newsAppDatabase extends SQLiteOpenHelper {

    // Update this number each time the database scheme changes
    private static final int DATABASE_VERSION = 210;

    /*
     * Database Migrations. To migrate the Database:
     * 1. Update the 'DATABASE_VERSION' constant with the new version
     * 2. Add the migration SQL statements for that version to 'newsAppDBMigration.getMigrationStatements'
     */

    // DB statements
    /**
     * Section table
     */
    private static final String CREATE_TABLE_SECTION = "CREATE TABLE " + Tables.SECTION + " (" +
            newsAppDBClasses.SectionDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.SectionDB.NAME + " TEXT NOT NULL" +
            ");";

    /**
     * Channel table
     */
    private static final String CREATE_TABLE_CHANNEL = "CREATE TABLE " + Tables.CHANNEL + " (" +
            newsAppDBClasses.ChannelDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.ChannelDB.LISTNAME + " TEXT NOT NULL," +
            newsAppDBClasses.ChannelDB.NAME + " TEXT NOT NULL," +
            newsAppDBClasses.ChannelDB.IMAGE_LEFT_ON + " TEXT," +
            newsAppDBClasses.ChannelDB.IMAGE_LEFT_OFF + " TEXT," +
            newsAppDBClasses.ChannelDB.IMAGE_RIGHT_ON + " TEXT," +
            newsAppDBClasses.ChannelDB.IMAGE_RIGHT_OFF + " TEXT," +
            newsAppDBClasses.ChannelDB.CHANNEL_PROPERTIES + " TEXT," +
            newsAppDBClasses.ChannelDB.ENABLE + " INTEGER NOT NULL," +
            newsAppDBClasses.ChannelDB.FEEDTYPE + " INTEGER NOT NULL," +
            newsAppDBClasses.ChannelDB.DATA + " TEXT NOT NULL" +
            ");";

    /**
     * NewsItem table
     */
    static final String CREATE_TABLE_NEWSITEM = "CREATE TABLE " + Tables.NEWSITEM + " (" +
            newsAppDBClasses.NewsItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.NewsItemDB.GUID + " TEXT NOT NULL ," +
            newsAppDBClasses.NewsItemDB.CHANNEL + " INTEGER NOT NULL," +
            newsAppDBClasses.NewsItemDB.CHANNEL_LINK + " TEXT," +
            newsAppDBClasses.NewsItemDB.ORDER + " INTEGER DEFAULT " + Integer.MAX_VALUE + "," +
            newsAppDBClasses.NewsItemDB.PUBDATE + " INTEGER," +
            newsAppDBClasses.NewsItemDB.FAVORITE + " INTEGER DEFAULT 0," +
            newsAppDBClasses.NewsItemDB.LINK + " TEXT NOT NULL," +
            newsAppDBClasses.NewsItemDB.XML + " TEXT," +
            newsAppDBClasses.NewsItemDB.SEARCH_FIELD + " TEXT," +
            newsAppDBClasses.NewsItemDB.DESCRIPTION + " TEXT," +
            newsAppDBClasses.NewsItemDB.TITLE + " TEXT," +
            newsAppDBClasses.NewsItemDB.LIST_SUBTITLE + " TEXT," +
            newsAppDBClasses.NewsItemDB.MULTIMEDIA_CONTENT + " INTEGER DEFAULT 0," +
            newsAppDBClasses.NewsItemDB.CREATOR + " TEXT," +
            newsAppDBClasses.NewsItemDB.IMAGE + " TEXT," +
            newsAppDBClasses.NewsItemDB.READ + " INTEGER DEFAULT 0" +
            ");";

    /**
     * MediaItem table
     */
    static final String CREATE_TABLE_MEDIAITEM = "CREATE TABLE " + Tables.MEDIAITEM + " (" +
            newsAppDBClasses.MediaItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.MediaItemDB.GUID + " TEXT NOT NULL ," +
            newsAppDBClasses.MediaItemDB.CHANNEL + " INTEGER NOT NULL," +
            newsAppDBClasses.MediaItemDB.ORDER + " INTEGER DEFAULT " + Integer.MAX_VALUE + "," +
            newsAppDBClasses.MediaItemDB.PUBDATE + " INTEGER," +
            newsAppDBClasses.MediaItemDB.FAVORITE + " INTEGER DEFAULT 0," +
            newsAppDBClasses.MediaItemDB.TYPE + " INTEGER," +
            newsAppDBClasses.MediaItemDB.FORMAT + " INTEGER," +
            newsAppDBClasses.MediaItemDB.LINK + " TEXT NOT NULL," +
            newsAppDBClasses.MediaItemDB.IMAGE + " TEXT" +
            ");";

    /**
     * AgendaItem table
     */
    private static final String CREATE_TABLE_AGENDAITEM = "CREATE TABLE " + Tables.AGENDAITEM + " (" +
            newsAppDBClasses.AgendaItemDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.AgendaItemDB.GUID + " TEXT NOT NULL ," +
            newsAppDBClasses.AgendaItemDB.CHANNEL + " INTEGER NOT NULL," +
            newsAppDBClasses.AgendaItemDB.STARTAT + " INTEGER," +
            newsAppDBClasses.AgendaItemDB.LAT + " INTEGER," +
            newsAppDBClasses.AgendaItemDB.LON + " INTEGER," +
            newsAppDBClasses.AgendaItemDB.TITLE + " TEXT," +
            newsAppDBClasses.AgendaItemDB.LINK + " TEXT NOT NULL," +
            newsAppDBClasses.AgendaItemDB.CONTENT + " TEXT" +
            ");";

    /**
     * Multimedia table
     */
    public static final String CREATE_TABLE_MULTIMEDIA = "CREATE TABLE " + Tables.MULTIMEDIA + " (" +
            newsAppDBClasses.MultimediaDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.MultimediaDB.ITEM_ID + " INTEGER NOT NULL ," +
            newsAppDBClasses.MultimediaDB.MIMETYPE + " TEXT," +
            newsAppDBClasses.MultimediaDB.SRC_URL + " TEXT," +
            newsAppDBClasses.MultimediaDB.MEDIUM + " INTEGER," +
            newsAppDBClasses.MultimediaDB.TITLE + " TEXT" +
            ");";


    /**
     * Category table
     */
    public static final String CREATE_TABLE_CATEGORY = "CREATE TABLE " + Tables.CATEGORY + " (" +
            newsAppDBClasses.CategoryDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.CategoryDB.CATEGORY_GROUP + " TEXT," +
            newsAppDBClasses.CategoryDB.KEYWORD + " TEXT UNIQUE" +
            ");";

    /**
     * CategoryItems table
     */
    public static final String CREATE_TABLE_CATEGORY_ITEMS = "CREATE TABLE " + Tables.CATEGORY_ITEMS + " (" +
            newsAppDBClasses.CategoryItemsDB.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            newsAppDBClasses.CategoryItemsDB.CATEGORY_ID + " INTEGER," +
            newsAppDBClasses.CategoryItemsDB.ITEM_ID + " INTEGER" +
            ");";


    /**
     * The helper opens this file name, so changing it would start from a new, empty database and
     * run onCreate instead of any upgrade.
     */
    public static final String DATABASE_NAME = "data.db";

    /**
     * Logging Tag
     */
    private static final String LOG_TAG = "newsApp_DB";

    // Drop table
    private static final String DROP_TABLE_SECTION = "DROP TABLE IF EXISTS " + Tables.SECTION;
    /**
     * IF EXISTS keeps the rebuild from failing on tables an old schema never had; for example
     * Multimedia is only added by step 205 and Category by step 208, so a version 201 database has
     * neither.
     */
    private static final String DROP_TABLE_CHANNEL = "DROP TABLE IF EXISTS " + Tables.CHANNEL;
    private static final String DROP_TABLE_NEWSITEM = "DROP TABLE IF EXISTS " + Tables.NEWSITEM;
    private static final String DROP_TABLE_MEDIAITEM = "DROP TABLE IF EXISTS " + Tables.MEDIAITEM;
    private static final String DROP_TABLE_AGENDAITEM = "DROP TABLE IF EXISTS " + Tables.AGENDAITEM;
    private static final String DROP_TABLE_MULTIMEDIA = "DROP TABLE IF EXISTS " + Tables.MULTIMEDIA;
    private static final String DROP_TABLE_CATEGORY = "DROP TABLE IF EXISTS " + Tables.CATEGORY;
    private static final String DROP_TABLE_CATEGORY_ITEMS = "DROP TABLE IF EXISTS " + Tables.CATEGORY_ITEMS;

    /**
     * Tables
     */
    public interface Tables {
        /**
         * These names feed the CREATE, DROP and migration statements alike; step 209 also builds
         * its temporary copies from them, such as NewsItemold, so renaming a table here renames
         * those copies too.
         */
        String SECTION = "Section";
        String CHANNEL = "Channel";
        String NEWSITEM = "NewsItem";
        String MEDIAITEM = "MediaItem";
        String AGENDAITEM = "AgendaItem";
        String MULTIMEDIA = "Multimedia";
        String CATEGORY = "Category";
        String CATEGORY_ITEMS = "CategoryItems";
    }

	/**
	 * The null argument selects the default cursor factory; the database file itself is only
	 * opened when a readable or writable database is first requested.
	 */
	public newsAppDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Only a new database reaches this method, and no migration step runs afterwards, so these
        // CREATE statements must give the same tables as a database upgraded step by step to
        // DATABASE_VERSION.
        Log.d(LOG_TAG , "onCreate() with version: " + DATABASE_VERSION);

        db.execSQL(CREATE_TABLE_SECTION);
        db.execSQL(CREATE_TABLE_CHANNEL);
        db.execSQL(CREATE_TABLE_NEWSITEM);
        db.execSQL(CREATE_TABLE_MEDIAITEM);
        db.execSQL(CREATE_TABLE_AGENDAITEM);
        db.execSQL(CREATE_TABLE_MULTIMEDIA);
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_CATEGORY_ITEMS);
	}

	/**
	 * SQLiteOpenHelper runs this method inside a transaction, so an exception from any statement
	 * rolls the whole upgrade back and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG , "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Versions after 201 are migrated step by step; older ones are rebuilt from scratch
        if (oldVersion > 201) {

            // Each version after the stored one is applied in ascending order because every step
            // expects the schema the step before it left; from 207 to 210 this runs steps 208, 209
            // and 210. A version that getMigrationStatements does not handle yields an empty array
            // and adds nothing.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                String[] sqlStatements = newsAppDBMigration.getMigrationStatements(version);
                // Statements of one step run in array order, which matters for step 209, where a
                // table is renamed, recreated, refilled and the copy dropped in sequence.
                for (String sql : sqlStatements) {
                    db.execSQL(sql);
                }
            }
            // Returning here skips the drop-and-recreate path below, so migrated databases keep
            // their rows.
            return;
        }

        // Reached for a stored version of 201 or lower, for example 150: every table is dropped,
        // so all stored sections, channels, items and categories are lost.
        db.execSQL(DROP_TABLE_SECTION);
        db.execSQL(DROP_TABLE_CHANNEL);
        db.execSQL(DROP_TABLE_NEWSITEM);
        db.execSQL(DROP_TABLE_MEDIAITEM);
        db.execSQL(DROP_TABLE_AGENDAITEM);
        db.execSQL(DROP_TABLE_MULTIMEDIA);
        db.execSQL(DROP_TABLE_CATEGORY);
        db.execSQL(DROP_TABLE_CATEGORY_ITEMS);

        // The tables are recreated with the same statements and in the same order as onCreate, so
        // a rebuilt database matches a newly created one.
        db.execSQL(CREATE_TABLE_SECTION);
        db.execSQL(CREATE_TABLE_CHANNEL);
        db.execSQL(CREATE_TABLE_NEWSITEM);
        db.execSQL(CREATE_TABLE_MEDIAITEM);
        db.execSQL(CREATE_TABLE_AGENDAITEM);
        db.execSQL(CREATE_TABLE_MULTIMEDIA);
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_CATEGORY_ITEMS);
	}
}
