/*
 * Builds a five-band equalizer dialog whose slider positions and preset choice are kept in
 * SharedPreferences. show() opens the dialog and then takes one of two paths. On one device
 * configuration it hides the equalizer and shows an error text. Otherwise it enables the equalizer
 * through the app manager and fills the preset spinner and band labels. Band values are stored as
 * offsets from the bottom of the platform band level range, so every method that touches them
 * first opens a temporary Equalizer to read that range. apply() writes a preset's five offsets,
 * rebinds the sliders through initBandControls() and then starts the player service with an
 * EQUALIZER action on a background thread.
 */
package app.equalizer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.playback.model.PlaybackArgs;
import app.playback.util.ErrorReporter;
import app.playback.util.PlayerServiceLauncher;

import com.mivonia.music.player.R;
import com.mivonia.music.player.app.App;

/**
 * Static helpers only, so presetIndex and initialized are shared by every dialog that this class
 * opens.
 */
public class EqualizerDialog {
    /**
     * Preset position last loaded from the "Equalizer" preference by initSpinner(); it is 0 when
     * that preference is unset.
     */
    static int presetIndex = 0;
    /**
     * Set true once initBandControls() has bound all five sliders; nothing in this class sets it
     * back to false.
     */
    static boolean initialized = false;

    /**
     * Labels, positions and binds the five band sliders from the stored offsets. Each slider runs
     * from 0 to max minus min, so a stored offset maps straight to progress. Each slider gets its
     * own listener holding the spinner, the range minimum, its dB label, the editor and the slider
     * itself.
     */
    @SuppressLint("SetTextI18n")
    static void initBandControls(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, Dialog dialog) {
        // The same spinner is handed to all five band listeners.
        final Spinner presetSpinner = (Spinner) dialog.findViewById(R.id.sr);
        // The band level range comes from a platform equalizer on a fresh player session, in
        // millibels, e.g. -1500..1500. Both are released once the range is read.
        MediaPlayer player = new MediaPlayer();
        Equalizer equalizer = new Equalizer(0, player.getAudioSessionId());
        final short minEqualizer = equalizer.getBandLevelRange()[0];
        final short maxEqualizer = equalizer.getBandLevelRange()[1];
        equalizer.release();
        player.release();

        ((TextView) dialog.findViewById(R.id.tv1a)).setText(67 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv2a)).setText(230 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv3a)).setText(910 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv4a)).setText(4 + " " + context.getString(R.string.EqualizerUnitkHz));
        ((TextView) dialog.findViewById(R.id.tv5a)).setText(14 + " " + context.getString(R.string.EqualizerUnitkHz));

        // Midpoint of the range, used when a band has no stored value; for -1500..1500 it is 1500,
        // which the dB labels show as 0.
        int defaultBand = (maxEqualizer - minEqualizer) / 2;
        // Keys are the fixed prefix plus the band index 0..4, the same keys apply() writes and
        // initSpinner() reads.
        int nBand0 = prefs.getInt("3UcltR4spu" + 0, defaultBand);
        int nBand1 = prefs.getInt("3UcltR4spu" + 1, defaultBand);
        int nBand2 = prefs.getInt("3UcltR4spu" + 2, defaultBand);
        int nBand3 = prefs.getInt("3UcltR4spu" + 3, defaultBand);
        int nBand4 = prefs.getInt("3UcltR4spu" + 4, defaultBand);
        TextView tV1b = (TextView) dialog.findViewById(R.id.tv1b);
        // Offset plus minimum gives millibels, and integer division by 100 gives whole dB. For
        // example, offset 2000 with min -1500 is 500, shown as 5. Division truncates toward zero,
        // so -150 shows as -1.
        tV1b.setText((nBand0 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        TextView tV2b = (TextView) dialog.findViewById(R.id.tv2b);
        tV2b.setText((nBand1 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        TextView tV3b = (TextView) dialog.findViewById(R.id.tv3b);
        tV3b.setText((nBand2 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        TextView tV4b = (TextView) dialog.findViewById(R.id.tv4b);
        tV4b.setText((nBand3 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        TextView tV5b = (TextView) dialog.findViewById(R.id.tv5b);
        tV5b.setText((nBand4 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));

        SeekBar seekBar1 = (SeekBar) dialog.findViewById(R.id.sb1);
        // Slider span equals the full range width, e.g. 3000 for -1500..1500, matching the offset
        // scale used in preferences.
        seekBar1.setMax(maxEqualizer - minEqualizer);
        // Progress is set before this call's listener is attached, so the new listener does not
        // see this initial position. A listener left from an earlier call is still attached here
        // and is notified if the value changes.
        seekBar1.setProgress(nBand0);
        seekBar1.setOnSeekBarChangeListener(new BandSeekListener0(presetSpinner, minEqualizer, tV1b, context, editor, seekBar1));
        SeekBar seekBar2 = (SeekBar) dialog.findViewById(R.id.sb2);
        seekBar2.setMax(maxEqualizer - minEqualizer);
        seekBar2.setProgress(nBand1);
        seekBar2.setOnSeekBarChangeListener(new BandSeekListener1(presetSpinner, minEqualizer, tV2b, context, editor, seekBar2));
        SeekBar seekBar3 = (SeekBar) dialog.findViewById(R.id.sb3);
        seekBar3.setMax(maxEqualizer - minEqualizer);
        seekBar3.setProgress(nBand2);
        seekBar3.setOnSeekBarChangeListener(new BandSeekListener2(presetSpinner, minEqualizer, tV3b, context, editor, seekBar3));
        SeekBar seekBar4 = (SeekBar) dialog.findViewById(R.id.sb4);
        seekBar4.setMax(maxEqualizer - minEqualizer);
        seekBar4.setProgress(nBand3);
        seekBar4.setOnSeekBarChangeListener(new BandSeekListener3(presetSpinner, minEqualizer, tV4b, context, editor, seekBar4));
        SeekBar seekBar5 = (SeekBar) dialog.findViewById(R.id.sb5);
        seekBar5.setMax(maxEqualizer - minEqualizer);
        seekBar5.setProgress(nBand4);
        seekBar5.setOnSeekBarChangeListener(new BandSeekListener4(presetSpinner, minEqualizer, tV5b, context, editor, seekBar5));

        initialized = true;
    }

    /**
     * Starts the player service with an EQUALIZER action on a new thread, so the caller returns
     * without waiting for the launch; apply() calls it after saving new band values.
     */
    static void sendEqualizerEvent() {
        new Thread(() ->
                PlayerServiceLauncher.INSTANCE.startPlayerService(new PlaybackArgs(PlaybackArgs.Action.EQUALIZER))
        ).start();
    }

    /**
     * Invoked after the close control has dismissed the equalizer dialog.
     */
    public interface EqualizerCallback {
        void onComplete();
    }

    /**
     * On API level O with the manufacturer string checked below, the band layout is hidden and an
     * explanatory string is shown instead, leaving the spinner unfilled. On every other device the
     * equalizer is enabled first and the controls are filled afterwards.
     */
    private static void checkHuaweiAndSetup(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, Dialog dialog) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Build.MANUFACTURER.equals("HUAWEI")) {
            dialog.findViewById(R.id.equalizerLinearLayout).setVisibility(View.GONE);
            TextView errorTextView = (TextView) dialog.findViewById(R.id.errorTextView);
            errorTextView.setText(context.getString(R.string.EqualizerBug));
        } else {
            App.Companion.getApp().getManager().setEqualizerEnabled(true);
            initSpinner(context, prefs, editor, dialog);
        }
    }

    /**
     * Restores the preset spinner and the band and dB labels. Unlike initBandControls(), it gives
     * the sliders neither progress nor listeners.
     */
    @SuppressLint("SetTextI18n")
    private static void initSpinner(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, Dialog dialog) {
        presetIndex = prefs.getInt("Equalizer", 0);
        Spinner presetSpinner = (Spinner) dialog.findViewById(R.id.sr);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(context, R.array.equalizer, R.layout.custom_spinner);
        adapter1.setDropDownViewResource(R.layout.custom_spinner);
        presetSpinner.setAdapter(adapter1);
        // Selection is applied before the listener is attached; the stored index must lie within
        // the entries of the equalizer array resource.
        presetSpinner.setSelection(presetIndex);
        presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(editor, context, prefs, dialog));

        // Same throwaway player and Equalizer as in initBandControls(), needed only to read the
        // level range.
        MediaPlayer player = new MediaPlayer();
        Equalizer equalizer = new Equalizer(0, player.getAudioSessionId());
        short minEqualizer = equalizer.getBandLevelRange()[0];
        short maxEqualizer = equalizer.getBandLevelRange()[1];
        equalizer.release();
        player.release();

        ((TextView) dialog.findViewById(R.id.tv1a)).setText(67 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv2a)).setText(230 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv3a)).setText(910 + " " + context.getString(R.string.EqualizerUnitHz));
        ((TextView) dialog.findViewById(R.id.tv4a)).setText(4 + " " + context.getString(R.string.EqualizerUnitkHz));
        ((TextView) dialog.findViewById(R.id.tv5a)).setText(14 + " " + context.getString(R.string.EqualizerUnitkHz));

        // Same midpoint default and offset-to-dB conversion as initBandControls(), so both methods
        // show identical labels for identical preferences.
        int defaultBand = (maxEqualizer - minEqualizer) / 2;
        int nBand0 = prefs.getInt("3UcltR4spu" + 0, defaultBand);
        int nBand1 = prefs.getInt("3UcltR4spu" + 1, defaultBand);
        int nBand2 = prefs.getInt("3UcltR4spu" + 2, defaultBand);
        int nBand3 = prefs.getInt("3UcltR4spu" + 3, defaultBand);
        int nBand4 = prefs.getInt("3UcltR4spu" + 4, defaultBand);
        ((TextView) dialog.findViewById(R.id.tv1b)).setText((nBand0 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        ((TextView) dialog.findViewById(R.id.tv2b)).setText((nBand1 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        ((TextView) dialog.findViewById(R.id.tv3b)).setText((nBand2 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        ((TextView) dialog.findViewById(R.id.tv4b)).setText((nBand3 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
        ((TextView) dialog.findViewById(R.id.tv5b)).setText((nBand4 + minEqualizer) / 100 + " " + context.getString(R.string.EqualizerUnitdB));
    }

    /**
     * Opens the dialog without a title and with back and outside-touch cancelling off. The close
     * view is therefore the only exit and the only path that calls callback.onComplete(). Content
     * must be set before any findViewById call, and device-specific setup runs after the dialog is
     * shown.
     */
    public static void show(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, EqualizerCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_equalizer);
        dialog.show();
        // Dismisses before notifying, so the callback runs with the dialog already closed.
        dialog.findViewById(R.id.closeTextView).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onComplete();
        });
        checkHuaweiAndSetup(context, prefs, editor, dialog);
    }

    /**
     * Writes preset nCase as five band offsets, each the midpoint plus a multiple of nDB, then
     * rebinds the sliders and notifies the service. With range -1500..1500 and nDB 100, case 1
     * stores 2000, 1800, 1300, 1900, 1900, shown as 5, 3, -2, 4, 4 dB. An nCase outside 0..10
     * writes nothing but still rebinds and notifies. Any exception, including one from creating
     * the Equalizer, is logged and the remaining steps are skipped.
     */
    static void apply(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, int nCase, Dialog dialog) {
        try {
            MediaPlayer player = new MediaPlayer();
            Equalizer equalizer = new Equalizer(0, player.getAudioSessionId());
            final short minEqualizer = equalizer.getBandLevelRange()[0];
            final short maxEqualizer = equalizer.getBandLevelRange()[1];
            equalizer.release();
            player.release();
            // Midpoint as elsewhere; for max 1500 the step computed next is 1500 / (1500 / 100) =
            // 100 millibels.
            int defaultBand = (maxEqualizer - minEqualizer) / 2;
            // step size of the presets, about one dB in millibels
            int nDB = maxEqualizer / (maxEqualizer / 100);

            // Each case writes all five keys and applies them before the controls are rebuilt.
            // When editor belongs to prefs, apply() updates the in-memory values at once, so
            // initBandControls() reads the new offsets.
            switch (nCase) {
                case 0:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 1, defaultBand);
                    editor.putInt("3UcltR4spu" + 2, defaultBand);
                    editor.putInt("3UcltR4spu" + 3, defaultBand);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 3);
                    editor.apply();
                    break;

                case 1:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 5);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 2, defaultBand - nDB * 2);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 4);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 4);
                    editor.apply();
                    break;

                case 2:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 6);
                    editor.putInt("3UcltR4spu" + 1, defaultBand);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 2);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 4);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 1);
                    editor.apply();
                    break;

                // Every band sits at the midpoint, which the labels show as 0 dB.
                case 3:
                    editor.putInt("3UcltR4spu" + 0, defaultBand);
                    editor.putInt("3UcltR4spu" + 1, defaultBand);
                    editor.putInt("3UcltR4spu" + 2, defaultBand);
                    editor.putInt("3UcltR4spu" + 3, defaultBand);
                    editor.putInt("3UcltR4spu" + 4, defaultBand);
                    editor.apply();
                    break;

                case 4:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 0);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 0);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 2);
                    editor.putInt("3UcltR4spu" + 4, defaultBand - nDB * 1);
                    editor.apply();
                    break;

                case 5:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 4);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 1);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 9);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 0);
                    editor.apply();
                    break;

                case 6:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 5);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 9);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 1);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 3);
                    editor.apply();
                    break;

                case 7:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 4);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 2);
                    editor.putInt("3UcltR4spu" + 2, defaultBand - nDB * 2);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 2);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 5);
                    editor.apply();
                    break;

                case 8:
                    editor.putInt("3UcltR4spu" + 0, defaultBand - nDB * 1);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 2);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 5);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 1);
                    editor.putInt("3UcltR4spu" + 4, defaultBand - nDB * 2);
                    editor.apply();
                    break;

                case 9:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 5);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 2, defaultBand - nDB * 1);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 3);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 5);
                    editor.apply();
                    break;

                // Largest step in the table, 11 nDB on the last band: 1500 + 1100 = 2600, still
                // inside a 0..3000 slider.
                case 10:
                    editor.putInt("3UcltR4spu" + 0, defaultBand + nDB * 0);
                    editor.putInt("3UcltR4spu" + 1, defaultBand + nDB * 9);
                    editor.putInt("3UcltR4spu" + 2, defaultBand + nDB * 7);
                    editor.putInt("3UcltR4spu" + 3, defaultBand + nDB * 5);
                    editor.putInt("3UcltR4spu" + 4, defaultBand + nDB * 11);
                    editor.apply();
                    break;
            }

            // Rebinding moves each slider to its new stored offset and attaches a fresh listener
            // to it.
            initBandControls(context, prefs, editor, dialog);
            sendEqualizerEvent();

        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("DialogEqualizer", "SetEqualizerType", e);
        }
    }
}
