/*
 * Subclasses get three setup steps in onCreate: Crashlytics is initialised through Fabric, the
 * screen is locked to portrait, and the hardware volume keys are tied to the music stream. Any
 * override must call super.onCreate to keep them.
 */
package com.mivonia.music.player.ui.activity.visible.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        volumeControlStream = AudioManager.STREAM_MUSIC
    }
}
