/*
 * Formats milliseconds as minutes and zero-padded seconds, dropping any partial second; minutes
 * aren't capped, so 3600000 gives 60:00.
 */
package app.playback.util.time;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as m:ss, e.g. 185000 gives 3:05.
     */
    public static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
