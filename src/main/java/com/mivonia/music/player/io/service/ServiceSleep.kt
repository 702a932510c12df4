/*
 * Each start stops playback, resets the stored timer state to "not set", and then stops the
 * service itself. It is a started service only and cannot be bound. The preferences editor is
 * created once in onCreate and reused for every start.
 */
package com.mivonia.music.player.io.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.preference.PreferenceManager
import app.playback.control.PlaybackControls
import com.mivonia.music.player.R

class ServiceSleep : Service() {
    private var editor: SharedPreferences.Editor? = null

    @SuppressLint("CommitPrefEdits")
    override fun onCreate() {
        super.onCreate()

        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        // Android always calls onCreate before onStartCommand, so the editor is set by the time
        // the non-null assertions below use it.
        editor = settings.edit()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        PlaybackControls.stop()
        editor!!.putBoolean("TimerHasBeenSet", false)
        // Both puts are saved by the single apply on the chained call, because putString returns
        // the same editor.
        editor!!.putString("PreferenceSleepAt", getString(R.string.PreferenceSleepNotSet))
            .apply()
        stopSelf()
        // After stopSelf the service should not be recreated if the process is killed, so nothing
        // is redelivered.
        return Service.START_NOT_STICKY
    }
}
