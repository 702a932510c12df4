/*
 * Decides from a path's ending alone whether it names an audio file, by lower-casing the whole
 * path and testing it against a fixed list of extensions.
 */
package app.playback.common.core.util.media;

import java.util.Locale;

public class MusicFileFilter {

    private static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".oga", ".opus", ".flac", ".wav", ".wma", ".amr", ".mid", ".midi"};

    public static boolean isMusicFile(String path) {
        if (path == null) return false;
        // Locale.US keeps the lower-casing the same in every device locale, so "SONG.MP3" ends
        // with ".mp3" everywhere.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }
}
