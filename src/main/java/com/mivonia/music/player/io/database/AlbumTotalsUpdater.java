package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AlbumTotalsUpdater {
    /**
     * Recounts one album from the media store and writes its total duration and song count to the
     * cached row. For example, matches of 180 and 240 give duration 420 and quantity 2. With no
     * match the cached row is deleted.
     */
    public static void updateAlbumTotals(final ContentResolver contentResolver, final String album) {
        int n = 0;
        int n2 = 0;
        final Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Uri albumsUri = DatabaseContentProvider.albumsUri;
        final String[] projection = {"duration"};
        final StringBuilder sb = new StringBuilder();
        // Only songs of exactly this album are counted. A null album is searched as the text
        // "null".
        final String s = "album='";
        final String s2 = s;
        final StringBuilder sb2 = sb.append(s2);
        // quotes are doubled so the name stays inside the SQL literal
        final String escaped = String.valueOf(album).replace("'", "''");
        final StringBuilder sb3 = sb.append(escaped);
        final StringBuilder sb4 = sb.append("'");
        final String s3 = sb.toString();
        final String s4 = s3;
        final StringBuilder sb5 = new StringBuilder();
        final String s5 = "album='";
        final String s6 = s5;
        final StringBuilder sb6 = sb5.append(s6);
        final StringBuilder sb7 = sb5.append(escaped);
        final StringBuilder sb8 = sb5.append("'");
        // The cached row is matched by exact name, as the media store query is.
        final String s7 = sb5.toString();
        final Cursor cursor = contentResolver.query(externalContentUri, projection, s4, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int n3 = n2;
                final int int1 = cursor.getInt(0);
                n2 = n3 + int1;
                n = n + 1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (n > 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("duration", n2);
            contentValues.put("quantity", n);
            contentResolver.update(albumsUri, contentValues, s7, null);
            return;
        }
        contentResolver.delete(albumsUri, s7, null);
    }
}
