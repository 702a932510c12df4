// Stand-in for androidx.appcompat.widget.SearchView: android.widget.SearchView under the appcompat
// name (listeners and iconified state inherited); MenuInflater builds it by reflection.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike appcompat's SearchView, this one extends the framework SearchView.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
