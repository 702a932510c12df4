/*
 * Handles a click on one list row. It captures the row's position, path, title, subtitle and genre
 * when bound, and on click forwards them to CursorListAdapter.playItem, which either starts
 * playback or opens a sub list.
 */
package app.list.adapter;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {


    private final int position;
    private final String path;
    private final String title;
    private final String subtitle;
    private final String genre;
    private final CursorListAdapter adapter;


    public ItemClickListener(CursorListAdapter adapter,int position, String path, String title, String subtitle,String genre) {
        this.adapter=adapter;
        this.position = position;
        this.path = path;
        this.title = title;
        this.subtitle = subtitle;
        this.genre=genre;
    }

    @Override
    public final void onClick(View v) {
        adapter.playItem(position,path,title,subtitle,genre,v);
    }


}
