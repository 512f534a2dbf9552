package com.belrarix.newsApp.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Content provider over newsAppDatabase. Every path of newsAppDBClasses answers as a dir URI
 * (content://authority/path) and as an item URI (content://authority/path/id).
 */
public class newsAppProvider extends ContentProvider {

    /**
     * The package name, as newsAppDBClasses builds it and the manifest declares it. Written out
     * because Android creates providers before Application.onCreate, so newsApp.getInstance()
     * is not there yet when this class loads.
     */
    public static final String CONTENT_AUTHORITY = "com.belrarix.newsApp";

    private static final String[] PATHS = {
            newsAppDBClasses.PATH_SECTION, newsAppDBClasses.PATH_CHANNEL,
            newsAppDBClasses.PATH_NEWSITEM, newsAppDBClasses.PATH_MEDIAITEM,
            newsAppDBClasses.PATH_AGENDAITEM, newsAppDBClasses.PATH_CATEGORY,
            newsAppDBClasses.PATH_CATEGORY_ITEMS, newsAppDBClasses.PATH_MULTIMEDIA
    };

    /**
     * Table of each entry of PATHS, in the same order.
     */
    private static final String[] TABLES = {
            newsAppDatabase.Tables.SECTION, newsAppDatabase.Tables.CHANNEL,
            newsAppDatabase.Tables.NEWSITEM, newsAppDatabase.Tables.MEDIAITEM,
            newsAppDatabase.Tables.AGENDAITEM, newsAppDatabase.Tables.CATEGORY,
            newsAppDatabase.Tables.CATEGORY_ITEMS, newsAppDatabase.Tables.MULTIMEDIA
    };

    private static final int CATEGORY = 5;
    private static final int CATEGORY_ITEMS = 6;

    /**
     * Queries on categoryItems return the row followed by its Category row, so columns 4 and 5 are
     * category_group and keyword.
     */
    private static final String CATEGORY_ITEMS_JOIN = newsAppDatabase.Tables.CATEGORY_ITEMS
            + " LEFT JOIN " + newsAppDatabase.Tables.CATEGORY + " ON "
            + newsAppDatabase.Tables.CATEGORY_ITEMS + "." + newsAppDBClasses.CategoryItemsDB.CATEGORY_ID + "="
            + newsAppDatabase.Tables.CATEGORY + "." + newsAppDBClasses.CategoryDB.ID;

    /**
     * Match code 2*i for the dir URI of PATHS[i], 2*i+1 for its item URI. Item ids are hashes and
     * may be negative, which "#" does not match.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            sUriMatcher.addURI(CONTENT_AUTHORITY, PATHS[i], 2 * i);
            sUriMatcher.addURI(CONTENT_AUTHORITY, PATHS[i] + "/*", 2 * i + 1);
        }
    }

    private newsAppDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new newsAppDatabase(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return match;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return (match % 2 == 0 ? "vnd.android.cursor.dir" : "vnd.android.cursor.item")
                + "/vnd.newsapp." + PATHS[match / 2].toLowerCase(Locale.ENGLISH);
    }

    /**
     * The selection is passed on as written (callers append e.g. "GROUP BY guid" to it); item URIs
     * add the row id as the first argument.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        if (match % 2 == 1) {
            selection = whereId(match, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        String table = (match / 2 == CATEGORY_ITEMS) ? CATEGORY_ITEMS_JOIN : TABLES[match / 2];
        Cursor c = mDatabase.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * A Category row whose keyword is already stored is skipped, so a feed's batch goes on; any
     * other failed insert throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = mDatabase.getWritableDatabase().insertWithOnConflict(TABLES[match / 2], null, values,
                match / 2 == CATEGORY ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_NONE);
        notifyChange(match);
        return ContentUris.withAppendedId(dirUri(match), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match % 2 == 1) {
            selection = whereId(match, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        int count = mDatabase.getWritableDatabase().update(TABLES[match / 2], values, selection, selectionArgs);
        if (count > 0) notifyChange(match);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match % 2 == 1) {
            selection = whereId(match, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        int count = mDatabase.getWritableDatabase().delete(TABLES[match / 2], selection, selectionArgs);
        if (count > 0) notifyChange(match);
        return count;
    }

    /**
     * Runs the whole batch in one transaction: either every operation is stored or none. The
     * loaders are told once per path after the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new OperationApplicationException(e);
        } finally {
            db.endTransaction();
        }
        HashSet<Integer> changed = new HashSet<Integer>();
        for (ContentProviderOperation operation : operations) {
            changed.add(match(operation.getUri()) / 2 * 2);
        }
        for (int match : changed) notifyChange(match);
        return results;
    }

    private static Uri dirUri(int match) {
        return Uri.parse("content://" + CONTENT_AUTHORITY + "/" + PATHS[match / 2]);
    }

    /**
     * Tells the observers of the path (and of its items); inside a batch this waits for the commit.
     */
    private void notifyChange(int match) {
        if (!mDatabase.getWritableDatabase().inTransaction())
            getContext().getContentResolver().notifyChange(dirUri(match), null);
    }

    private static String whereId(int match, String selection) {
        String where = TABLES[match / 2] + "." + BaseColumns._ID + "=?";
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        int n = (selectionArgs == null) ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }
}
