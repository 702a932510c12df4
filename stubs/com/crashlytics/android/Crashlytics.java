// Stand-in for com.crashlytics.android.Crashlytics, a crash-reporting service that is not
// rebuilt here: logException only writes the exception to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // Logs only; nothing is reported.
        Log.e("Crashlytics", "logException", throwable);
    }
}
