/*
 * Relays SearchView input to MainActivity: each text change runs searchSongs, and a submit closes
 * the search field and collapses its action item.
 */
package com.mivonia.music.player.ui.activity.visible;

import androidx.appcompat.widget.SearchView;

class MainSearchListener implements SearchView.OnQueryTextListener {

    final MainActivity activity;

    MainSearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each single quote is doubled, the SQL string-literal escape form, so it's becomes it''s
        // before searchSongs sees it.
        newText = newText.replace("'", "''");
        activity.searchSongs(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!activity.searchView.isIconified()) {
            activity.searchView.setIconified(true);
            activity.clearSearchText();
        }
        activity.searchMenuItem.collapseActionView();
        return false;
    }
}
