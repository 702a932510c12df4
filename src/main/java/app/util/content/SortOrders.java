/*
 * Sorts by title ascending with the LOCALIZED collation, which Android's SQLite uses to compare by
 * the device locale.
 */
package app.util.content;

import android.provider.MediaStore;

public class SortOrders {

    public static String getDefaultSortOrder() {
        return MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";
    }
}
