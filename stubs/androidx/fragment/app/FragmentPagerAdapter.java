// Stand-in for androidx.fragment.app.FragmentPagerAdapter: each page is one fragment,
// got from getItem once and kept in the android.app.FragmentManager under a tag, and only the
// shown page is attached.
package androidx.fragment.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    public static final int POSITION_NONE = -2;

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Asked only when the pages change, which this stand-in never does; -1 means unchanged. */
    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Puts the page at position into the pager (its fragment's view becomes the pager's child) and
     * detaches every other page. Runs the transaction at once. Returns false when the activity is
     * destroyed and nothing can be shown.
     */
    public boolean showPage(ViewGroup pager, int position) {
        android.app.FragmentManager manager = fragmentManager.manager;
        if (manager.isDestroyed()) return false;
        FragmentTransaction transaction = manager.beginTransaction();
        // Unlike androidx, which keeps neighbouring pages attached up to the offscreen limit,
        // every page but the shown one is detached here.
        for (int i = 0; i < getCount(); i++) {
            android.app.Fragment other = manager.findFragmentByTag(tag(pager, i));
            if (i != position && other != null && !other.isDetached()) transaction.detach(other);
        }
        android.app.Fragment page = manager.findFragmentByTag(tag(pager, position));
        if (page == null)
            transaction.add(pager.getId(), getItem(position), tag(pager, position));
        else if (page.isDetached())
            transaction.attach(page);
        // Allowing state loss: a page change after onSaveInstanceState is not worth a crash.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        return true;
    }

    private static String tag(ViewGroup pager, int position) {
        return "android:switcher:" + pager.getId() + ":" + position;
    }
}
