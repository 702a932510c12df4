// Stand-in for b.g.a.d, the library's cursor adapter base: hands everything on to
// android.widget.SimpleCursorAdapter.
package b.g.a;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class d extends SimpleCursorAdapter {

    public d(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }
}
