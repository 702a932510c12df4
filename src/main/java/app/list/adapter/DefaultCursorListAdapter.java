/*
 * Makes the package-private CursorListAdapter available outside its package. The constructor
 * forwards every argument unchanged and adds no behavior.
 */
package app.list.adapter;

import android.content.Context;
import android.database.Cursor;

public class DefaultCursorListAdapter extends CursorListAdapter {
    public DefaultCursorListAdapter(ItemChosenCallback callback, Context context, int layout, Cursor c,
                                    String[] from, int[] to, String Audio_Type, String sourceId, String sourceName, String sourceKey, boolean showCount) {
        super(callback, context, layout, c, from, to, Audio_Type, sourceId, sourceName, sourceKey, showCount);
    }
}
