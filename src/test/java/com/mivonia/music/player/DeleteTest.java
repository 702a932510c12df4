/*
 * Robolectric tests of Delete permanently, both from a row menu on the live screen and through
 * MediaDeleter for a single song and for a whole group of every list type. setUp seeds the media
 * store through Device and records each song's file path. The group tests rebuild the cache,
 * delete, and compare the media rows and cache groups as joined text. The main looper is advanced
 * 300 ms only at the end of a test, so the files are checked after all rows are.
 */
package com.mivonia.music.player;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivonia.music.player.io.database.DatabaseLoader;
import com.mivonia.music.player.ui.activity.visible.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.playback.model.PlaybackArgs;
import app.util.content.MediaQueries;
import app.util.media.MediaDeleter;

import static com.mivonia.music.player.LibraryCacheTest.*;
import static com.mivonia.music.player.io.database.DatabaseContentProvider.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Delete permanently for every list type. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();
    long[] ids;
    String[] paths;
    /**
     * Path of a song outside the seeded four; its file must survive every delete in a test.
     */
    String encore;

    @Before
    public void setUp() throws Exception {
        awaitWorker();
        ids = Device.setUp();
        encore = encore(resolver);
        paths = new String[ids.length];
        // Takes the i-th |-separated _data value, so paths lines up with ids only while rows lists
        // the songs in insertion order.
        for (int i = 0; i < ids.length; i++) paths[i] = rows(resolver, AUDIO, "_data").split("\\|")[i];
    }

    @After
    public void drainWorker() throws Exception {
        awaitWorker();
    }

    @Test
    public void deleteSongFromRowMenu() throws Exception {
        // setup() takes the activity through create, start and resume; the idle then lets the list
        // load.
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.list_view_parent);
        View row = list.getAdapter().getView(0, null, list);
        String title = ((TextView) row.findViewById(R.id.tv1)).getText().toString();
        // The row's buttonPlay opens the row menu, the latest dialog.
        row.findViewById(R.id.buttonPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete permanently");
        // Removes the deleted title whether it is first or in the middle (title|) or last (|title)
        // of the joined list.
        String others = rows(resolver, AUDIO, "title").replace(title + "|", "").replace("|" + title, "");
        await(others, () -> rows(resolver, AUDIO, "title"));
        // 300 ms lets the delayed file delete run before the files are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // For each song, the file is gone exactly when its title is the deleted one; the song's
        // title is the failure message.
        for (int i = 0; i < ids.length; i++) assertEquals(Device.SONGS[i][0], Device.SONGS[i][0].equals(title), !new File(paths[i]).exists());
    }

    @Test
    public void deleteFromAlbumAndGenreLists() throws Exception {
        // Rebuilt first so the cache groups exist before anything is deleted.
        DatabaseLoader.rebuildDatabase(app, false);
        String rock = id(resolver, genresUri, "Rock"), jazz = id(resolver, genresUri, "Jazz");
        // each case is checked before the main looper runs the delayed file deletes, which queue a rebuild
        deleteSong("AUDIO_TYPE_ALBUMS_SUB", 0, "Long Drive");
        // Long Drive keeps Thunder, 1 song of 242000 ms. Evening keeps Blue Night and Morning
        // Walk, 201000 + 163000 = 364000 ms. Evening Live holds the 150000 ms song outside the
        // seeded set.
        await("Thunder|Blue Night|Morning Walk|Jazz Encore / Evening 2 364000|Evening Live 1 150000|Long Drive 1 242000", () -> state(AUDIO, albumsUri, "album"));
        deleteGroup("AUDIO_TYPE_GENRES_MAIN", rock, "Rock");
        // Rock's member list is now empty and only the Jazz genre remains, with its two songs.
        await(" / Jazz 2 364000", () -> state(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(rock)), genresUri, "name"));
        deleteSong("AUDIO_TYPE_GENRES_SUB", 2, jazz);
        // Removing song 2, Blue Night, leaves Jazz with Morning Walk's 163000 ms.
        await("Morning Walk / Jazz 1 163000", () -> state(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(jazz)), genresUri, "name"));
        deleteGroup("AUDIO_TYPE_ALBUMS_MAIN", "Evening", "Evening");
        // Deleting the Evening album leaves Evening Live, whose name only begins with Evening.
        await("Thunder|Jazz Encore / Evening Live 1 150000|Long Drive 1 242000", () -> state(AUDIO, albumsUri, "album"));
        assertFilesDeleted();
    }

    @Test
    public void deleteFromArtistAndFolderLists() throws Exception {
        DatabaseLoader.rebuildDatabase(app, false);
        deleteSong("AUDIO_TYPE_ARTISTS_SUB", 0, "The Roads");
        // The same sums by artist: The Roads drops to Thunder's 242000 ms and Ella Stone keeps
        // 364000.
        await("Thunder|Blue Night|Morning Walk|Jazz Encore / Ella Stone 2 364000|Ella Stone Trio 1 150000|The Roads 1 242000", () -> state(AUDIO, artistsUri, "artist"));
        deleteGroup("AUDIO_TYPE_FOLDERS_MAIN", "Rock", "Rock");
        // The Rock folder's songs leave the media store; Jazz keeps 364000 ms and Live keeps the
        // other song's 150000.
        await("Blue Night|Morning Walk|Jazz Encore / Jazz 2 364000|Live 1 150000", () -> state(AUDIO, foldersUri, "folder"));
        deleteSong("AUDIO_TYPE_FOLDERS_SUB", 2, "Jazz");
        // Blue Night leaves the Jazz folder, which then holds only Morning Walk's 163000 ms.
        await("Morning Walk|Jazz Encore / Jazz 1 163000|Live 1 150000", () -> state(AUDIO, foldersUri, "folder"));
        deleteGroup("AUDIO_TYPE_ARTISTS_MAIN", "Ella Stone", "Ella Stone");
        // Ella Stone Trio is kept when Ella Stone is deleted, so groups are matched by whole name.
        await("Jazz Encore / Ella Stone Trio 1 150000|The Roads 1 242000", () -> state(AUDIO, artistsUri, "artist"));
        assertFilesDeleted();
    }

    /** As a sub list's song row makes it: id, title, artist, type, group value, path. */
    private void deleteSong(String type, int song, String group) {
        // Key SONGS with the seeded song's own id string, title, artist and path; group carries
        // the sub list's value, a name or a genre id.
        MediaDeleter.deleteMedia(app, resolver, new PlaybackArgs(MediaQueries.SONGS, 0, PlaybackArgs.Action.MENU,
                "" + ids[song], Device.SONGS[song][0], Device.SONGS[song][1], type, group, paths[song]));
    }

    /** As a group row makes it: 4th display column (name or genre id), name, count. */
    private void deleteGroup(String type, String value, String name) {
        // The key here is always GENRES and the count text always "2 Songs"; only type varies the
        // kind of group, with no group or path.
        MediaDeleter.deleteMedia(app, resolver, new PlaybackArgs(MediaQueries.GENRES, 0, PlaybackArgs.Action.MENU,
                value, name, "2 Songs", type, null, null));
    }

    private String state(Uri media, Uri cache, String name) {
        // Titles of the media URI, then " / ", then the cache groups by name: the text each await
        // compares.
        return rows(resolver, media, "title") + " / " + group(resolver, cache, name);
    }

    private void assertFilesDeleted() {
        // Runs the delayed file deletes before any file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (String path : paths) assertFalse(path, new File(path).exists());
        // The song outside every deleted group keeps its file.
        assertTrue("a song of another group stays", new File(encore).exists());
    }

    private static void click(View view, String text) {
        // Depth-first search for a TextView whose text is exactly this; on a match it climbs to
        // the nearest ancestor with a click listener and clicks that. The search goes on after a
        // match, so every matching view is clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
