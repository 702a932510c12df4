/*
 * Rebuilds the cached artists table from DatabaseLoader.rows, with one row per artist name holding
 * the summed duration and song count. buildArtists sorts the shared rows in place by artist, so
 * equal names sit together. It closes a group each time the name changes and passes it to
 * upsertArtist, which records the name and then updates or inserts. removeUnwrittenArtists then
 * drops any cached artist not written in that pass. removeMissingArtists prunes against
 * DatabaseLoader.artistNames and is called separately, before the build.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.playback.util.ErrorReporter;
import app.playback.common.core.util.sort.RowComparator;
import app.playback.common.core.util.text.PathUtils;

import java.util.ArrayList;
import java.util.Collections;

class ArtistsUpdater {
    private static final Uri artistsUri;
    /**
     * Names upserted in the current buildArtists run, recreated at its start and checked by
     * removeUnwrittenArtists at its end.
     */
    private static ArrayList<String> artistsWritten;

    static  {
        artistsUri = DatabaseContentProvider.artistsUri;
    }

    public static void buildArtists() {
        artistsWritten = new ArrayList<String>();
        // sort rows by their artist column (index 2)
        Collections.sort(DatabaseLoader.rows, new RowComparator(2));
        String previousArtist = "";
        String artist = "";
        int flushed = 0;
        int duration = 0;
        int quantity = 0;
        for (final String[] row : DatabaseLoader.rows) {
            if (row != null) {
                try {
                    if (row.length > 3 && row[4] != null) {
                        final int songDuration = Integer.parseInt(row[4]);
                        artist = row[2];
                        // A group is written as soon as the name differs from a non-empty previous
                        // name, without the positive-duration condition the album pass uses. For
                        // rows X 120, X 80, Y 60, X is written as 200 and 2, and Y starts at 60
                        // and 1. A null artist throws on equals, and the row is logged without
                        // being counted.
                        if (!artist.equals(previousArtist) && previousArtist.length() > 0) {
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("artist", previousArtist);
                            contentValues.put("duration", duration);
                            contentValues.put("quantity", quantity);
                            upsertArtist(contentValues, previousArtist);
                            duration = songDuration;
                            flushed = 1;
                            quantity = 1;
                        } else {
                            duration += songDuration;
                            quantity++;
                            flushed = 0;
                        }
                        // This is set only after a successful count, so a row that throws leaves
                        // the previous name in place for the next comparison.
                        previousArtist = artist;
                    }
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.logException("DatabaseUpdateArtist", "ArrayToArtists", e);
                }
            }
        }
        // After the loop the last group, if there is one, is still pending and is written here.
        if (flushed == 0 && duration > 0 || previousArtist.equals(artist) && previousArtist.length() > 0) {
            final ContentValues contentValues2 = new ContentValues();
            contentValues2.put("artist", previousArtist);
            contentValues2.put("duration", duration);
            contentValues2.put("quantity", quantity);
            upsertArtist(contentValues2, previousArtist);
        }
        // When no row was usable nothing was recorded, and every cached artist row is deleted.
        removeUnwrittenArtists();
    }

    /**
     * Removes cached artists whose name did not appear among the songs read in this rebuild. The
     * name is bound as a selection argument.
     */
    static void removeMissingArtists() {
        final String[] projection = {"artist"};
        final Cursor cursor = DatabaseLoader.resolver.query(artistsUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!DatabaseLoader.artistNames.contains(name)) {
                    final String selection = "artist= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(artistsUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void removeUnwrittenArtists() {
        final String[] projection = {"artist"};
        final Cursor cursor = DatabaseLoader.resolver.query(artistsUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!artistsWritten.contains(name)) {
                    final String selection = "artist= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(artistsUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The name is recorded before the query, so a null cursor still protects the existing cached
     * row from pruning. Because the artists table has no unique key, the lookup decides between
     * update and insert.
     */
    private static void upsertArtist(final ContentValues values, final String artist) {
        artistsWritten.add(artist);
        final String[] projection = {"artist"};
        final String selection = "artist=" + PathUtils.escape(artist);
        final Cursor cursor = DatabaseLoader.resolver.query(artistsUri, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                DatabaseLoader.resolver.update(artistsUri, values, selection, null);
            } else {
                DatabaseLoader.resolver.insert(artistsUri, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
