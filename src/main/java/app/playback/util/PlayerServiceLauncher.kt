/*
 * Both methods build the same explicit intent for ServicePlayer, carrying the PlaybackArgs under
 * "SERVICE_PLAYER_ARGS". Both rely on App.app, which is set only once App.onCreate has run.
 */
package app.playback.util

import android.content.Intent
import app.playback.model.PlaybackArgs
import com.mivonia.music.player.app.App
import com.mivonia.music.player.io.service.ServicePlayer

object PlayerServiceLauncher {

    fun startPlayerService(args: PlaybackArgs) {
        val application = App.app
        // Before App.onCreate has run there is no context, and the command is dropped silently.
        if (application != null) {
            val intent = Intent(application, ServicePlayer::class.java)
            intent.putExtra("SERVICE_PLAYER_ARGS", args)
            application.startService(intent)
        }
    }
    fun createIntent(args: PlaybackArgs): Intent? {
        // Callers get null instead of an intent when the Application is not yet created.
        val application = App.app ?: return null
        val intent = Intent(application, ServicePlayer::class.java)
        intent.putExtra("SERVICE_PLAYER_ARGS", args)
        return intent
    }
}
