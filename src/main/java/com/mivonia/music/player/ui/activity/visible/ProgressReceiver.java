/*
 * Applies a playback progress broadcast to MainActivity: the position and duration extras, each
 * defaulting to 0, are stored on the activity, the seek bar is restored, and both time labels are
 * reformatted.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.playback.util.time.TimeFormatter;

class ProgressReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ProgressReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.playbackPosition = intent.getIntExtra("seekBarCurrent", 0);
        activity.playbackDuration = intent.getIntExtra("seekBarMaximum", 0);
        activity.restoreSeekBar();
        // The labels read the values just stored, so they match this broadcast.
        activity.durationText.setText(TimeFormatter.format(activity.playbackDuration));
        activity.elapsedText.setText(TimeFormatter.format(activity.playbackPosition));
    }
}
