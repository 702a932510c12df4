/*
 * Shows every music track in a list and lets the list be narrowed by a search term. onCreate sets
 * up preferences, onCreateView finds the list view, onResume loads the tracks and restores the
 * saved scroll position, and onPause stores that position, so the lifecycle order ensures listView
 * exists before it is used. Each load builds a new cursor and adapter and closes the cursor it
 * replaces, kept in shownCursor. search also stores the term in preferences, and onDestroy clears
 * it.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.list.adapter.DefaultCursorListAdapter;
import app.list.adapter.ItemChosenCallback;
import app.playback.util.LayoutResources;
import app.util.content.MediaQueries;
import app.util.content.SortOrders;
import app.util.query.QueryHelper;

import com.mivonia.music.player.R;

public class SongsFragment extends Fragment implements ItemChosenCallback {

    /**
     * Passed to MediaQueries and QueryHelper to choose what is queried and which column identifies
     * an item.
     */
    private final String key = "thacrexetheB";
    /**
     * Starts this screen's saved scroll-position keys in the shared preferences.
     */
    private final String prefix = "FragmentSongs";

    private Context context;
    private ListView listView;
    private int listIndex = 0;
    private int listTop = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String searchText;
    private Cursor shownCursor;

    private void loadSongs() {

        Uri filteredUri = MediaQueries.getFilteredUri(this.key, null);

        // Only rows with a non-zero is_music flag are listed.
        CursorLoader loader = new CursorLoader(context, filteredUri, null, "is_music != 0", null,
                SortOrders.getDefaultSortOrder());

        // Called directly, loadInBackground runs the query synchronously on the calling thread,
        // which here is the main thread when called from onResume.
        Cursor cursor = loader.loadInBackground();

        DefaultCursorListAdapter adapter = new DefaultCursorListAdapter(
                this,
                context,
                LayoutResources.INSTANCE.getSongLayoutId(),
                cursor,
                MediaQueries.getProjection(),
                null,
                MediaQueries.getItemColumn(this.key),
                this.key,
                null,
                null,
                false);

        listView.setAdapter(adapter);

        // The replaced list's cursor is closed once the new one is shown.
        if (shownCursor != null) shownCursor.close();
        shownCursor = cursor;

    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getDefaultSharedPreferences returns the same instance, so this editor writes to the
        // preferences read above; it is kept and reused for every apply.
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clear saved search text
        editor.putString("prefSearchText", "").apply();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Save list view position
        listIndex = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // An empty list has no first child and saves 0. Example: if row 40 is the first visible
        // row and is scrolled up by 25 pixels, the saved values are index 40 and top -25.
        listTop = (view == null ? 0 : view.getTop());

        // Save list view position
        editor.putInt(prefix + "listViewIndex", listIndex);
        editor.putInt(prefix + "listViewTop", listTop);
        editor.apply();

    }

    @Override
    public void onResume() {

        super.onResume();

        loadSongs();

        // Restore list view position
        listIndex = preferences.getInt(prefix + "listViewIndex", 0);
        listTop = preferences.getInt(prefix + "listViewTop", 0);
        // Runs after loadSongs has set the adapter, so the position applies to the new list; with
        // nothing saved, it goes to row 0 at the top.
        listView.setSelectionFromTop(listIndex, listTop);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.listview_parent, viewGroup, false);

        listView = view.findViewById(R.id.list_view_parent);

        return view;
    }

    public void search(String term) {

        // Remembered so onItemChosen can repeat the same query.
        searchText = term;

        Cursor cursor = QueryHelper.query(context, key, term);

        DefaultCursorListAdapter adapter = new DefaultCursorListAdapter(
                this,
                context,
                LayoutResources.INSTANCE.getSongLayoutId(),
                cursor,
                MediaQueries.getProjection(),
                null,
                MediaQueries.getItemColumn(this.key),
                this.key,
                null,
                null,
                false);

        listView.setAdapter(adapter);

        if (shownCursor != null) shownCursor.close();
        shownCursor = cursor;

        // The term stays under prefSearchText until onDestroy overwrites it with an empty string.
        editor.putString("prefSearchText", term).apply();

    }

    @Override
    public void onItemChosen(String filterBy, String sortBy) {

        // Ignores both arguments and reruns the last search; before any search, the term passed is
        // null.
        search(searchText);

    }

}
