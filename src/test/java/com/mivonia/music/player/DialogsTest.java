/*
 * Robolectric tests that drive MainActivity's dialogs as a user would and check the effects in
 * preferences, alarms, the media store and the player service. start seeds the media store through
 * Device, writes the Favourites row into the app's playlist cache and builds the activity. Helpers
 * open dialogs by clicking, advance the main looper 100 ms, and read dialog entries and table
 * columns. Each test calls start itself, so any preference the activity must see at launch, such
 * as the tab, is written before it.
 */
package com.mivonia.music.player;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import app.playback.model.PlaybackArgs;
import app.playback.model.PlaybackArgs.Action;
import app.settings.PlayerPrefs;

import com.mivonia.music.player.io.database.DatabaseContentProvider;
import com.mivonia.music.player.io.service.*;
import com.mivonia.music.player.ui.activity.visible.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer, the equalizer and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Icons tinted with this filter count as on. PorterDuffColorFilter compares colour and mode,
     * so this instance equals the filter the activity sets.
     */
    private static final ColorFilter ACTIVE = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    /**
     * The shadow whose scheduled alarms sleep() scans.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private long[] ids;
    private long favourites;
    private MainActivity main;

    private void start() throws Exception {
        ids = Device.setUp();
        // At this point the media store holds only Favourites, so the first playlist id is its id.
        favourites = Long.parseLong(column(Playlists.EXTERNAL_CONTENT_URI, "_id").get(0));
        ContentValues row = new ContentValues(); // as the cache rebuild writes it
        row.put("_id", favourites);
        row.put("name", "Favourites");
        app.getContentResolver().insert(DatabaseContentProvider.playlistsUri, row);
        // Built after the cache row is inserted, so the activity starts with Favourites already
        // cached.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task posted within the next 100 ms of main looper time, enough for dialog and
        // list work to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Dialog click(View view) {
        view.performClick();
        idle();
        // If the click opened no dialog, this is whichever dialog was shown last.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ColorFilter icon(int id) {
        return ((ImageView) main.findViewById(id)).getColorFilter();
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor; rows come in the provider's default order.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /** Opens the sleep dialog, checks the choices and leaves with Back; returns the sleep alarm. */
    private ShadowAlarmManager.ScheduledAlarm sleep(int... choices) {
        Dialog dialog = click(main.findViewById(R.id.llSleep));
        for (int choice : choices) dialog.findViewById(choice).performClick();
        // The alarm is looked up only after Back has closed the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only an alarm whose PendingIntent targets ServiceSleep counts; with none the result is
        // null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ServiceSleep.class.getName())) return alarm;
        }
        return null;
    }

    @Test
    public void sleepTimerAlarmStopsPlaybackAndNoChoiceCancels() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // One hour and 30 minutes is 5,400,000 ms after now, allowed to be off by a minute.
        ShadowAlarmManager.ScheduledAlarm alarm = sleep(R.id.PreferenceSleepH01, R.id.PreferenceSleepM30);
        assertEquals(now + 5_400_000, alarm.triggerAtTime, 60_000);
        assertEquals(alarm.triggerAtTime, prefs.getLong("PreferenceSleepAtMs", 0));
        assertTrue(prefs.getBoolean("TimerHasBeenSet", false));
        assertEquals(ACTIVE, icon(R.id.ivSleep));

        alarms.fireAlarm(alarm);
        // The fired alarm started ServiceSleep. Running its command must start the player service
        // with a STOP action and clear the timer preferences.
        Robolectric.buildService(ServiceSleep.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(Action.STOP, ((PlaybackArgs) stop.getSerializableExtra("SERVICE_PLAYER_ARGS")).getAction());
        assertFalse(prefs.getBoolean("TimerHasBeenSet", true));
        assertEquals(app.getString(R.string.PreferenceSleepNotSet), prefs.getString("PreferenceSleepAt", ""));

        // A new choice schedules the alarm again. Leaving with no choice must then cancel it and
        // turn the icon off.
        assertNotNull(sleep(R.id.PreferenceSleepH02));
        assertNull(sleep()); // left with nothing chosen
        assertFalse(prefs.getBoolean("TimerHasBeenSet", true));
        assertNotEquals(ACTIVE, icon(R.id.ivSleep));
    }

    @Test
    public void equalizerPresetsAndBandAreStoredShownAndAppliedByPlayer() throws Exception {
        start();
        // Highway's file as Device wrote it.
        String path = Environment.getExternalStorageDirectory() + "/Music/Rock/Highway.mp3";
        // The key string has the same value as MediaQueries.SONGS.
        Intent play = new Intent(app, ServicePlayer.class).putExtra("SERVICE_PLAYER_ARGS", new PlaybackArgs("thacrexetheB", 0,
                Action.PLAY, String.valueOf(ids[0]), "Highway", "The Roads", "AUDIO_TYPE_SONGS_MAIN", null, path));
        ServiceController<ServicePlayer> player = Robolectric.buildService(ServicePlayer.class, play).create().startCommand(0, 1);
        List<ShadowMediaPlayer> probes = new ArrayList<>();
        // Set after the player is created, so only MediaPlayers made by the dialog are collected.
        ShadowMediaPlayer.setCreateListener((made, shadow) -> probes.add(shadow));
        Dialog dialog = click(main.findViewById(R.id.llEqualizer));
        Spinner spinner = dialog.findViewById(R.id.sr);
        // Twelve entries; the last, at position 11, is Custom.
        assertEquals(12, spinner.getCount());
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        // Each bar must be at least a third of the screen wide.
        for (int bar : new int[]{R.id.sb1, R.id.sb2, R.id.sb3, R.id.sb4, R.id.sb5})
            assertTrue("each band bar spans a third of the screen", dialog.findViewById(bar).getWidth() * 3 >= screen);
        assertEquals("Custom", spinner.getItemAtPosition(11));
        // preset, then its stored band levels (offsets from -1500 millibels)
        int[][] presets = {{0, 1800, 1500, 1500, 1500, 1800}, {3, 1500, 1500, 1500, 1500, 1500},
                {8, 1400, 1700, 2000, 1600, 1300}, {10, 1500, 2400, 2200, 2000, 2600}};
        int[] labels = {R.id.tv1b, R.id.tv2b, R.id.tv3b, R.id.tv4b, R.id.tv5b};
        // Selecting a preset stores its five levels and labels each as (level - 1500) / 100 dB
        // with integer division: in preset 8, 1400 shows -1 dB and 2000 shows 5 dB.
        for (int[] preset : presets) {
            spinner.setSelection(preset[0]);
            idle();
            for (int band = 0; band < 5; band++) {
                assertEquals(preset[band + 1], prefs.getInt("3UcltR4spu" + band, 0));
                assertEquals((preset[band + 1] - 1500) / 100 + " dB", text(dialog, labels[band]));
            }
        }
        // the players the dialog makes to read the band range are released
        for (ShadowMediaPlayer probe : probes) assertEquals(ShadowMediaPlayer.State.END, probe.getState());
        ((SeekBar) dialog.findViewById(R.id.sb2)).setProgress(2500);
        // 2500 on the second bar gives (2500 - 1500) / 100 = 10 dB. Setting a bar by hand moves
        // the spinner to Custom, enables the equalizer and tints its icon.
        click(dialog.findViewById(R.id.closeTextView));
        assertEquals(11, spinner.getSelectedItemPosition());
        assertEquals("10 dB", text(dialog, R.id.tv2b));
        assertTrue(new PlayerPrefs(app).isEqualizerEnabled());
        assertEquals(ACTIVE, icon(R.id.ivEqualizer));

        // The same controller with its args replaced: the EQUALIZER action makes the running
        // player apply the stored levels.
        player.withIntent(play.putExtra("SERVICE_PLAYER_ARGS", new PlaybackArgs(Action.EQUALIZER))).startCommand(0, 2);
        // Reads the player's private equalizer field.
        Equalizer equalizer = ReflectionHelpers.getField(player.get(), "equalizer");
        // The player applies each stored level minus 1500: preset 10's 1500, 2200, 2000 and 2600
        // give 0, 700, 500 and 1100, and the hand-set 2500 gives 1000.
        int[] levels = {0, 1000, 700, 500, 1100};
        for (short band = 0; band < 5; band++) assertEquals(levels[band], equalizer.getBandLevel(band));
    }

    /** Opens the menu of the shown list's row with this title. */
    private Dialog menu(String title) {
        ListView list = main.findViewById(R.id.list_view_parent);
        // Builds each row through getView and clicks the first whose title matches; with no match
        // the result is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv1)).getText().toString())) return click(row.findViewById(R.id.buttonPlay));
        }
        return null;
    }

    private static List<String> entries(Dialog dialog) {
        List<String> entries = new ArrayList<>();
        ViewGroup middle = dialog.findViewById(R.id.viewGroupMiddle);
        for (int i = 0; i < middle.getChildCount(); i++) {
            // Children without a tv view are skipped.
            TextView tv = middle.getChildAt(i).findViewById(R.id.tv);
            if (tv != null) entries.add(tv.getText().toString());
        }
        return entries;
    }

    private static Dialog choose(Dialog dialog, String entry) {
        // indexOf counts only children that have a tv, so it matches the child index only while
        // every child has one; an absent entry gives -1 and no child.
        return click(((ViewGroup) dialog.findViewById(R.id.viewGroupMiddle)).getChildAt(entries(dialog).indexOf(entry)));
    }

    @Test
    public void songMenuAddsSongToNewPlaylist() throws Exception {
        start();
        Dialog menu = menu("Highway");
        // The song row menu, in the order the dialog lists it.
        assertEquals(Arrays.asList("Add to playlist", "Rename song", "Rename artist", "Share", "Set as ringtone",
                "Delete permanently"), entries(menu));
        Dialog add = choose(menu, "Add to playlist");
        assertEquals(Arrays.asList("Favourites"), entries(add));
        TextView name = add.findViewById(R.id.avtv);
        // An empty name must create nothing, so the media store still holds only Favourites.
        name.setText("");
        add.findViewById(R.id.iv).performClick();
        assertEquals(1, column(Playlists.EXTERNAL_CONTENT_URI, "name").size());
        name.setText("Road trip");
        add.findViewById(R.id.iv).performClick();
        assertEquals(Arrays.asList("Favourites", "Road trip"), column(Playlists.EXTERNAL_CONTENT_URI, "name"));
        // The second playlist row is the new one, and Highway is its only member.
        long id = Long.parseLong(column(Playlists.EXTERNAL_CONTENT_URI, "_id").get(1));
        assertEquals(Arrays.asList(String.valueOf(ids[0])), column(Playlists.Members.getContentUri("external", id), "audio_id"));
        // The new playlist also reaches the app's own cache.
        assertTrue(column(DatabaseContentProvider.playlistsUri, "name").contains("Road trip"));
        // an existing playlist: the song is added after its two members
        choose(choose(menu("Morning Walk"), "Add to playlist"), "Favourites");
        assertEquals(Arrays.asList("0", "1", "3"), column(Playlists.Members.getContentUri("external", favourites), "play_order"));
    }

    /** Sets the rename field's text and takes its last letter back with the keyboard's delete key. */
    private static void type(Dialog rename, String text) {
        EditText field = rename.findViewById(R.id.avtv);
        field.setText(text);
        // The cursor is put at the end and the field focused, so the delete key removes the last
        // letter: Highway 612 becomes Highway 61 and Roadsy becomes Roads.
        field.setSelection(text.length());
        field.requestFocus();
        rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    private void writeSettings(int mode) {
        // Sets the write_settings app-op for this app's uid and package; the ringtone step reads
        // it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:write_settings", android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void songMenuRenamesSharesAndSetsRingtone() throws Exception {
        start();
        Uri song = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, ids[0]);
        Dialog rename = choose(menu("Highway"), "Rename song");
        assertEquals("Highway", text(rename, R.id.avtv));
        type(rename, "Highway 612");
        // Clicking tv2 saves the shortened text.
        rename.findViewById(R.id.tv2).performClick();
        rename = choose(menu("Highway"), "Rename artist");
        type(rename, "Roadsy");
        rename.findViewById(R.id.tv2).performClick();
        // Both renames reach the media store row, each without its deleted letter.
        assertEquals(Arrays.asList("Highway 61"), column(song, "title"));
        assertEquals(Arrays.asList("Roads"), column(song, "artist"));

        choose(menu("Highway"), "Share");
        // The started activity is the chooser; the ACTION_SEND intent sits in its EXTRA_INTENT,
        // with the song's content URI as the stream.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(song, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Without write-settings access the menu opens the settings screen and the ringtone stays
        // unset. Once access is allowed, the song's URI becomes the ringtone.
        writeSettings(AppOpsManager.MODE_ERRORED);
        choose(menu("Highway"), "Set as ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        choose(menu("Highway"), "Set as ringtone");
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void playlistMenusRemoveMemberAndPlaylist() throws Exception {
        // commit writes synchronously, so tab 5 is stored before start builds the activity; that
        // tab's first row is Favourites.
        prefs.edit().putInt("tabPosition", 5).commit();
        start();
        ListView list = main.findViewById(R.id.list_view_parent);
        // Clicking the row's ll opens Favourites' songs.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.ll));
        Dialog menu = menu("Highway");
        assertEquals("Remove from playlist", entries(menu).get(0));
        choose(menu, "Remove from playlist");
        // Only Thunder, ids[1], remains in Favourites.
        assertEquals(Arrays.asList(String.valueOf(ids[1])), column(Playlists.Members.getContentUri("external", favourites), "audio_id"));
        // Back leaves the sub list and returns to the playlist rows.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu = menu("Favourites");
        assertEquals(Arrays.asList("Remove playlist", "Delete permanently"), entries(menu));
        choose(menu, "Remove playlist");
        // Remove playlist deletes it from the media store entirely, leaving no playlists.
        assertEquals(0, column(Playlists.EXTERNAL_CONTENT_URI, "_id").size());
    }
}
