/*
 * Exercises the start flow (ActivityStart, then ActivityPermission, then MainActivity) and the
 * main screen's tabs, player bar, icon tints, toggles and search. Shared preferences are written
 * before an activity is built, to set the bar's state, and read back after clicks or after
 * destroy, to check what was saved. Icon state is read from each ImageView's SRC_ATOP colour
 * filter: WHITE when active, the theme's tab background colour when not. The static helpers pager,
 * find, shownList and col locate the current page's ListView and read its rows; ListsTest reuses
 * them.
 */
package com.mivonia.music.player;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivonia.music.player.io.service.ServicePlayer;
import com.mivonia.music.player.ui.activity.transparent.ActivityPermission;
import com.mivonia.music.player.ui.activity.transparent.ActivityStart;
import com.mivonia.music.player.ui.activity.visible.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen, its search and its shuffle/repeat toggles. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final int WHITE = 0xFFFFFFFF;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void startOpensMainOnlyWithPermission() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Building ActivityStart must create the notification channel, start ActivityPermission
        // and finish itself.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("ITEM_DEFAULT_NOTIFICATION_CHANNEL_ID"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPermission.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        Robolectric.buildActivity(ActivityPermission.class, next).setup();
        // While the permission is held, ActivityPermission goes straight on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityPermission asking = Robolectric.buildActivity(ActivityPermission.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertFalse(asking.isFinishing());
        // Earlier starts are cleared so that the null check below sees only what follows the
        // denial.
        shadowOf(app).clearNextStartedActivities();
        // A denied result finishes the permission screen without starting MainActivity.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(asking.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsTabsPlayerBarAndIcons() {
        // Saves a current song, a running flag, shuffle on, a sleep time ten minutes ahead and the
        // flag under key 6UtlsWu32o, so the sleep, equalizer and shuffle icons are expected to
        // show as active.
        prefs.edit().putString("audioName", "Thunder").putString("audioArtist", "The Roads")
                .putBoolean("PLAYER_IS_RUNNING", true).putBoolean("PreferenceSongsShuffle", true)
                .putLong("PreferenceSleepAtMs", System.currentTimeMillis() + 600000).putBoolean("6UtlsWu32o", true).commit();
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName(app, ServicePlayer.class);
        // With ServicePlayer listed as running, the bar shows stop and hides play.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(player));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < tabs.getChildCount(); i++) titles += ((TextView) tabs.getChildAt(i)).getText() + " ";
        assertEquals("Genres Albums Artists Songs Folders Playlists ", titles);
        assertEquals("Blue Night,Highway,Morning Walk,Thunder", col(shownList(main), R.id.tv1));
        // The player bar is the grandparent of llControl2.
        View bar = (View) main.findViewById(R.id.llControl2).getParent().getParent();
        assertEquals("Thunder", ((TextView) bar.findViewById(R.id.tv1)).getText().toString());
        assertEquals("The Roads", ((TextView) bar.findViewById(R.id.tv2)).getText().toString());
        assertArrayEquals(new int[]{View.GONE, View.VISIBLE}, playStop(main));
        // Inactive icons take the colour of the light theme's tab background.
        int inactive = app.getResources().getColor(R.color.theme_light_tab_background);
        int[] icons = {R.id.ivSleep, R.id.ivEqualizer, R.id.ivShuffle, R.id.ivRepeatAll, R.id.ivRepeatOne};
        for (int i = 0; i < icons.length; i++) assertColour(main, icons[i], i < 3 ? WHITE : inactive);

        tabs.getChildAt(1).performClick();
        // Selecting tab 1 and then destroying the activity saves tabPosition, which the new
        // activity restores to the pager.
        controller.pause().stop().destroy();
        assertEquals(1, prefs.getInt("tabPosition", -1));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, pager(again).getCurrentItem());
    }

    @Test
    public void playerBarPlayStateFollowsRunningService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved song, play is invisible and stop is gone.
        assertArrayEquals(new int[]{View.INVISIBLE, View.GONE}, playStop(main));

        prefs.edit().putString("audioName", "Thunder").putBoolean("PLAYER_IS_RUNNING", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag set but no running service, play shows, and the flag is reset to false.
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE}, playStop(main));
        assertFalse(prefs.getBoolean("PLAYER_IS_RUNNING", true));
    }

    @Test
    public void shuffleAndRepeatTogglesFlipFlagsAndIcons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int inactive = app.getResources().getColor(R.color.theme_light_tab_background);
        int[][] toggles = {{R.id.llShuffle, R.id.ivShuffle}, {R.id.llRepeatAll, R.id.ivRepeatAll}, {R.id.llRepeatOne, R.id.ivRepeatOne}};
        String[] keys = {"PreferenceSongsShuffle", "PreferenceSongsRepeat", "PreferenceSongsRepeatOne"};
        for (int i = 0; i < keys.length; i++) {
            // Each click flips the saved flag and the icon tint; a second click restores both.
            main.findViewById(toggles[i][0]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            assertColour(main, toggles[i][1], WHITE);
            main.findViewById(toggles[i][0]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            assertColour(main, toggles[i][1], inactive);
        }
    }

    @Test
    public void searchListsMatchesOnSongsTabAndSubmitOrBackClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager(main).setCurrentItem(1);
        SearchView search = openSearch(main);
        // Typing a query from the Albums tab switches to the Songs tab (index 3), lists only
        // titles containing "igh" and saves the query.
        search.setQuery("igh", false);
        assertEquals(3, pager(main).getCurrentItem());
        assertEquals("Blue Night,Highway", col(shownList(main), R.id.tv1));
        assertEquals("igh", prefs.getString("prefSearchText", null));
        // Submitting removes the shown SearchView and clears the saved query.
        search.setQuery("igh", true);
        assertNull(find(main.getWindow().getDecorView(), SearchView.class));
        assertEquals("", prefs.getString("prefSearchText", null));

        search = openSearch(main);
        search.setQuery("Thu", false);
        // Two back presses close the search and clear the query without finishing the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertEquals("", prefs.getString("prefSearchText", null));
        assertFalse(main.isFinishing());
    }

    private static SearchView openSearch(MainActivity main) {
        // Main-looper tasks due within the next 100 ms are run before the search menu item is
        // looked up and clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.getWindow().getDecorView().findViewById(R.id.menuSearch).performClick();
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        assertFalse(search.isIconified());
        return search;
    }

    private static int[] playStop(MainActivity main) {
        return new int[]{main.findViewById(R.id.llPlay).getVisibility(), main.findViewById(R.id.llStop).getVisibility()};
    }

    private static void assertColour(MainActivity main, int id, int colour) {
        // Compares against a new filter by equality, which checks both the colour and the mode.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), ((ImageView) main.findViewById(id)).getColorFilter());
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    /** The first shown view of the type, e.g. the ListView of the pager's current page. */
    static <T> T find(View view, Class<T> type) {
        // Depth-first search that skips views that are not shown, so hidden pager pages never
        // match; it returns null when nothing matches.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static ListView shownList(MainActivity main) {
        // Pending main-looper work runs first so the list reflects the latest changes.
        shadowOf(Looper.getMainLooper()).idle();
        return find(main.getWindow().getDecorView(), ListView.class);
    }

    /** The text of view id in every row of the list, joined by commas. */
    static String col(ListView list, int id) {
        String out = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out += (i > 0 ? "," : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText();
        return out;
    }
}
