package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.query.QueryHelper;

public class FolderTotalsUpdater {
    /**
     * Recounts one folder from the media store and writes its total duration and song count to the
     * cached row. For example, matches of 180 and 240 give duration 420 and quantity 2. With no
     * match the cached row is deleted.
     */
    public static void updateFolderTotals(final ContentResolver contentResolver, final String folder) {
        int songCount = 0;
        int totalDuration = 0;
        final Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Uri folders = DatabaseContentProvider.foldersUri;
        final String[] projection = {"duration"};
        // quotes are doubled so the name stays inside the SQL literal
        final String escaped = String.valueOf(folder).replace("'", "''");
        final String selection = "folder='" + escaped + "'";
        // Only songs directly inside a folder of this name count, as the folder's list shows them.
        final Cursor cursor = contentResolver.query(externalContentUri, projection, QueryHelper.FOLDER_SELECTION, QueryHelper.folderArgs(folder), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                totalDuration += cursor.getInt(0);
                songCount = songCount + 1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // An empty name deletes the row instead of updating it.
        if (songCount > 0 && folder.length() > 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("duration", totalDuration);
            contentValues.put("quantity", songCount);
            contentResolver.update(folders, contentValues, selection, null);
            return;
        }
        contentResolver.delete(folders, selection, null);
    }
}
