/*
 * Registers a MediaButtonClient with AudioManager by handing over the RemoteControlClient held in
 * its package-private field.
 */
package app.playback.core.common.util.media;

import android.media.AudioManager;

/**
 * The remote control path up to API 21.
 */
public class RemoteControlBridge {

    public static void registerRemoteControlClient(AudioManager audioManager, MediaButtonClient client) {
        audioManager.registerRemoteControlClient(client.client);
    }
}
