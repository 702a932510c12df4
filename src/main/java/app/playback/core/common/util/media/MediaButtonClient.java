/*
 * Wraps a framework RemoteControlClient built from a media button PendingIntent and forwards
 * playback state, transport flags and metadata to it. Metadata goes through a chained Editor:
 * editMetadata opens one, putString adds values, and nothing reaches the client until apply.
 * RemoteControlBridge reads the package-private client field to register the client with
 * AudioManager.
 */
package app.playback.core.common.util.media;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock screen's remote control up to API 21, on the framework's RemoteControlClient.
 */
public class MediaButtonClient {

    final RemoteControlClient client;

    public MediaButtonClient(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    /**
     * With startEmpty true the edit starts from no metadata; with false it keeps what was last
     * applied.
     */
    public Editor editMetadata(boolean startEmpty) {
        return new Editor(client.editMetadata(startEmpty));
    }

    public static class Editor {

        private final RemoteControlClient.MetadataEditor editor;

        Editor(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public Editor putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
