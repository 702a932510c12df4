/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow, and the widget
 * colours screen reached from MainActivity's menu. The widget test seeds preferences, forces an
 * update through the scheduled alarm, checks that each button sends the matching player command,
 * and checks the drawn text, colour and buttons again after a real ServicePlayer start. The
 * colours test picks a target on WidgetActivity, sets a colour and reads the stored preference,
 * then checks that Reset restores fixed values.
 */
package com.mivonia.music.player;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.playback.model.PlaybackArgs;
import app.playback.model.PlaybackArgs.Action;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.mivonia.music.player.io.service.ServicePlayer;
import com.mivonia.music.player.ui.activity.visible.*;
import com.mivonia.music.player.ui.widgets.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and the widget colours screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences; the widget's title, artist, play state and text colour come from
     * the keys seeded here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The device's wallpaper: Robolectric's own wallpaper shadow needs a class SDK 35 lacks. */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * play true asserts Play shown and Pause hidden; false asserts the reverse, which is what a
     * running player gives.
     */
    private static void assertShown(View widget, boolean play) {
        assertEquals(play, widget.findViewById(R.id.buttonPlay).getVisibility() == View.VISIBLE);
        assertEquals(!play, widget.findViewById(R.id.buttonPause).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void widgetDrawsSongAndSendsPlayerActions() throws Exception {
        Device.setUp();
        // Rebuilds the widget's views on every update, so getViewFor returns what the newest
        // update describes.
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        // The long names exercise truncation, PLAYER_IS_RUNNING true makes the widget show Pause,
        // and 0xFF00FF00 is opaque green text.
        prefs.edit().putString("audioName", "Morning Walk Extended").putString("audioArtist", "Ella Stone Quartet")
                .putBoolean("PLAYER_IS_RUNNING", true).putInt("WidgetText", 0xFF00FF00).commit();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget0401.class, R.layout.widget_04_01r);
        // Schedules the widget update alarm, then fires it at once instead of waiting for its
        // time.
        WidgetAlarm.scheduleUpdate(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // 100 ms of idling lets the update work the alarm posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // Worked case: "Morning Walk Extended" shows as "Morning Wal..", its first 11 characters,
        // and "Ella Stone Quartet" as "Ella Stone Q..", its first 12.
        assertEquals("Morning Wal..", text(widget, R.id.tv1));
        assertEquals("Ella Stone Q..", text(widget, R.id.tv2));
        assertEquals(0xFF00FF00, ((TextView) widget.findViewById(R.id.tv2)).getCurrentTextColor());
        assertShown(widget, false);

        Intent pause = null;
        int[] buttons = {R.id.buttonPrevious, R.id.buttonPlay, R.id.buttonPause, R.id.buttonNext};
        Action[] actions = {Action.PREVIOUS, Action.PLAY, Action.PAUSE, Action.NEXT};
        // Each click must start ServicePlayer with the paired action; the PAUSE intent is kept to
        // deliver to the service later.
        for (int i = 0; i < 4; i++) {
            widget.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(ServicePlayer.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], ((PlaybackArgs) sent.getSerializableExtra("SERVICE_PLAYER_ARGS")).getAction());
            if (i == 2) pause = sent;
        }

        // The path is built by hand and passed straight to the service, with no MediaStore lookup.
        String path = Environment.getExternalStorageDirectory() + "/Music/Rock/Highway.mp3";
        // Starting the service redraws the widget, as the new title and artist read right after
        // show.
        ServiceController<ServicePlayer> player = Robolectric.buildService(ServicePlayer.class, new Intent(app, ServicePlayer.class)
                .putExtra("SERVICE_PLAYER_ARGS", new PlaybackArgs("thacrexetheB", 0, Action.PLAY, "1", "Highway",
                        "The Roads", "AUDIO_TYPE_SONGS_MAIN", null, path))).create().startCommand(0, 1);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals("Highway", text(widget, R.id.tv1));
        assertEquals("The Roads", text(widget, R.id.tv2));
        // Pause still shows, since the service is now playing.
        assertShown(widget, false);
        // the player's updates keep the widget's colours and actions
        assertEquals(0xFF00FF00, ((TextView) widget.findViewById(R.id.tv2)).getCurrentTextColor());
        // The widget's own Pause button must still send PAUSE after the service's redraw.
        widget.findViewById(R.id.buttonPause).performClick();
        assertEquals(Action.PAUSE, ((PlaybackArgs) shadowOf(app).getNextStartedService().getSerializableExtra("SERVICE_PLAYER_ARGS")).getAction());
        // Delivering the kept PAUSE intent as start 2 pauses the player, after which the widget
        // shows Play.
        player.withIntent(pause).startCommand(0, 2);
        assertShown(widget, true);
    }

    @Test
    public void widgetColoursScreenSavesPickedColoursAndResets() throws Exception {
        Device.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts WidgetActivity, which is then built from that intent as the device
        // would.
        shadowOf(main).clickMenuItem(R.id.SetWidget);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WidgetActivity.class, next).setup().get();
        ColorPicker picker = screen.findViewById(R.id.picker);
        // With the backgroundU target chosen, the picker writes only WidgetColor1; WidgetColor2
        // stays at the same value Reset later restores.
        screen.findViewById(R.id.backgroundU).performClick();
        picker.setColor(0xFFFF0000);
        assertEquals(0xFFFF0000, prefs.getInt("WidgetColor1", 0));
        assertEquals(0x20494444, prefs.getInt("WidgetColor2", 0));
        // After choosing the text target the same picker writes WidgetText, and the preview title
        // takes that colour at once.
        screen.findViewById(R.id.text).performClick();
        picker.setColor(0xFF00FF00);
        assertEquals(0xFF00FF00, prefs.getInt("WidgetText", 0));
        assertEquals(0xFF00FF00, ((TextView) screen.findViewById(R.id.tv1)).getCurrentTextColor());

        // Reset writes fixed values to all four keys, WidgetSeparator included, though it was
        // never picked.
        shadowOf(screen).clickMenuItem(R.id.Reset);
        assertEquals(0x20000000, prefs.getInt("WidgetColor1", 0));
        assertEquals(0x20494444, prefs.getInt("WidgetColor2", 0));
        assertEquals(0xFFFFFFFF, prefs.getInt("WidgetText", 0));
        assertEquals(0x10000000, prefs.getInt("WidgetSeparator", 0));
        // Reset selects Background again, and only Background shows as chosen.
        int highlight = app.getColor(R.color.colorPrimaryLight);
        // Read as ColorDrawable colours; backgroundB, not the backgroundU clicked earlier, carries
        // the highlight after Reset.
        assertEquals(highlight, ((ColorDrawable) screen.findViewById(R.id.backgroundB).getBackground()).getColor());
        assertNotEquals(highlight, ((ColorDrawable) screen.findViewById(R.id.text).getBackground()).getColor());
    }
}
