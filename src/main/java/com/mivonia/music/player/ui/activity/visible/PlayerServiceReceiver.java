/*
 * Receives broadcasts carrying a PlaybackArgs under the SERVICE_PLAYER_ARGS extra and routes them
 * by action: PLAY starts the player service with those args, MENU asks MainActivity to show its
 * context menu, and any other action is ignored.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.playback.model.PlaybackArgs;
import app.playback.util.ErrorReporter;
import app.playback.util.PlayerServiceLauncher;

class PlayerServiceReceiver extends BroadcastReceiver {

    final MainActivity activity;

    PlayerServiceReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaybackArgs playbackArgs;
        // A missing extra gives null and fails at the switch, and an extra of the wrong type
        // throws ClassCastException; these and any failure in the handlers are caught and logged
        // instead of propagating.
        try {
            playbackArgs = (PlaybackArgs) intent.getSerializableExtra("SERVICE_PLAYER_ARGS");
            switch (playbackArgs.getAction()) {
                case PLAY:
                    PlayerServiceLauncher.INSTANCE.startPlayerService(playbackArgs);
                    break;
                case MENU:
                    activity.showContextMenu(playbackArgs);
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("MainActivity", "broadcastReceiver", e);
        }
    }
}
