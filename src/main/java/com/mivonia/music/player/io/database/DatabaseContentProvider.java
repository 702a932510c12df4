/*
 * Serves the app's cached music tables (artists, albums, songs, folders, genres, playlists)
 * through one content provider backed by a single SQLite file. Each public Uri selects a table
 * through CacheSchema.tableForUri. insert and query re-run the idempotent table creation before
 * touching the database. delete, insert and update notify observers of the Uri, and query
 * registers the cursor for those notifications, so open lists refresh after the updaters write.
 * delete, query and update log errors and return 0 or null instead of throwing.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.playback.util.ErrorReporter;
import app.playback.common.core.util.text.PathUtils;

public class DatabaseContentProvider extends ContentProvider {
    /**
     * These six Uris share one authority and differ only in the last path segment.
     */
    public static final Uri artistsUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/artists");
    public static final Uri albumsUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/albums");
    public static final Uri songsUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/songs");
    public static final Uri foldersUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/folders");
    public static final Uri genresUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/genres");
    public static final Uri playlistsUri = Uri.parse("content://com.mivonia.music.player.databases.DatabaseContentProvider/playlists");
    private SQLiteDatabase database;


    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Opens the database file at schema version 2. A different stored version triggers
            // onUpgrade.
            super(context, "audio.db", null, 2);
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            return super.getReadableDatabase();
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            createTables(sqLiteDatabase);
        }

        @Override
        public void onOpen(SQLiteDatabase sqliteDatabase) {
            super.onOpen(sqliteDatabase);
            // Tables are created on every open as well as on creation. CREATE TABLE IF NOT EXISTS
            // makes this repeatable, so a table dropped elsewhere comes back.
            createTables(sqliteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
            // On a version change all six tables are dropped and recreated empty, and the cache is
            // refilled by the next rebuild.
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS artists");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS albums");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS songs");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS folders");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS genres");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS playlists");
            onCreate(sqliteDatabase);
        }
    }

    /**
     * No table declares a key or unique constraint, so duplicate names are possible. Callers such
     * as the updaters check for an existing row before inserting. The column names here match the
     * keys the updaters put into ContentValues.
     */
    private static void createTables(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS artists (_id TEXT,duration INTEGER,quantity INTEGER,artist TEXT);");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS albums (_id TEXT,duration INTEGER,quantity INTEGER,album TEXT,album_id TEXT);");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS songs (_id INTEGER,duration INTEGER,album TEXT,artist TEXT,_data TEXT,title TEXT,folder TEXT);");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS folders (_id TEXT,duration INTEGER,quantity INTEGER,folder TEXT,AlbumArt TEXT,artist TEXT);");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS genres (_id TEXT,duration INTEGER,quantity INTEGER,name TEXT);");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS playlists (_id TEXT,duration INTEGER,quantity INTEGER,name TEXT);");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try {
            // When the converted selection is null, the whole table is dropped and recreated
            // instead of deleting rows. In that case the returned count stays 0 even though every
            // row is gone.
            selection = PathUtils.toWhereClause(selection);
            if (selection == null) {
                database.execSQL("DROP TABLE IF EXISTS " + CacheSchema.tableForUri(uri));
                database.execSQL(CacheSchema.createTableSql(uri));
            } else {
                deleted = database.delete(CacheSchema.tableForUri(uri), selection, selectionArgs);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (final Exception e) {
            ErrorReporter.INSTANCE.logException("DatabaseContentProvider", "Delete", e);
        }
        return deleted;
    }

    @Override
    public String getType(final Uri uri) {
        // Returns null for every Uri.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        final SQLiteDatabase database = this.database;
        createTables(database);
        // SQLiteDatabase.insert returns -1 on failure. Any id above 0 is appended to the Uri and
        // that Uri is both notified and returned. Unlike the other operations, a failure here is
        // thrown as SQLException rather than logged.
        final long rowId = database.insert(CacheSchema.tableForUri(uri), "", contentValues);
        if (rowId > 0L) {
            final Uri uriWithAppendedId = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uriWithAppendedId, null);
            return uriWithAppendedId;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // The single writable database opened here is kept for the provider's lifetime and shared
        // by all operations.
        this.database = new DatabaseHelper(this.getContext()).getWritableDatabase();
        return this.database != null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase database = this.database;
        createTables(database);
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables(CacheSchema.tableForUri(uri));
            // With no sort order given, rows are ordered by the column CacheSchema.columnForUri
            // gives for the table.
            if (sortOrder == null || sortOrder.equals("")) {
                sortOrder = CacheSchema.columnForUri(uri);
            }
            cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            // Registering the Uri lets the cursor's observers hear the notifyChange calls made by
            // insert, update and delete.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (final Exception e) {
            ErrorReporter.INSTANCE.logException("DatabaseContentProvider", "Query", e);
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        int updated = 0;
        try {
            // Errors are logged and swallowed; the caller then sees 0 rows changed.
            updated = this.database.update(CacheSchema.tableForUri(uri), contentValues, selection, selectionArgs);
            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (final Exception e) {
            ErrorReporter.INSTANCE.logException("DatabaseContentProvider", "Update", e);
        }
        return updated;
    }
}
