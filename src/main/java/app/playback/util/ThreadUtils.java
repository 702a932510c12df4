/*
 * Small helpers for running work later on the main thread, pausing the current thread, or starting
 * a new background thread for each call.
 */
package app.playback.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Looper mainLooper = Looper.getMainLooper();
    /**
     * Bound to the main looper, so runnables posted through runDelayed run on the UI thread after
     * the delay.
     */
    private static final Handler mainHandler = new Handler(mainLooper);

    public static void runDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void sleep(int milliseconds) {

        try {

            Thread.sleep(milliseconds);

        } catch (InterruptedException e) {
        }
    }

    public static void runInBackground(final Runnable runnable) {

        Thread thread = new Thread(runnable);
        thread.start();
    }

}
