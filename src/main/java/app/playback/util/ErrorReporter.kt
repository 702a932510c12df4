/*
 * Forwards an exception to Crashlytics as a non-fatal report, sending only the exception object.
 */
package app.playback.util

import com.crashlytics.android.Crashlytics

object ErrorReporter {

    fun logException(className: String, method: String, exception: Exception) {
        Crashlytics.logException(
            exception
        )
    }

    // Messages are not reported
    fun logMessage(className: String, method: String, message: String) {
    }
}
