/*
 * Registers a media button receiver component with AudioManager through the framework call that
 * predates media sessions.
 */
package app.playback.core.common.util.media;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * The media button path up to API 21.
 */
public class MediaButtonBridge {

    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
