/*
 * Drives MainActivity's list tabs over the songs from Device.setUp, plus 21 more from addSongs
 * when a long list is needed. Tabs are picked by pager index (0 Genres, 1 Albums, 3 Songs, 5
 * Playlists) using helpers shared with MainScreenTest. Rows are read as comma-joined columns, and
 * a row is opened by clicking its ll view. Group tabs fill from the cache rebuild that
 * MainActivity starts, so awaitCache polls the provider before they are read. Kept positions are
 * checked by destroying the activity, reading the default shared preferences and building a new
 * activity.
 */
package com.mivonia.music.player;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivonia.music.player.ui.activity.visible.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.mivonia.music.player.MainScreenTest.col;
import static com.mivonia.music.player.MainScreenTest.pager;
import static com.mivonia.music.player.MainScreenTest.shownList;
import static com.mivonia.music.player.io.database.DatabaseContentProvider.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Songs tab and the group tabs with their sub lists and kept positions. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void songsTabListsMusicRowsAndKeepsScrollPosition() {
        addSongs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = shownList(controller.get());
        // Titles are sorted, the four seeded songs come before the tracks, and ".*" covers Track
        // 01 to 18; Track 20 is not music, so the list ends at Track 19.
        assertTrue(col(list, R.id.tv1).matches("Blue Night,Highway,Morning Walk,Thunder,Track 00,.*,Track 19"));
        assertTrue(rows(list).contains("|Ella Stone,The Roads,Ella Stone,The Roads,Various,"));
        // Each track's 65000 ms shows as 1:05.
        assertTrue(rows(list).contains("|3:21,3:05,2:43,4:02,1:05,"));

        list.setSelection(10);
        // The main looper is idled so the selection takes effect before the activity is destroyed
        // and saves index 10.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertEquals(10, prefs.getInt("FragmentSongslistViewIndex", -1));
        list = shownList(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(10, list.getFirstVisiblePosition());
    }

    @Test
    public void albumRowOpensItsSongsAndGoBackRowOrBackKeyReturns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the two seeded albums exist in this test.
        awaitCache(2);
        ListView list = show(main, 1);
        // Durations are totals shown as minutes and seconds, so 364000 ms reads 6:04 and 427000 ms
        // reads 7:07.
        assertEquals("Evening,Long Drive|2 songs,2 songs|6:04,7:07", rows(list));
        for (int i = 0; i < 2; i++) {
            click(list, 1);
            // The opened list starts with a go-back row that carries the album name, followed by
            // the album's songs.
            assertEquals("Long Drive,Highway,Thunder", col(list, R.id.tv1));
            // the go-back row is still there after another tab was shown
            show(main, 3);
            list = show(main, 1);
            assertEquals("Long Drive,Highway,Thunder", col(list, R.id.tv1));
            // The first pass leaves through the go-back row and the second through the back key,
            // which onKeyDown must report as handled.
            if (i == 0) list.getAdapter().getView(0, null, list).performClick();
            else assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            assertEquals("Evening,Long Drive", col(list, R.id.tv1));
        }
    }

    @Test
    public void genreAndPlaylistRowsOpenTheirMembersById() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCache(2);
        ListView list = show(main, 0);
        assertEquals("Jazz,Rock|2 songs,2 songs|6:04,7:07", rows(list));
        click(list, 1);
        // As with albums, the opened list starts with the group name, followed by its member
        // songs.
        assertEquals("Rock,Highway,Thunder", col(list, R.id.tv1));
        list = show(main, 5);
        assertEquals("Favourites|2 songs|7:07", rows(list));
        click(list, 0);
        assertEquals("Favourites,Highway,Thunder", col(list, R.id.tv1));
    }

    @Test
    public void groupListKeepsModeAndPositionOfEachMode() throws Exception {
        addSongs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 22 albums means the two seeded ones plus Mix 00 to Mix 19; Track 20's album is left out
        // because that song is not music.
        awaitCache(22);
        ListView list = show(controller.get(), 1);
        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        // getView(0) is the Evening row even though the list is scrolled to 5.
        click(list, 0);
        controller.pause().stop().destroy();
        // While a sub list is open, the flag under this key reads false, and each mode keeps its
        // own position: 5 for the album list and 0 for the sub list.
        assertFalse(prefs.getBoolean("FragmentAlbums.BrAdUtHuyewu", true));
        assertEquals(5, prefs.getInt("FragmentAlbumslistViewIndex", -1));
        assertEquals(0, prefs.getInt("FragmentAlbumsSublistViewIndex", -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = shownList(main);
        // The new activity reopens straight into the Evening sub list.
        assertEquals("Evening,Blue Night,Morning Walk", col(list, R.id.tv1));
        // Back leaves the sub list and restores the full 22-row list at its kept position of 5.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, list.getAdapter().getCount());
        assertEquals(5, list.getFirstVisiblePosition());
    }

    /** Waits for the rebuild that MainActivity started on the background thread. */
    private void awaitCache(int albums) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Waits for one playlist, two genres and the expected album count; the main looper is
        // idled on each pass so that posted UI work can run.
        while (count(playlistsUri) != 1 || count(genresUri) != 2 || count(albumsUri) != albums) {
            assertTrue("cache rebuilt", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor counts as zero rows.
            return c == null ? 0 : c.getCount();
        }
    }

    private static ListView show(MainActivity main, int tab) {
        pager(main).setCurrentItem(tab);
        return shownList(main);
    }

    private static String rows(ListView list) {
        return col(list, R.id.tv1) + "|" + col(list, R.id.tv2) + "|" + col(list, R.id.tv3);
    }

    private static void click(ListView list, int i) {
        // The click goes to the row's ll child view, not through the ListView item click, on a
        // freshly built row view.
        list.getAdapter().getView(i, null, list).findViewById(R.id.ll).performClick();
    }

    /** Songs "Track 00" to "Track 20", each on its own album "Mix 00".., the last one not music. */
    private void addSongs() {
        for (int i = 0; i <= 20; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, String.format("Track %02d", i));
            values.put(MediaStore.Audio.Media.ARTIST, "Various");
            values.put(MediaStore.Audio.Media.ALBUM, String.format("Mix %02d", i));
            values.put(MediaStore.Audio.Media.DURATION, 65000);
            values.put(MediaStore.Audio.Media.DATA, String.format("/sdcard/Music/Mix/Track %02d.mp3", i));
            values.put(MediaStore.Audio.Media.IS_MUSIC, i < 20 ? 1 : 0);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
