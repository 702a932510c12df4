/*
 * Reacts only to the audio-becoming-noisy broadcast by sending a pause command, and ignores every
 * other action.
 */
package com.mivonia.music.player.io.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.playback.control.PlaybackControls

// Pausiert die Wiedergabe wenn Kopfhörer/Bluetooth-Gerät abgezogen wird
class BecomingNoisyReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        // Putting the constant first keeps the check false, without an exception, when the intent
        // has no action.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            PlaybackControls.pause()
        }
    }
}
