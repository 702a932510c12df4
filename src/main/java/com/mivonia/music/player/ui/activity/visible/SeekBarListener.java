/*
 * Turns user drags on the seek bar into SEEK_BAR requests to the player service that carry the new
 * progress value; touch start and stop are ignored.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.widget.SeekBar;

import app.playback.model.PlaybackArgs;
import app.playback.util.PlayerServiceLauncher;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates arrive with fromUser false and are not sent back, and
        // nothing is sent unless the PLAYER_IS_RUNNING preference is true.
        if (fromUser && activity.prefs.getBoolean("PLAYER_IS_RUNNING", false)) {
            PlayerServiceLauncher.INSTANCE.startPlayerService(new PlaybackArgs(PlaybackArgs.Action.SEEK_BAR, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
