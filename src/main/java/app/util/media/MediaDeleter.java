package app.util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.playback.model.PlaybackArgs;
import app.playback.util.ErrorReporter;
import app.playback.util.ThreadUtils;

import app.playback.control.PlaybackControls;
import app.util.query.QueryHelper;

import com.mivonia.music.player.app.App;
import com.mivonia.music.player.io.database.AlbumTotalsUpdater;
import com.mivonia.music.player.io.database.ArtistTotalsUpdater;
import com.mivonia.music.player.io.database.DatabaseContentProvider;
import com.mivonia.music.player.io.database.FolderTotalsUpdater;
import com.mivonia.music.player.io.database.GenreStatsUpdater;
import com.mivonia.music.player.worker.DatabaseUpdateWorker;

import java.io.File;

/**
 * Deletes media on background threads: files from storage, rows from the media store, and entries
 * from the app's own database.
 */
public class MediaDeleter {

    private static void deleteFile(Context context, String path) {

        try {

            // A failed delete returns false rather than throwing, so the database update is
            // scheduled either way.
            new File(path).delete();

            DatabaseUpdateWorker.Companion.enqueue();

        } catch (Exception e) {

            ErrorReporter.INSTANCE.logException(context.getClass().getName(), "deleteFileFromDevice", e);

        }

    }

    /**
     * If the path is the current audioPath, playback moves to the next item first. The file itself
     * is removed 250 ms later on the main thread.
     */
    private static void deleteFileLater(Context context, String path) {

        SharedPreferences prefs = App.Companion.getApp().getManager().preferences;

        // Move on if the file being deleted is the one playing
        if (prefs.getString("audioPath", "").equals(path)) {

            PlaybackControls.INSTANCE.next();

        }

        // The delay runs after next() has been issued for the playing file.
        ThreadUtils.runDelayed(() -> {

            deleteFile(context, path);

        }, 250L);

    }

    public static void deleteMedia(Context context, ContentResolver contentResolver, PlaybackArgs args) {

        // getArtist() supplies the group name that every MAIN case matches on.
        String name = args.getArtist();

        // Each case starts its own thread, so deleteMedia returns before anything is deleted.
        switch (args.getFolder()) {

            case "AUDIO_TYPE_GENRES_MAIN":

                new Thread(() -> {

                    // Query {songs} by genre
                    Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(args.getTitle()));
                    Uri genresUri = DatabaseContentProvider.genresUri;
                    String genreSelection = "name=?";
                    String[] genreArgs = new String[]{name};
                    Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);

                    // Files are queued before the rows are deleted, because the paths are read
                    // from those rows.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            deleteFileLater(context, path);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Delete {songs} from library
                    contentResolver.delete(uri, null, null);

                    // Delete {genre} from custom database
                    contentResolver.delete(genresUri, genreSelection, genreArgs);

                }).start();

                break;

            case "AUDIO_TYPE_GENRES_SUB":

                new Thread(() -> {

                    // Delete {song} from device storage
                    deleteFileLater(context, args.getDetail());

                    // Delete {song} from media store
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{args.getTitle()});

                    // Update counts in database (audio count)
                    GenreStatsUpdater.updateGenreStats(contentResolver, args.getGenre());

                }).start();

                break;

            case "AUDIO_TYPE_ALBUMS_MAIN":

                new Thread(() -> {

                    // Query {songs} by album
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Uri albumsUri = DatabaseContentProvider.albumsUri;
                    // The album is matched by its exact name. The same selection drives the delete
                    // below, so both calls cover the same rows.
                    String selection = MediaStore.Audio.Media.ALBUM + "=?";
                    String[] selectionArgs = new String[]{name};
                    // The app's own table is matched exactly too.
                    String albumSelection = "album=?";
                    String[] albumArgs = new String[]{name};
                    Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            deleteFileLater(context, path);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Delete {songs} from library
                    contentResolver.delete(uri, selection, selectionArgs);

                    // Delete {album} from custom database
                    contentResolver.delete(albumsUri, albumSelection, albumArgs);

                }).start();

                break;

            case "AUDIO_TYPE_ALBUMS_SUB":

                new Thread(() -> {

                    // Delete {song} from device storage
                    deleteFileLater(context, args.getDetail());

                    // Delete {song} from media store
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{args.getTitle()});

                    // Update counts in database (audio count)
                    AlbumTotalsUpdater.updateAlbumTotals(contentResolver, args.getGenre());

                }).start();

                break;

            case "AUDIO_TYPE_ARTISTS_MAIN":

                new Thread(() -> {

                    // Query {songs} by artist
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Uri artistsUri = DatabaseContentProvider.artistsUri;
                    // The artist is matched by its exact name. The same selection drives the delete
                    // below, so both calls cover the same rows.
                    String selection = MediaStore.Audio.Media.ARTIST + "=?";
                    String[] selectionArgs = new String[]{name};
                    String artistSelection = "artist=?";
                    String[] artistArgs = new String[]{name};
                    Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            deleteFileLater(context, path);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Delete {songs} from library
                    contentResolver.delete(uri, selection, selectionArgs);

                    // Delete {artist} from custom database
                    contentResolver.delete(artistsUri, artistSelection, artistArgs);

                }).start();

                break;

            case "AUDIO_TYPE_ARTISTS_SUB":

                new Thread(() -> {

                    // Delete {song} from device storage
                    deleteFileLater(context, args.getDetail());

                    // Delete {song} from media store
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{args.getTitle()});

                    // Update counts in database (audio count)
                    ArtistTotalsUpdater.updateArtistTotals(contentResolver, args.getGenre());

                }).start();

                break;

            case "AUDIO_TYPE_SONGS_MAIN":

                new Thread(() -> {

                    // Delete {song} from device storage
                    deleteFileLater(context, args.getDetail());

                    // Delete {song} from media store
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{args.getTitle()});

                }).start();

                break;

            case "AUDIO_TYPE_FOLDERS_MAIN":

                new Thread(() -> {

                    // Query {songs} by folder
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Uri foldersUri = DatabaseContentProvider.foldersUri;
                    // DATA holds the file path: the songs directly inside a folder of that name are
                    // selected and later deleted, as the folder's list shows them.
                    String selection = QueryHelper.FOLDER_SELECTION;
                    String[] selectionArgs = QueryHelper.folderArgs(name);
                    String folderSelection = "folder=?";
                    String[] folderArgs = new String[]{name};
                    Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            deleteFileLater(context, path);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Delete {songs} from library
                    contentResolver.delete(uri, selection, selectionArgs);

                    // Delete {folder} from custom database
                    contentResolver.delete(foldersUri, folderSelection, folderArgs);

                }).start();

                break;

            case "AUDIO_TYPE_FOLDERS_SUB":

                new Thread(() -> {

                    // Delete {song} from device storage
                    deleteFileLater(context, args.getDetail());

                    // Delete {song} from media store
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{args.getTitle()});

                    // Update counts in database (audio count)
                    FolderTotalsUpdater.updateFolderTotals(contentResolver, args.getGenre());

                }).start();

                break;

            // Unknown folder types delete nothing.
            default:
                break;

        }

    }

}
