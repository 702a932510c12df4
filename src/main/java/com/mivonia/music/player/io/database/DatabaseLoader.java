/*
 * Rebuilds the cache behind DatabaseContentProvider from the device media store. rebuildDatabase
 * resets the shared static lists and resolver, then readMediaStore turns each music file into a
 * row and records its album, artist and folder names. Next come folders, artists and albums, each
 * pruned and then rebuilt from those rows, followed by genres and playlists. Each stage has its
 * own try block, so a failure is logged and the later stages still run. The updaters read and sort
 * the static rows list in place, so they must run only after readMediaStore in the same rebuild.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.playback.util.ErrorReporter;
import app.playback.util.MediaScanHelper;
import app.playback.util.ThreadUtils;
import app.playback.common.core.util.media.MusicFileFilter;

import java.util.ArrayList;

public class DatabaseLoader {
    /**
     * These name lists gain one entry per kept song, so names repeat and a null tag is stored as
     * null. The removeMissing methods only test membership.
     */
    static ArrayList<String> albumNames;
    static ArrayList<String> artistNames;
    static ArrayList<String> folderNames;
    public static ContentResolver resolver;
    static ArrayList<String> playlistNames;
    static ArrayList<String> genreNames;
    /**
     * Each entry is one song row in the order given by the comment in readMediaStore. The updaters
     * re-sort this list in place.
     */
    public static ArrayList<String[]> rows;

    /**
     * Every static list is replaced before reading, so state from a previous rebuild never mixes
     * in. The resolver must be set here before any updater runs.
     */
    public static void rebuildDatabase(final Context context, final boolean throttle) {
        ErrorReporter.INSTANCE.logMessage("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase", "starts");
        resolver = context.getContentResolver();
        rows = new ArrayList<String[]>();
        albumNames = new ArrayList<String>();
        artistNames = new ArrayList<String>();
        folderNames = new ArrayList<String>();
        playlistNames = new ArrayList<String>();
        genreNames = new ArrayList<String>();
        try {
            readMediaStore(context, throttle);
            ThreadUtils.sleep(1000);
        } catch (final Exception e) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.CursorToArray", e);
        }
        try {
            // For each category, stale cached names are pruned first. The build then writes fresh
            // totals and removes anything it did not write.
            FoldersUpdater.removeMissingFolders();
            ThreadUtils.sleep(1000);
            FoldersUpdater.buildFolders();
        } catch (final Exception e2) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.DatabaseUpdateFolders", e2);
        }
        try {
            ArtistsUpdater.removeMissingArtists();
            ThreadUtils.sleep(1000);
            ArtistsUpdater.buildArtists();
        } catch (final Exception e3) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.DatabaseUpdateArtists", e3);
        }
        try {
            AlbumsUpdater.removeMissingAlbums();
            ThreadUtils.sleep(1000);
            AlbumsUpdater.buildAlbums();
        } catch (final Exception e4) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.DatabaseUpdateAlbums", e4);
        }
        try {
            GenreSync.syncGenres();
            ThreadUtils.sleep(1000);
            GenreSync.pruneGenresNotFound();
        } catch (final Exception e5) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.DatabaseUpdateGenres", e5);
        }
        try {
            PlaylistSync.syncPlaylists();
        } catch (final Exception e6) {
            ErrorReporter.INSTANCE.logException("DatabaseUpdate", "LoadDataFromMediaAndBuildDatabase.DatabaseUpdatePlaylists", e6);
        }
    }

    private static void readMediaStore(final Context context, final boolean throttle) {
        Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {"_id", "album", "artist", "_data", "duration", "title", "album_id"};
        // Only media store entries flagged as music are read.
        Cursor cursor = resolver.query(externalContentUri, projection, "is_music != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(0);
                final String album = cursor.getString(1);
                final String artist = cursor.getString(2);
                final String path = cursor.getString(3);
                final int duration = cursor.getInt(4);
                final String title = cursor.getString(5);
                final String albumId = cursor.getString(6);
                String folderName = "";
                String folderPath = "";
                try {
                    // For /storage/Music/Rock/song.mp3 this gives folderPath /storage/Music/Rock
                    // and folderName Rock. A path with no slash, or a null path, makes substring
                    // throw, and both stay empty.
                    folderPath = path.substring(0, path.lastIndexOf("/"));
                    try {
                        folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());
                    } catch (Exception e) {
                        folderName = folderPath;
                    }
                } catch (Exception ignored) {
                }
                // Only paths that MusicFileFilter accepts become rows. Any other path is passed to
                // MediaScanHelper.scanFiles and is not added to any list.
                if (MusicFileFilter.isMusicFile(path)) {
                    // Duration is stored as text in the row. The updaters parse it back with
                    // Integer.parseInt.
                    // id, album, artist, path, duration, title, folder name, album id, folder path
                    final String[] row = {Integer.toString(id), album, artist, path, Integer.toString(duration), title, folderName, albumId, folderPath};
                    rows.add(row);
                    albumNames.add(album);
                    artistNames.add(artist);
                    folderNames.add(folderName);
                    // When throttle is true, each kept song adds a 50 ms pause. An interrupt is
                    // printed and the loop goes on.
                    if (!throttle) {
                        continue;
                    }
                    try {
                        Thread.sleep(50L);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    MediaScanHelper.INSTANCE.scanFiles(context, path, null);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
