/*
 * Acts only after each edit, copying the field's full current text into the activity, so the
 * stored name never lags the field. The before and on callbacks do nothing.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

/**
 * Keeps MainActivity.newPlaylistName in step with the new-playlist field.
 */
class PlaylistNameWatcher implements TextWatcher {

    /**
     * Both are held so afterTextChanged can read the field and write newPlaylistName on the
     * activity.
     */
    final MainActivity activity;
    final AutoCompleteTextView field;

    PlaylistNameWatcher(MainActivity activity, AutoCompleteTextView field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than the Editable, which holds the same text.
        activity.newPlaylistName = field.getText().toString();
    }
}
