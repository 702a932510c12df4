/*
 * Handles the equalizer preset spinner. A selection writes the position to EqualizerDialog's
 * static presetIndex and to preferences under "Equalizer", clears the initialized flag, and has
 * EqualizerDialog.apply reconfigure the bands. With nothing selected, it only rebuilds the band
 * controls.
 */
package app.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class PresetSelectedListener implements AdapterView.OnItemSelectedListener {

    final SharedPreferences.Editor editor;
    final Context context;
    final SharedPreferences preferences;
    /**
     * Passed through to EqualizerDialog so it can work on this dialog's views.
     */
    final Dialog dialog;


    PresetSelectedListener(SharedPreferences.Editor editor, Context context, SharedPreferences preferences, Dialog dialog) {
        this.editor = editor;
        this.context = context;
        this.preferences = preferences;
        this.dialog = dialog;
    }


    /**
     * Order matters: initialized is cleared before apply, so band listeners fired meanwhile
     * do not reselect spinner entry 11.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EqualizerDialog.presetIndex=position;
        editor.putInt("Equalizer", EqualizerDialog.presetIndex).apply();
        EqualizerDialog.initialized=false;
        EqualizerDialog.apply(context,preferences,editor,EqualizerDialog.presetIndex, dialog);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Leaves presetIndex and the stored preset unchanged.
        EqualizerDialog.initBandControls(context,preferences,editor, dialog);
    }
}
