/*
 * Rebuilds the cached albums table from the song rows that DatabaseLoader collected, with one row
 * per album name holding the summed duration, song count and album id. buildAlbums sorts
 * DatabaseLoader.rows in place, walks it once and hands each finished group to upsertAlbum, which
 * records the name in albumsWritten before updating or inserting. removeUnwrittenAlbums then
 * deletes any cached album not recorded in that pass. DatabaseLoader must have set its resolver
 * and filled rows first. removeMissingAlbums is called separately and prunes by
 * DatabaseLoader.albumNames.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.playback.util.ErrorReporter;
import app.playback.common.core.util.sort.RowComparator;
import app.playback.common.core.util.text.PathUtils;

import java.util.ArrayList;
import java.util.Collections;

class AlbumsUpdater {
    private static final Uri albumsUri;
    /**
     * Holds the names upserted during the current buildAlbums run. It is recreated at the start of
     * each run and read by removeUnwrittenAlbums at its end.
     */
    private static ArrayList<String> albumsWritten;

    static  {
        albumsUri = DatabaseContentProvider.albumsUri;
    }

    public static void buildAlbums() {
        albumsWritten = new ArrayList<String>();
        // sort rows by their album column (index 1)
        Collections.sort(DatabaseLoader.rows, new RowComparator(1));
        String previousAlbum = "";
        String albumId = "";
        String album = "";
        int flushed = 0;
        int duration = 0;
        int quantity = 0;
        for (final String[] row : DatabaseLoader.rows) {
            if (row == null) {
                continue;
            }
            try {
                // A row without a duration field, or with a null one, is not counted in any group.
                if (row.length <= 3 || row[4] == null) {
                    continue;
                }
                final int songDuration = Integer.parseInt(row[4]);
                album = row[1];
                // A change of album name closes the running group and writes it, and the current
                // song then starts the next group with quantity 1. For rows A 100, A 200, B 50, A
                // is written as duration 300 and quantity 2, and B starts at 50 and 1. A null
                // album makes equals throw, so that row is logged and skipped.
                if (!album.equals(previousAlbum) && previousAlbum.length() > 0 && duration > 0) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("album", previousAlbum);
                    contentValues.put("duration", duration);
                    contentValues.put("quantity", quantity);
                    contentValues.put("album_id", albumId);
                    upsertAlbum(contentValues, previousAlbum);
                    duration = songDuration;
                    flushed = 1;
                    quantity = 1;
                } else {
                    duration += songDuration;
                    quantity++;
                    flushed = 0;
                }
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException("DatabaseUpdateAlbums", "ArrayToAlbums", e);
                continue;
            }
            try {
                // The id and name are stored only after the row was counted. When the next name
                // change is seen they still belong to the group being written, so each group gets
                // the album id of its last row.
                albumId = row[7];
                previousAlbum = album;
            } catch (Exception e) {
                previousAlbum = album;
                ErrorReporter.INSTANCE.logException("DatabaseUpdateAlbums", "ArrayToAlbums", e);
            }
        }
        // After the loop the last group, if there is one, is still pending and is written here.
        if (flushed == 0 && duration > 0 || previousAlbum.equals(album) && previousAlbum.length() > 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("album", previousAlbum);
            contentValues.put("duration", duration);
            contentValues.put("quantity", quantity);
            contentValues.put("album_id", albumId);
            upsertAlbum(contentValues, previousAlbum);
        }
        // With no usable rows nothing was recorded, so this deletes every cached album row.
        removeUnwrittenAlbums();
    }

    /**
     * Deletes each cached album whose name was not among the songs read in this rebuild. It relies
     * on readMediaStore having filled albumNames.
     */
    static void removeMissingAlbums() {
        final String[] projection = {"album"};
        final Cursor cursor = DatabaseLoader.resolver.query(albumsUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!DatabaseLoader.albumNames.contains(name)) {
                    final String selection = "album= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(albumsUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void removeUnwrittenAlbums() {
        final String[] projection = {"album"};
        final Cursor cursor = DatabaseLoader.resolver.query(albumsUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!albumsWritten.contains(name)) {
                    final String selection = "album= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(albumsUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The name is recorded before the lookup, so it escapes pruning even when the cursor is null
     * and nothing is written. The albums table has no unique key, and this update-or-insert check
     * is what keeps one row per name.
     */
    private static void upsertAlbum(final ContentValues values, final String album) {
        albumsWritten.add(album);
        final String[] projection = {"album"};
        final String selection = "album=" + PathUtils.escape(album);
        final Cursor cursor = DatabaseLoader.resolver.query(albumsUri, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                DatabaseLoader.resolver.update(albumsUri, values, selection, null);
            } else {
                DatabaseLoader.resolver.insert(AlbumsUpdater.albumsUri, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
