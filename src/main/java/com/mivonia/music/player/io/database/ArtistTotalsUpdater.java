package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ArtistTotalsUpdater {
    /**
     * Recounts one artist from the media store and writes its total duration and song count to the
     * cached row. For example, matches of 180 and 240 give duration 420 and quantity 2. With no
     * match the cached row is deleted.
     */
    public static void updateArtistTotals(final ContentResolver contentResolver, final String artist) {
        int songCount = 0;
        int totalDuration = 0;
        final Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Uri artistsUri = DatabaseContentProvider.artistsUri;
        final String[] projection = {"duration"};
        // quotes are doubled so the name stays inside the SQL literal
        final String escaped = String.valueOf(artist).replace("'", "''");
        // Only songs of exactly this artist are counted. A null artist is searched as the text
        // "null". The cached row is matched by the same exact name.
        final String selection = "artist='" + escaped + "'";
        final Cursor cursor = contentResolver.query(externalContentUri, projection, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalDuration += cursor.getInt(0);
                songCount = songCount + 1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (songCount > 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("duration", totalDuration);
            contentValues.put("quantity", songCount);
            contentResolver.update(artistsUri, contentValues, selection, null);
            return;
        }
        contentResolver.delete(artistsUri, selection, null);
    }
}
