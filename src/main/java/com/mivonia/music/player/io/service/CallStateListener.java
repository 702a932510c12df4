/*
 * Pauses the given ServicePlayer when the phone starts ringing, reading its package-visible
 * isPlaying flag and calling pausePlayer only while it plays. Offhook and idle states do nothing,
 * so playback does not resume by itself after a call.
 */
package com.mivonia.music.player.io.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final ServicePlayer player;

    CallStateListener(ServicePlayer player) {
        this.player = player;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (this.player.isPlaying) {
                    this.player.pausePlayer();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            default:
                break;
        }
    }
}
