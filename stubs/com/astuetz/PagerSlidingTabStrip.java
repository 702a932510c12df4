// Stand-in for com.astuetz.PagerSlidingTabStrip: a scrollable row of the pager's page titles; a tap
// selects the page, and the selected title gets a lighter background.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Selection is shown as a translucent background here; the library instead draws an indicator
     * line under the current tab and slides it while pages scroll.
     */
    private static final int SELECTED_BACKGROUND = 0x40FFFFFF;

    private final LinearLayout row;
    private ViewPager.OnPageChangeListener pageListener;
    private int textColor = 0xFF666666;
    private int selected;
    private boolean scrollPending;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        // The strip's XML attributes (indicator, underline and tab colours) are not read here,
        // unlike the library.
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds one title per page of the pager's adapter and follows the pager's page changes. */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
        row.removeAllViews();
        // With no adapter this throws NullPointerException at getCount; the library throws
        // IllegalStateException.
        FragmentPagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            row.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    /** Told of every page change of the pager, after the strip marks the new tab. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < row.getChildCount(); i++) ((TextView) row.getChildAt(i)).setTextColor(color);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < row.getChildCount(); i++)
            row.getChildAt(i).setBackgroundColor(i == position ? SELECTED_BACKGROUND : 0);
        scrollPending = true;
        scrollToSelected();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToSelected();
    }

    /** Centres the selected title once the strip has a width. */
    private void scrollToSelected() {
        View tab = row.getChildAt(selected);
        if (!scrollPending || tab == null || getWidth() == 0) return;
        scrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        scrollPending = false;
    }
}
