/*
 * Keeps MainActivity in step with its ViewPager: each newly selected page index is stored in
 * tabPosition and collapseSearchView is called, while scroll callbacks do nothing.
 */
package com.mivonia.music.player.ui.activity.visible;

import androidx.viewpager.widget.ViewPager;

class MainPageListener implements ViewPager.OnPageChangeListener {

    final MainActivity activity;

    MainPageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabPosition = position;
        activity.collapseSearchView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
