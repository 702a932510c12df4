/*
 * Shown as a transparent entry point, it creates the notification channel and then starts the next
 * screen. On API 23 and later that screen is ActivityPermission, and on older versions it is
 * MainActivity. It then finishes itself so it does not stay in the back stack.
 */
package com.mivonia.music.player.ui.activity.transparent

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.playback.util.NotificationHelper
import com.mivonia.music.player.ui.activity.visible.MainActivity

class ActivityStart : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotificationHelper.createNotificationChannel(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(Intent(this, ActivityPermission::class.java))
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
