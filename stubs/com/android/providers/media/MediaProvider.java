// Stand-in for the device's media provider (authority "media"), which Robolectric lacks: audio
// rows, genres, playlists and their members in one in-memory SQLite database. Register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int GENRE_MEMBERS = 4;
    private static final int PLAYLISTS = 5;
    private static final int PLAYLIST_MEMBERS = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "*" is the volume: external, internal, ...
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        // Paths for a single genre or playlist (.../genres/#, .../playlists/#) match nothing here,
        // so they throw; the device's provider serves them.
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private static final String SONG_COLUMNS = "a.title AS title, a.artist AS artist, a.album AS album,"
            + " a.album_id AS album_id, a.duration AS duration, a._data AS _data, a.is_music AS is_music";

    private static final String[] SCHEMA = {
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER)",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)",
        // Genre members: _id is the song's; playlist members: _id is the member row's.
        "CREATE VIEW genre_members AS SELECT a._id AS _id, " + SONG_COLUMNS
                + ", m._id AS map_id, m.audio_id AS audio_id, m.genre_id AS genre_id"
                + " FROM genre_map m JOIN audio a ON a._id = m.audio_id",
        "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + SONG_COLUMNS
                + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id",
        // As on a device, a deleted song leaves its genres and playlists.
        "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                + " DELETE FROM genre_map WHERE audio_id = old._id;"
                + " DELETE FROM playlist_map WHERE audio_id = old._id; END",
        "CREATE TRIGGER playlist_cleanup AFTER DELETE ON playlists BEGIN"
                + " DELETE FROM playlist_map WHERE playlist_id = old._id; END",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // No file name: an in-memory database, new for each provider.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table;
        switch (match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                table = "audio";
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            default:
                table = "playlist_members";
                break;
        }
        Cursor c = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table;
        switch (match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_MEMBERS:
                table = "genre_map";
                row.put("genre_id", ownerId(uri));
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_map";
                row.put("playlist_id", ownerId(uri));
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported: " + uri);
        }
        long id = db.insert(table, null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int kind = match(uri);
        // Only songs can be updated here; the device's provider also renames playlists and
        // reorders playlist members through update.
        if (kind != AUDIO && kind != AUDIO_ID) {
            throw new UnsupportedOperationException("Update not supported: " + uri);
        }
        int count = db.update("audio", values, where(uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                count = db.delete("audio", where(uri, selection), selectionArgs);
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case GENRE_MEMBERS:
                count = db.delete("genre_map", "_id IN (SELECT map_id FROM genre_members WHERE "
                        + where(uri, selection) + ")", selectionArgs);
                break;
            case PLAYLIST_MEMBERS:
                count = db.delete("playlist_map", "_id IN (SELECT _id FROM playlist_members WHERE "
                        + where(uri, selection) + ")", selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Delete not supported: " + uri);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here; the device's provider answers these paths with MIME types.
        return null;
    }

    private static int match(Uri uri) {
        int kind = MATCHER.match(uri);
        if (kind == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown media URI: " + uri);
        }
        return kind;
    }

    /** The genre or playlist id in .../genres/<id>/members and .../playlists/<id>/members. */
    private static long ownerId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(3));
    }

    /** The caller's selection, narrowed to the song or the genre's / playlist's members. */
    private static String where(Uri uri, String selection) {
        String narrow;
        switch (match(uri)) {
            case AUDIO_ID:
                narrow = "_id = " + ContentUris.parseId(uri);
                break;
            case GENRE_MEMBERS:
                narrow = "genre_id = " + ownerId(uri);
                break;
            case PLAYLIST_MEMBERS:
                narrow = "playlist_id = " + ownerId(uri);
                break;
            default:
                return selection;
        }
        return selection == null || selection.isEmpty() ? narrow : narrow + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
