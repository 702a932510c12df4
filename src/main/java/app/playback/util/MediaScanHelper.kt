/*
 * Asks the platform media scanner to rescan two paths in one call, one removed and one added, with
 * no callback and no MIME types, so types are inferred from the file names.
 */
package app.playback.util

import android.content.Context
import android.media.MediaScannerConnection

// ============================================================
// Hilfsklasse für MediaScanner
// ============================================================
object MediaScanHelper {

        fun scanFiles(context: Context, fileDeleted: String, fileAdded: String?) {
            val paths = arrayOf(fileDeleted, fileAdded)

            MediaScannerConnection.scanFile(
                context,
                paths,
                null,
                null
            )
    }
}
