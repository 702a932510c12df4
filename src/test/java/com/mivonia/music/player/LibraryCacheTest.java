/*
 * Checks that the library cache behind DatabaseContentProvider matches a media store seeded by
 * Device.setUp, whose returned ids the tests later delete. Either a boot broadcast to
 * ReceiverStart or a direct DatabaseLoader.rebuildDatabase call fills the album, artist, folder,
 * genre and playlist tables. groups() then flattens those tables into one string that is compared
 * with FULL or AFTER_ROCK. Rebuild work may still be running on WorkManager's thread, so boot
 * results are polled with await, and awaitWorker drains that thread around every test. The totals
 * updaters are checked one group at a time after songs leave the media store.
 */
package com.mivonia.music.player;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mivonia.music.player.io.database.*;
import com.mivonia.music.player.io.receivers.ReceiverStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.mivonia.music.player.io.database.DatabaseContentProvider.*;
import static org.junit.Assert.*;

/** The cache rebuild, DatabaseContentProvider and the group totals updaters. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCacheTest {

    /**
     * Sections run albums / artists / folders / genres / playlists, with rows joined by "|" and
     * each row reading "name quantity duration"; for example "Long Drive 2 427000" means two songs
     * lasting 427000 ms in all.
     */
    static final String FULL = "Evening 2 364000|Long Drive 2 427000 / Ella Stone 2 364000|The Roads 2 427000"
            + " / Jazz 2 364000|Rock 2 427000 / Jazz 2 364000|Rock 2 427000 / Favourites 2 427000";
    /**
     * Every group that held only The Roads' two songs is gone, so the playlist section is empty
     * and the string ends in " / ".
     */
    static final String AFTER_ROCK = "Evening 2 364000 / Ella Stone 2 364000 / Jazz 2 364000 / Jazz 2 364000 / ";
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();

    /**
     * Draining before the test keeps an earlier test's rebuild from writing into this test's
     * tables; draining after lets this test's own queued work finish.
     */
    @Before
    @After
    public void drainWorker() throws Exception {
        awaitWorker();
    }

    @Test
    public void bootRebuildFillsThenPrunesGroups() throws Exception {
        long[] ids = Device.setUp();
        // The test does not assume the rebuild is done when onReceive returns, so the expected
        // string is polled for.
        new ReceiverStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(FULL, () -> groups(resolver));
        // the songs of The Roads (Long Drive, Rock, Favourites) leave the media store
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (?,?)", new String[]{"" + ids[0], "" + ids[1]});
        // The second rebuild must remove groups whose songs have gone, not only add new ones.
        new ReceiverStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(AFTER_ROCK, () -> groups(resolver));
    }

    @Test
    public void providerServesSixTablesAndSchemaMapsUris() {
        Uri[] uris = {artistsUri, albumsUri, songsUri, foldersUri, genresUri, playlistsUri};
        // Columns pair with uris by index; genres and playlists both key on "name".
        String[] columns = {"artist", "album", "title", "folder", "name", "name"};
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            String column = columns[i], table = uri.getLastPathSegment();
            assertEquals(column, CacheSchema.columnForUri(uri));
            assertEquals(table, CacheSchema.tableForUri(uri));
            // The generated SQL takes the table name from the uri's last path segment and always
            // starts with the _id column.
            assertTrue(CacheSchema.createTableSql(uri).startsWith("CREATE TABLE IF NOT EXISTS " + table + " (_id "));
            // Inserting out of order (c, a, b) shows that the read-back order comes from the
            // provider's sort; every row starts with duration 1.
            for (String value : new String[]{"c", "a", "b"}) insert(uri, column, value);
            ContentValues seven = new ContentValues();
            seven.put("duration", 7);
            resolver.update(uri, seven, column + "=?", new String[]{"b"});
            // After b is set to 7 and a is removed, the expected read is "b 7|c 1".
            resolver.delete(uri, column + "=?", new String[]{"a"});
            // rows come back sorted by the name column
            assertEquals(table, "b 7|c 1", rows(resolver, uri, column, "duration"));
            // A null selection clears the whole table.
            resolver.delete(uri, null, null);
            assertEquals(table, "", rows(resolver, uri, column, "duration"));
            insert(uri, column, "z");
            assertEquals(table, "z 1", rows(resolver, uri, column, "duration"));
            // A blank selection is expected to clear the table the same way a null one does.
            resolver.delete(uri, " ", null);
            assertEquals(table, "", rows(resolver, uri, column, "duration"));
        }
        // A uri with an extra segment, such as artists/1, maps to no column, table or SQL.
        Uri unknown = Uri.withAppendedPath(artistsUri, "1");
        assertNull(CacheSchema.columnForUri(unknown));
        assertNull(CacheSchema.tableForUri(unknown));
        assertNull(CacheSchema.createTableSql(unknown));
    }

    @Test
    public void totalsUpdatersRecountOneGroup() throws Exception {
        long[] ids = Device.setUp();
        // The assert follows at once, so this call is expected to have finished the rebuild by the
        // time it returns.
        DatabaseLoader.rebuildDatabase(app, false);
        assertEquals(FULL, groups(resolver));
        // The encore's names contain "Evening", "Ella Stone" and "Jazz", and it sits under
        // Rock/Live, so the later recounts prove that only exact group names and the Rock folder
        // itself are counted.
        encore(resolver);
        // The genre and playlist updaters take row ids, looked up here by name; the album, artist
        // and folder updaters take names.
        String rock = id(resolver, genresUri, "Rock"), favourites = id(resolver, playlistsUri, "Favourites");
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + ids[0], null);
        PlaylistStatsUpdater.updatePlaylistStats(resolver, favourites, "Favourites");
        // Favourites drops from 427000 to 242000, so the remaining song lasts 242000 ms and the
        // deleted one lasted 185000 ms.
        assertTrue(groups(resolver).endsWith(" / Favourites 1 242000"));
        // with no song left the group is dropped, a playlist is zeroed
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + ids[1], null);
        AlbumTotalsUpdater.updateAlbumTotals(resolver, "Long Drive");
        ArtistTotalsUpdater.updateArtistTotals(resolver, "The Roads");
        FolderTotalsUpdater.updateFolderTotals(resolver, "Rock");
        GenreStatsUpdater.updateGenreStats(resolver, rock);
        PlaylistStatsUpdater.updatePlaylistStats(resolver, favourites, "Favourites");
        // the encore's album, artist and folder are other groups
        AlbumTotalsUpdater.updateAlbumTotals(resolver, "Evening");
        ArtistTotalsUpdater.updateArtistTotals(resolver, "Ella Stone");
        FolderTotalsUpdater.updateFolderTotals(resolver, "Jazz");
        assertEquals(AFTER_ROCK + "Favourites 0 0", groups(resolver));
    }

    /** A song whose album, artist and file names hold others' names, in a subfolder of Rock; returns its path. */
    static String encore(ContentResolver resolver) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/Rock/Live/Jazz Encore.mp3");
        // The parent folders and an empty file are created so that DATA names a file that exists
        // on disk.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Jazz Encore");
        values.put(MediaStore.Audio.Media.ARTIST, "Ella Stone Trio");
        values.put(MediaStore.Audio.Media.ALBUM, "Evening Live");
        values.put(MediaStore.Audio.Media.DURATION, 150000);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private void insert(Uri uri, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        values.put("duration", 1);
        // A null return from the provider fails the test at the insert that caused it.
        assertNotNull(resolver.insert(uri, values));
    }

    /** The five group tables: name, quantity and duration of each row. */
    static String groups(ContentResolver resolver) {
        // The section order here must match FULL and AFTER_ROCK.
        return group(resolver, albumsUri, "album") + " / " + group(resolver, artistsUri, "artist") + " / "
                + group(resolver, foldersUri, "folder") + " / " + group(resolver, genresUri, "name") + " / "
                + group(resolver, playlistsUri, "name");
    }

    static String group(ContentResolver resolver, Uri uri, String name) {
        return rows(resolver, uri, name, "quantity", "duration");
    }

    static String rows(ContentResolver resolver, Uri uri, String... columns) {
        StringBuilder out = new StringBuilder();
        // No sort order is passed, so the row order is whatever the provider returns; an empty
        // table yields "".
        try (Cursor c = resolver.query(uri, columns, null, null, null)) {
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? "|" : "");
                for (int i = 0; i < columns.length; i++) out.append(i > 0 ? " " : "").append(c.getString(i));
            }
        }
        return out.toString();
    }

    static String id(ContentResolver resolver, Uri uri, String name) {
        // Takes the first row whose name matches; if none matches, the test fails with the name as
        // the message.
        try (Cursor c = resolver.query(uri, new String[]{"_id"}, "name=?", new String[]{name}, null)) {
            assertTrue(name, c.moveToNext());
            return c.getString(0);
        }
    }

    /** Polls until actual gives expected, up to 30 s. */
    static void await(String expected, Callable<String> actual) throws Exception {
        // The loop calls actual again every 50 ms until it matches or the deadline passes, and the
        // final assert then shows the last value read.
        long end = System.currentTimeMillis() + 30000;
        String now;
        while (!(now = actual.call()).equals(expected) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(expected, now);
    }

    /** Waits until WorkManager's thread has sat waiting for a task for three checks in a row. */
    static void awaitWorker() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            // A WorkManager thread counts as busy when getTask is nowhere on its stack; if no such
            // thread exists, every check counts as idle.
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().equals("WorkManager")
                    && Arrays.stream(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask")));
            // Any busy check resets the count, so three quiet checks 100 ms apart are needed;
            // after 60 s the method returns without failing.
            idle = busy ? 0 : idle + 1;
        }
    }
}
