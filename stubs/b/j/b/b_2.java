// Stand-in for b.j.b.b_2, the library's cursor loader: y() runs the query at once on the calling
// thread, handed on to android.content.CursorLoader.loadInBackground().
package b.j.b;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class b_2 extends CursorLoader {

    public b_2(Context context, Uri uri, String[] projection, String selection,
               String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /** Runs the query and returns its Cursor (null when the provider gives none). */
    public Cursor y() {
        return loadInBackground();
    }
}
