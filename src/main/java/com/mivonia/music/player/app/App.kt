/*
 * Keeps a static reference to the running Application and its PlayerPrefs, both set in onCreate,
 * so code without a Context can reach them.
 */
package com.mivonia.music.player.app

import android.app.Application
import app.settings.PlayerPrefs

class App : Application() {

    var manager: PlayerPrefs? = null
        private set


    override fun onCreate() {
        super.onCreate()
        app = this
        manager = PlayerPrefs(this)
    }

    companion object {

        var app: App? = null
            private set
    }
}
