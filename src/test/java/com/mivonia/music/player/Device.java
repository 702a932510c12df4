/*
 * Seeds Robolectric with a media store holding four songs. It registers MediaProvider under the
 * media authority and grants storage permissions. It then creates the Rock and Jazz genres and the
 * Favourites playlist, and for each song writes a file, gives ShadowMediaPlayer its duration, and
 * inserts its row and memberships. Tests read SONGS by index alongside the returned ids, so the
 * two arrays share one order.
 */
package com.mivonia.music.player;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, as the start and the tests play it: a media store with a few songs on
 * storage, their durations told to the media player, and the storage permission granted.
 */
public class Device {

    /**
     * The folder names the directory under Music, and the genre must be Rock or Jazz because setUp
     * maps only those two.
     */
    public static final String[][] SONGS = {
            // title, artist, album, folder, duration in ms, genre
            {"Highway", "The Roads", "Long Drive", "Rock", "185000", "Rock"},
            {"Thunder", "The Roads", "Long Drive", "Rock", "242000", "Rock"},
            {"Blue Night", "Ella Stone", "Evening", "Jazz", "201000", "Jazz"},
            {"Morning Walk", "Ella Stone", "Evening", "Jazz", "163000", "Jazz"},
    };

    /**
     * Puts the songs in and returns their media store ids, in the order of SONGS. The first two
     * also make the playlist "Favourites".
     */
    public static long[] setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any insert so the resolver reaches MediaProvider under the media
        // authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentResolver resolver = app.getContentResolver();
        long[] ids = new long[SONGS.length];
        long rock = genre(resolver, "Rock");
        long jazz = genre(resolver, "Jazz");
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Favourites");
        // The new row's id is the last segment of the inserted URI; song and genre ids are parsed
        // the same way.
        long favourites = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist).getLastPathSegment());
        for (int i = 0; i < SONGS.length; i++) {
            String[] song = SONGS[i];
            // Path is external storage, then Music/<folder>/<title>.mp3, e.g.
            // Music/Rock/Highway.mp3.
            File file = new File(Environment.getExternalStorageDirectory(), "Music/" + song[3] + "/" + song[0] + ".mp3");
            // The folder is created first, since the output stream can't open a file in a missing
            // directory.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Three bytes are enough for the file to exist; durations come from
                // ShadowMediaPlayer, not from the content.
                out.write(new byte[]{'I', 'D', '3'});
            }
            // A MediaPlayer given this path then reports the listed duration, e.g. 185000 ms for
            // Highway.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[4]), 0));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, song[0]);
            values.put(MediaStore.Audio.Media.ARTIST, song[1]);
            values.put(MediaStore.Audio.Media.ALBUM, song[2]);
            // The low 16 bits of the album name's hash give a non-negative id in 0..65535 that is
            // the same for every song of that album.
            values.put(MediaStore.Audio.Media.ALBUM_ID, song[2].hashCode() & 0xffff);
            values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(song[4]));
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            ids[i] = Long.parseLong(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, ids[i]);
            // Any genre other than Rock goes to Jazz.
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", song[5].equals("Rock") ? rock : jazz), member);
            // The same member values gain PLAY_ORDER 0 and 1, so Favourites holds Highway and then
            // Thunder.
            if (i < 2) {
                member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", favourites), member);
            }
        }
        return ids;
    }

    /**
     * Inserts a genre by name and returns its id from the new URI.
     */
    private static long genre(ContentResolver resolver, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, name);
        return Long.parseLong(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }
}
