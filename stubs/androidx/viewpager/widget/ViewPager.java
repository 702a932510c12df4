// Stand-in for androidx.viewpager.widget.ViewPager: a FrameLayout that shows the adapter's current
// page only, by having the adapter put that page's fragment into it (no swiping, no animation).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentItem;
    private boolean shown;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is shown until the first setCurrentItem. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        shown = false;
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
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
     * onPageSelected(item) if the item changed.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && shown) return;
        shown = adapter.showPage(this, item);
        boolean changed = item != currentItem;
        currentItem = item;
        if (changed) {
            // Only onPageSelected is ever called here; androidx also reports scroll state changes
            // and scroll offsets to these listeners.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
        }
    }
}
