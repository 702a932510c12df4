/*
 * Handles this band's SeekBar. It shows the level as a whole-number value with the dB unit, writes
 * the raw progress to its band key, and rounds user drags to steps of 100. It then notifies
 * EqualizerDialog through sendEqualizerEvent, reading EqualizerDialog's static presetIndex and
 * initialized state.
 */
package app.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivonia.music.player.R;

final class BandSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Spinner presetSpinner;
    /**
     * Base level that progress is added to, so progress 0 corresponds to baseLevel.
     */
    final short baseLevel;
    final TextView valueView;
    final Context context;
    final SharedPreferences.Editor editor;
    final SeekBar seekBar;

    BandSeekListener3(Spinner presetSpinner, short baseLevel, TextView valueView, Context context, SharedPreferences.Editor editor, SeekBar seekBar) {
        this.presetSpinner = presetSpinner;
        this.baseLevel = baseLevel;
        this.valueView = valueView;
        this.context = context;
        this.editor = editor;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newLevel, boolean fromUser) {
        // Changing this band after initialization moves the spinner to entry 11 unless it is
        // already there.
        if (EqualizerDialog.presetIndex != 11&&EqualizerDialog.initialized)
            presetSpinner.setSelection(11);
        // With baseLevel -1500 and progress 1730, this gives 230/100 = 2.
        int eq = (baseLevel + newLevel) / 100;
        valueView.setText(eq + " " + context.getString(R.string.EqualizerUnitdB));
        editor.putInt("3UcltR4spu3", newLevel).apply();
        // Setting progress to 2*100 + 1500 = 1700 calls back with fromUser false, so the snapped
        // value is saved and no further snapping happens.
        if (fromUser)
            this.seekBar.setProgress(eq * 100 - baseLevel);
        EqualizerDialog.sendEqualizerEvent();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
