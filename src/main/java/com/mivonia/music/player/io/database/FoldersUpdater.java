/*
 * Rebuilds the cached folders table from DatabaseLoader.rows, with one row per folder name holding
 * the summed duration, song count, an AlbumArt path and an artist. buildFolders sorts the shared
 * rows in place by folder name and writes a group at each name change through upsertFolder, which
 * records the name and updates or inserts. removeUnwrittenFolders then deletes cached folders not
 * written in that pass. Grouping uses the last path segment alone, so two directories such as
 * /a/Music and /b/Music form a single group.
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

class FoldersUpdater {
    private static final Uri foldersUri;
    /**
     * Folder names upserted in the current buildFolders run. It is reset at the start and
     * consulted by removeUnwrittenFolders at the end.
     */
    private static ArrayList<String> foldersWritten;

    static  {
        foldersUri = DatabaseContentProvider.foldersUri;
    }

    public static void buildFolders() {
        foldersWritten = new ArrayList<String>();
        // sort rows by their folder name column (index 6)
        Collections.sort(DatabaseLoader.rows, new RowComparator(6));
        String previousFolder = "";
        String albumArt = "";
        String artist = "";
        String folder = "";
        int flushed = 0;
        int duration = 0;
        int quantity = 0;
        for (final String[] row : DatabaseLoader.rows) {
            if (row == null) {
                continue;
            }
            try {
                if (row.length <= 3 || row[4] == null) {
                    continue;
                }
                final int songDuration = Integer.parseInt(row[4]);
                folder = row[6];
                // A change of folder name writes the previous group and starts a new one from this
                // song. For rows Rock 100, Rock 100, Jazz 40, Rock is written as 200 and 2, and
                // Jazz starts at 40 and 1.
                if (!folder.equals(previousFolder) && previousFolder.length() > 0) {
                    final ContentValues values = new ContentValues();
                    values.put("folder", previousFolder);
                    values.put("duration", duration);
                    values.put("quantity", quantity);
                    values.put("AlbumArt", albumArt);
                    values.put("artist", artist);
                    upsertFolder(values, previousFolder);
                    duration = songDuration;
                    flushed = 1;
                    quantity = 1;
                } else {
                    duration += songDuration;
                    quantity++;
                    flushed = 0;
                }
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException("DatabaseUpdateFolders", "ArrayToFolders", e);
                continue;
            }
            try {
                // AlbumArt is built from the full folder path in column 8, and artist comes from
                // column 2. Both are set after counting, so a written group carries the values of
                // its last row, for example /storage/Music/Rock/AlbumArt.jpg.
                albumArt = row[8] + "/AlbumArt.jpg";
                artist = row[2];
                previousFolder = folder;
            } catch (Exception e) {
                previousFolder = folder;
                ErrorReporter.INSTANCE.logException("DatabaseUpdateFolders", "ArrayToFolders", e);
            }
        }
        // After the loop the last group, if there is one, is still pending and is written here.
        if (flushed == 0 && duration > 0 || previousFolder.equals(folder) && previousFolder.length() > 0) {
            final ContentValues values = new ContentValues();
            values.put("folder", previousFolder);
            values.put("duration", duration);
            values.put("quantity", quantity);
            values.put("AlbumArt", albumArt);
            values.put("artist", artist);
            upsertFolder(values, previousFolder);
        }
        // If no row was usable nothing was written, so every cached folder row is removed.
        removeUnwrittenFolders();
    }

    /**
     * Deletes cached folders whose name is not among the folder names read in this rebuild. Those
     * names are filled by readMediaStore.
     */
    static void removeMissingFolders() {
        final String[] projection = {"folder"};
        final Cursor cursor = DatabaseLoader.resolver.query(FoldersUpdater.foldersUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!DatabaseLoader.folderNames.contains(name)) {
                    final String selection = "folder= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(foldersUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void removeUnwrittenFolders() {
        final String[] projection = {"folder"};
        final Cursor cursor = DatabaseLoader.resolver.query(FoldersUpdater.foldersUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String name = cursor.getString(0);
                if (!FoldersUpdater.foldersWritten.contains(name)) {
                    final String selection = "folder= ?";
                    final String[] selectionArgs = {name};
                    DatabaseLoader.resolver.delete(foldersUri, selection, selectionArgs);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Recording the name first keeps it from being pruned even if the lookup cursor is null. With
     * no unique key on the folders table, this query is what prevents a second row for the same
     * name.
     */
    private static void upsertFolder(final ContentValues values, final String folder) {
        foldersWritten.add(folder);
        final String[] projection = {"folder"};
        final String selection = "folder=" + PathUtils.escape(folder);
        final Cursor cursor = DatabaseLoader.resolver.query(FoldersUpdater.foldersUri, projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                DatabaseLoader.resolver.update(foldersUri, values, selection, null);
            } else {
                DatabaseLoader.resolver.insert(foldersUri, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
