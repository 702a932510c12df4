/*
 * Drives ServicePlayer under Robolectric the way the device and the user would: each test starts
 * it with intents built by hand or captured from taps on MainActivity rows, media-button presses
 * and system events, then checks the newest MediaPlayer and the saved preferences. The send
 * overloads funnel every command into one ServiceController, created on first use and destroyed in
 * tearDown, with a rising start id per command. A create listener set in setUp records every
 * MediaPlayer, so current() reads the one made last. assertPlaying ties a Device.SONGS index to
 * the stored title and to the player's data source, which path() resolves through MediaStore.
 */
package com.mivonia.music.player;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivonia.music.player.io.database.DatabaseContentProvider;
import com.mivonia.music.player.io.receivers.ReceiverButtons;
import com.mivonia.music.player.io.service.ServicePlayer;
import com.mivonia.music.player.ui.activity.visible.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.playback.model.PlaybackArgs;
import app.playback.model.PlaybackArgs.Action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a song through ServicePlayer, its controls and what pauses it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, so the test both seeds settings here and reads back what the
     * service stores, such as audioName and PLAYER_IS_RUNNING.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /** Every MediaPlayer the app makes, newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Null until the first send, which creates it; every later send in the test goes to this same
     * service instance, and tearDown destroys it only if it was made.
     */
    private ServiceController<ServicePlayer> service;
    /**
     * Pre-incremented in send, so start ids run 1, 2, 3 within one test.
     */
    private int startId;
    /**
     * Indexed like Device.SONGS; path() and songRow use each value as a MediaStore _id.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        ids = Device.setUp();
        // Set before any test body runs, so no player the app creates is missed; appending keeps
        // the newest last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void songRowPlaysThroughServiceAndMainScreenShowsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tap returns the service start the row click queued; it must be a PLAY command addressed
        // to ServicePlayer.
        Intent started = tap(activity, "Highway");
        assertEquals(ServicePlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(Action.PLAY, args(started).getAction());
        // Lists ServicePlayer as running in the shadow ActivityManager, so any check of the
        // running-services list finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // The test delivers the tapped intent itself, so it holds the controller that later sends
        // reuse.
        ServicePlayer player = send(started);
        assertPlaying(0);
        // The service went foreground, and its last notification uses this channel id.
        assertEquals("ITEM_DEFAULT_NOTIFICATION_CHANNEL_ID", shadowOf(player).getLastForegroundNotification().getChannelId());
        assertEquals("Highway", prefs.getString("audioName", null));
        assertEquals("The Roads", prefs.getString("audioArtist", null));
        assertEquals(path(0), prefs.getString("audioPath", null));
        assertTrue(prefs.getBoolean("PLAYER_IS_RUNNING", false));

        // Runs posted main-looper work so the main screen shows what the service stored before the
        // bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The seek bar sits two levels inside the now-playing bar, so its grandparent holds the
        // title and artist views.
        View bar = (View) activity.findViewById(R.id.sb).getParent().getParent();
        assertEquals("Highway", text(bar, R.id.tv1));
        assertEquals("The Roads", text(bar, R.id.tv2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStop).getVisibility());

        // Five seconds of playback; the service's progress broadcast reaches the seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SeekBar seekBar = activity.findViewById(R.id.sb);
        // Progress reaches the bar only after posted work runs, so waitFor sleeps and idles until
        // it reaches 5000 ms, the five seconds just played.
        waitFor(() -> seekBar.getProgress() >= 5000);
        // 185000 ms is the track length; the row shows it as 3:05 (185 s is 3 min 5 s) and the
        // elapsed 5000 ms as 0:05.
        assertEquals(185000, seekBar.getMax());
        // The progress row reads elapsed, the bar, then total.
        ViewGroup row = (ViewGroup) seekBar.getParent();
        assertEquals("0:05", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(seekBar, row.getChildAt(1));
        assertEquals("3:05", ((TextView) row.getChildAt(2)).getText().toString());
    }

    @Test
    public void controlsFollowTheListTheSongCameFrom() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Album "Evening" opened on its tab: Blue Night, then Morning Walk (the Songs tab has Highway next).
        waitFor(() -> {
            // Polls the albums provider until both albums are stored, so the album tab has its
            // rows before the pager turns to it.
            try (Cursor c = app.getContentResolver().query(DatabaseContentProvider.albumsUri, null, null, null, null)) {
                return c.getCount() == 2;
            }
        });
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Tapping the album fills the same ListView with its songs; the service start this tap
        // returns is not needed.
        tap(activity, "Evening");
        send(tap(activity, "Blue Night"));
        assertPlaying(2);
        // NEXT follows the album list, song 2 to song 3, not the Songs tab order.
        send(Action.NEXT);
        assertPlaying(3);

        // The user taps the search icon and types "h": Blue Night, Highway, Thunder.
        ArrayList<View> icon = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(icon, "Search", View.FIND_VIEWS_WITH_TEXT);
        // The search action is found by its text, so the view clicked is whatever the toolbar
        // draws for it.
        icon.get(0).performClick();
        ((SearchView) activity.findViewById(R.id.menuSearch)).setQuery("h", false);
        // The query is set without submitting, which only filters the list; the tap then plays
        // from that filtered list, and NEXT and PREVIOUS step through it.
        send(tap(activity, "Highway"));
        assertPlaying(0);
        send(Action.NEXT);
        assertPlaying(1);
        send(Action.PREVIOUS);
        assertPlaying(0);

        send(Action.PAUSE);
        // Keeps the paused player to show that PLAY resumes that same player instead of making a
        // new one.
        MediaPlayer highway = current();
        assertFalse(highway.isPlaying());
        send(Action.PLAY);
        assertEquals(highway, current());
        assertTrue(highway.isPlaying());

        send(new PlaybackArgs(Action.SEEK_BAR, 60000));
        // Integer division accepts any position from 60000 to 60999 ms.
        assertEquals(60, highway.getCurrentPosition() / 1000);
        // The track plays to its end and the next one of the search list starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000 - 60000));
        // Idling exactly the remaining 125000 ms (185000 - 60000) carries Highway to its end
        // before this check.
        assertPlaying(1);
    }

    @Test
    public void shuffleAndRepeatRules() throws Exception {
        // Songs tab rows: 0 Blue Night, 1 Highway, 2 Morning Walk, 3 Thunder.
        send(songRow(3));
        send(Action.NEXT);
        assertFalse("no repeat: NEXT on the last row plays nothing more", current().isPlaying());
        // The default is true, so this passes only if the service stored false.
        assertFalse(prefs.getBoolean("PLAYER_IS_RUNNING", true));

        send(songRow(0));
        // Without repeat, PREVIOUS on row 0 plays row 0 again: songRow maps row 0 to song 2.
        send(Action.PREVIOUS);
        assertPlaying(2);

        setPref("PreferenceSongsRepeat", true);
        send(songRow(3));
        // With repeat, NEXT on the last row wraps to row 0, which is song 2.
        send(Action.NEXT);
        assertPlaying(2);

        setPref("PreferenceSongsShuffle", true);
        send(songRow(0));
        // With shuffle, PREVIOUS on row 0 still starts a song, but not row 0's song 2 as it did
        // without shuffle.
        send(Action.PREVIOUS);
        assertTrue(current().isPlaying());
        assertNotEquals(DataSource.toDataSource(path(2)), shadowOf(current()).getDataSource());

        setPref("PreferenceSongsShuffle", false);
        setPref("PreferenceSongsRepeatOne", true);
        // Repeat one on row 1, which is song 0, Highway; the seek puts it 1000 ms before its
        // 185000 ms end.
        send(songRow(1));
        send(new PlaybackArgs(Action.SEEK_BAR, 184000));
        // The progress loop saves the position near the end; then the song plays to its end.
        waitFor(() -> prefs.getInt("cAcrUQEbredR", 0) >= 184000);
        // The wait above blocks until the stored position reaches 184000, so the seek has taken
        // effect before this last second plays the song out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(0);
        assertEquals("repeat one replays an ended song from its start", 0, current().getCurrentPosition());
    }

    @Test
    public void mediaButtonsMapToServiceActions() {
        // keys[i] pairs with actions[i]; PLAY_PAUSE and HEADSETHOOK map to PLAY here because
        // PLAYER_IS_RUNNING is not yet set.
        int[] keys = {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_STOP};
        Action[] actions = {Action.NEXT, Action.PREVIOUS, Action.PLAY, Action.PAUSE, Action.PLAY, Action.PLAY, Action.STOP};
        for (int i = 0; i < keys.length; i++) {
            press(KeyEvent.ACTION_DOWN, keys[i]);
            // getNextStartedService consumes one start per call, so the null after ACTION_UP
            // proves the key release started nothing.
            assertEquals(actions[i], args(shadowOf(app).getNextStartedService()).getAction());
            press(KeyEvent.ACTION_UP, keys[i]);
            assertNull(shadowOf(app).getNextStartedService());
        }
        // while playing, the play/pause toggle and the headset button pause
        prefs.edit().putBoolean("PLAYER_IS_RUNNING", true).commit();
        // commit writes at once, so the receiver made in press already sees the flag and both keys
        // now map to PAUSE.
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK}) {
            press(KeyEvent.ACTION_DOWN, key);
            assertEquals(Action.PAUSE, args(shadowOf(app).getNextStartedService()).getAction());
        }
    }

    @Test
    public void unpluggingRingingAndFocusLossPause() {
        // Row 1 is Highway; the steps below need the service already playing.
        ServicePlayer player = send(songRow(1));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // The noisy broadcast does not pause the player itself: it queues a PAUSE start, which the
        // test then delivers.
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(Action.PAUSE, args(pause).getAction());
        send(pause);
        assertFalse(current().isPlaying());

        send(Action.PLAY);
        assertTrue(current().isPlaying());
        shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // A ringing call pauses at once, with no service start in between.
        assertFalse(current().isPlaying());

        send(Action.PLAY);
        assertTrue(current().isPlaying());
        // Calls the listener of the last focus request directly, as the system would on a
        // permanent loss; this also clears PLAYER_IS_RUNNING.
        shadowOf(player.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(current().isPlaying());
        assertFalse(prefs.getBoolean("PLAYER_IS_RUNNING", true));
    }

    // ---- the device's and the user's part

    private ServicePlayer send(Intent intent) {
        // Only the first intent builds the controller; later ones are passed in through
        // withIntent, so all commands reach one service.
        if (service == null) service = Robolectric.buildService(ServicePlayer.class, intent).create();
        return service.withIntent(intent).startCommand(0, ++startId).get();
    }

    private ServicePlayer send(PlaybackArgs args) {
        // Wraps the args in the same extra that args() reads back.
        return send(new Intent(app, ServicePlayer.class).putExtra("SERVICE_PLAYER_ARGS", args));
    }

    private ServicePlayer send(Action action) {
        return send(new PlaybackArgs(action));
    }

    /** The intent a Songs tab row (title order) sends, as CursorListAdapter builds it. */
    private Intent songRow(int row) {
        // Maps Songs tab rows, ordered by title, to Device.SONGS indexes: row 0 is song 2, row 3
        // is song 1.
        int song = new int[]{2, 0, 3, 1}[row];
        String[] s = Device.SONGS[song];
        // Passes the row index, the song's MediaStore id as text, its title, artist and file path.
        return new Intent(app, ServicePlayer.class).putExtra("SERVICE_PLAYER_ARGS", new PlaybackArgs("thacrexetheB", row,
                Action.PLAY, String.valueOf(ids[song]), s[0], s[1], "AUDIO_TYPE_SONGS_MAIN", null, path(song)));
    }

    private void press(int action, int code) {
        // Calls the receiver directly instead of broadcasting, so onReceive runs at once and its
        // service start is queued before press returns.
        new ReceiverButtons().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    /** Taps the row with this title in the list shown; returns the service start it makes, if any. */
    private Intent tap(MainActivity activity, String title) {
        // Clears earlier starts so the value returned belongs to this tap alone; it is null when
        // the tap starts nothing.
        shadowOf(app).clearStartedServices();
        ListView list = activity.findViewById(R.id.list_view_parent);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows beyond the visible ones are
            // searched too.
            View row = list.getAdapter().getView(i, null, list);
            // Rows without R.id.ll are skipped, and the click goes to ll rather than to the row.
            if (row.findViewById(R.id.ll) != null && title.equals(text(row, R.id.tv1))) {
                row.findViewById(R.id.ll).performClick();
                return shadowOf(app).getNextStartedService();
            }
        }
        // An absent title fails the test rather than returning null.
        throw new AssertionError("no row " + title);
    }

    private void setPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    // ---- what the test reads

    private MediaPlayer current() {
        // Throws IndexOutOfBoundsException if no player has been made yet.
        return players.get(players.size() - 1);
    }

    /** The newest player plays the song with this index in Device.SONGS. */
    private void assertPlaying(int song) {
        assertEquals(Device.SONGS[song][0], prefs.getString("audioName", null));
        // Comparing the newest player's data source with the MediaStore path keeps an older player
        // from passing.
        assertEquals(DataSource.toDataSource(path(song)), shadowOf(current()).getDataSource());
        assertTrue(current().isPlaying());
    }

    private String path(int song) {
        // The row must exist: the result of moveToFirst is not checked.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, "_id = ?", new String[]{String.valueOf(ids[song])}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static PlaybackArgs args(Intent intent) {
        // Null when the intent lacks the extra, and callers then fail on getAction.
        return (PlaybackArgs) intent.getSerializableExtra("SERVICE_PLAYER_ARGS");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls with real sleeps, idling the main looper between checks so posted work runs; the
        // test fails with "timed out" after 60 s of wall time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
