/*
 * Small SQL string helpers: quoting a value as a complete literal, turning a blank selection into
 * none, and trimming a title for display.
 */
package app.playback.common.core.util.text;

import android.database.DatabaseUtils;

public class PathUtils {

    /**
     * A complete quoted SQL literal: it's becomes 'it''s'.
     */
    public static String escape(String value) {
        // String.valueOf turns null into the text null, so a null value gives the literal 'null',
        // not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Null for a missing or blank selection, which means every row.
     */
    public static String toWhereClause(String selection) {
        // trim looks only at leading and trailing whitespace, so "  " gives null while "a = ?"
        // comes back unchanged.
        if (selection == null || selection.trim().length() == 0) return null;
        return selection;
    }

    public static String formatTitle(String title) {
        // A null title gives an empty string, never null.
        return title == null ? "" : title.trim();
    }
}
