// Stand-in for androidx.viewpager.widget.ViewPager: a FrameLayout that shows the adapter's current
// page only, by having the adapter put that page's fragment into it (no swiping, no animation).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.z;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Page change listener. */
    public interface f {

        /** A page was selected. */
        void b(int position);

        /** The scroll state changed. */
        void a(int state);

        /** The pages scrolled. */
        void a(int position, float positionOffset, int positionOffsetPixels);
    }

    private final List<f> listeners = new ArrayList<>();
    private z adapter;
    private int currentItem;
    private boolean shown;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is shown until the first setCurrentItem. */
    public void setAdapter(z adapter) {
        this.adapter = adapter;
        currentItem = 0;
        shown = false;
    }

    public z getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(f listener) {
        listeners.add(listener);
    }

    /** Only the current page is kept attached, whatever the limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Shows the page at once (its fragment's view exists on return), then tells the listeners
     * b(item) if the item changed.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && shown) return;
        shown = adapter.showPage(this, item);
        boolean changed = item != currentItem;
        currentItem = item;
        if (changed) {
            for (f listener : new ArrayList<>(listeners)) listener.b(item);
        }
    }
}
