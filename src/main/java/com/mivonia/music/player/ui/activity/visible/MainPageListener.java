package com.mivonia.music.player.ui.activity.visible;

import androidx.viewpager.widget.ViewPager;

class MainPageListener implements ViewPager.f {

    final MainActivity activity;

    MainPageListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * On every page change the position becomes the current tab and any open search collapses.
     */
    @Override
    public void b(int position) {
        activity.tabPosition = position;
        activity.collapseSearchView();
    }

    @Override
    public void a(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }
}
