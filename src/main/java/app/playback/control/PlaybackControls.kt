/*
 * Each of the five commands wraps its Action in a PlaybackArgs and passes it to
 * PlayerServiceLauncher, which starts the player service with it. The receivers and the sleep
 * service send their commands through here rather than building intents themselves.
 */
package app.playback.control

import app.playback.model.PlaybackArgs
import app.playback.model.PlaybackArgs.Action
import app.playback.util.PlayerServiceLauncher

object PlaybackControls {

    fun play() {
        PlayerServiceLauncher.startPlayerService(
            PlaybackArgs(Action.PLAY)
        )
    }

    fun pause() {
        PlayerServiceLauncher.startPlayerService(
            PlaybackArgs(Action.PAUSE)
        )
    }

    fun stop() {
        PlayerServiceLauncher.startPlayerService(
            PlaybackArgs(Action.STOP)
        )
    }

    fun next() {
        PlayerServiceLauncher.startPlayerService(
            PlaybackArgs(Action.NEXT)
        )
    }

    fun previous() {
        PlayerServiceLauncher.startPlayerService(
            PlaybackArgs(Action.PREVIOUS)
        )
    }
}
