/*
 * Turns media-button key events into playback commands and stops playback when audio becomes
 * noisy. The play/pause toggle reads a running flag from the default shared preferences to pick
 * its direction. Other intent actions are ignored.
 */
package com.mivonia.music.player.io.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.preference.PreferenceManager
import android.view.KeyEvent
import app.playback.control.PlaybackControls

class ReceiverButtons : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only media-button intents carry this extra; for other actions it is null and unused.
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        
        // Prüfen ob Audio-Ausgang gewechselt wurde (z.B. Kabel abgezogen)
        intent.action?.let {
            // On this path the receiver sends stop, whereas BecomingNoisyReceiver sends pause for
            // the same broadcast.
            if (it == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                PlaybackControls.stop()
            }
        }
        
        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            // A press broadcasts both key-down and key-up, so acting only on down runs each
            // command once per press.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                // Key codes not listed here, such as volume keys, fall through without any
                // command.
                when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_STOP -> PlaybackControls.stop()
                    // The toggle pauses while playing and plays otherwise, as the main screen's button.
                    KeyEvent.KEYCODE_HEADSETHOOK,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PLAYER_IS_RUNNING", false))
                            // If the PLAYER_IS_RUNNING flag was never written it reads as false,
                            // so the toggle sends play.
                            PlaybackControls.pause()
                        else PlaybackControls.play()
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> PlaybackControls.pause()
                    KeyEvent.KEYCODE_MEDIA_NEXT -> PlaybackControls.next()
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> PlaybackControls.previous()
                    KeyEvent.KEYCODE_MEDIA_PLAY -> PlaybackControls.play()
                }
            }
        }
    }
}
