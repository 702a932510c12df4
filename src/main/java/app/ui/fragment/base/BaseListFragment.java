/*
 * Shared list screen with two modes: a grouped list (showingAll true) and, after a group is
 * chosen, the tracks of that group under a go-back header. onItemChosen stores the chosen filter
 * and sort order and calls loadData, and the header's click returns to the grouped list through
 * showAll. The mode, filter and sort order are saved in onPause and restored in onResume. Scroll
 * positions are kept per mode, under prefix and under prefix plus Sub. Subclasses only set key and
 * prefix.
 */
package app.ui.fragment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.list.adapter.DefaultCursorListAdapter;
import app.list.adapter.ItemChosenCallback;
import app.playback.util.ErrorReporter;
import app.playback.util.LayoutResources;
import app.util.content.MediaQueries;
import app.util.query.QueryHelper;

import com.mivonia.music.player.R;

public class BaseListFragment extends Fragment implements ItemChosenCallback {

    /**
     * Set by subclasses; it picks the media category for every query and adapter built here.
     */
    protected String key;
    /**
     * Starts every preference key this class writes, so each subclass keeps its own settings and
     * positions.
     */
    protected String prefix;

    private Context context;
    private ListView listView;
    private int listIndex = 0;
    private int listTop = 0;
    private boolean headerAdded;
    private View headerView;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String stateKey;
    private Cursor shownCursor;

    /**
     * True for the grouped list, false for the filtered list.
     */
    public boolean showingAll;
    private String filterValue;
    private String sortOrder;

    private void restoreSettings() {

        // When nothing is saved, the defaults are grouped mode, an empty sort order and an empty
        // filter.
        showingAll = preferences.getBoolean(prefix + ".BrAdUtHuyewu", true);
        sortOrder = preferences.getString(prefix + ".pracrEdupraC", "");
        filterValue = preferences.getString(prefix + ".sufachusTawa", "");

    }


    private void saveSettings() {

        editor.putBoolean(prefix + ".BrAdUtHuyewu", showingAll);
        editor.putString(prefix + ".pracrEdupraC", sortOrder);
        editor.putString(prefix + ".sufachusTawa", filterValue);
        editor.apply();

    }

    private void saveListViewState() {

        try {

            // The key follows the mode, so leaving the grouped list and coming back to it keeps
            // its place.
            if (showingAll)
                stateKey = prefix;
            else
                stateKey = prefix + "Sub";

            listIndex = listView.getFirstVisiblePosition();

            View view = listView.getChildAt(0);

            listTop = (view == null ? 0 : view.getTop());

            editor.putInt(stateKey + "listViewIndex", listIndex);
            editor.putInt(stateKey + "listViewTop", listTop);
            editor.apply();

        } catch (Exception e) {

            // Failures are logged rather than thrown, so onPause and loadData carry on.
            ErrorReporter.INSTANCE.logException(this.getClass().getName() , "saveListViewState", e);

        }

    }

    private void loadData() {

        // Only the grouped list's position is saved here. Example: if the grouped list is at row
        // 12 with offset -30 and a group is picked, 12 and -30 are stored under prefix before the
        // switch.
        if (showingAll) {

            saveListViewState();

        }

        showingAll = false;

        // Uses the filter and sort order set by onItemChosen or restored from preferences.
        Cursor cursor = QueryHelper.query(context, key, filterValue, sortOrder);

        DefaultCursorListAdapter adapter = new DefaultCursorListAdapter(
                this,
                context,
                LayoutResources.INSTANCE.getSongLayoutId(),
                cursor,
                MediaQueries.getProjection(),
                null,
                MediaQueries.getItemColumn(key),
                key,
                MediaQueries.getSelection(key, filterValue, sortOrder),
                sortOrder,
                false);

        // The adapter is detached first, so the header is added while the list has no adapter and
        // the new adapter is attached after it.
        listView.setAdapter(null);

        // headerAdded stops a second header when loadData runs again in filtered mode; showAll,
        // onCreateView and onCreate reset it.
        if (!headerAdded) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            headerView = inflater.inflate(LayoutResources.INSTANCE.getGoBackLayoutId(), null);

            listView.addHeaderView(headerView);

            ((TextView) headerView.findViewById(R.id.tv1)).setText(filterValue);

            // Going back rebuilds the grouped list, then reads the position stored under prefix
            // when this filtered list was opened.
            headerView.setOnClickListener(v -> {
                showAll();
                restoreListViewState();
            });

            headerAdded = true;

        }

        listView.setAdapter(adapter);

        // The replaced list's cursor is closed once the new one is shown.
        if (shownCursor != null) shownCursor.close();
        shownCursor = cursor;

    }

    @Override
    public void onPause() {

        super.onPause();

        // Settings go first: onResume restores showingAll from them, and that picks the key
        // restoreListViewState reads.
        saveSettings();
        saveListViewState();

    }

    @Override
    public void onResume() {

        super.onResume();

        restoreSettings();

        // The saved mode decides which list is rebuilt; loadData called from here skips saving,
        // because showingAll was just restored as false.
        if (showingAll)
            showAll();
        else
            loadData();

        // Runs after the adapter is set, so the position applies to the rebuilt list.
        restoreListViewState();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.listview_parent, viewGroup, false);

        listView = view.findViewById(R.id.list_view_parent);

        // A new list view has no header yet, also when the fragment itself is kept.
        headerAdded = false;

        return view;
    }

    public void restoreListViewState() {

        if (showingAll) {
            stateKey = prefix;
        } else {
            stateKey = prefix + "Sub";
        }

        // Restore list position
        listIndex = preferences.getInt(stateKey + "listViewIndex", 0);
        listTop = preferences.getInt(stateKey + "listViewTop", 0);
        // With nothing saved, for example the first time a group is opened, this goes to row 0 at
        // the top.
        listView.setSelectionFromTop(listIndex, listTop);

    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        headerAdded = false;

    }

    public void showAll() {

        showingAll = true;

        // Cleared so that the next loadData adds a new header after the removeHeaderView call
        // below.
        headerAdded = false;

        // The query runs synchronously on the calling thread and uses the sort order MediaQueries
        // gives for key, not the saved sortOrder.
        Cursor cursor = new CursorLoader(context, MediaQueries.getUri(key), null, null, null, MediaQueries.getSortOrder(key)).loadInBackground();

        DefaultCursorListAdapter adapter = new DefaultCursorListAdapter(
                this,
                context,
                LayoutResources.INSTANCE.getFolderLayoutId(),
                cursor,
                MediaQueries.getDisplayColumns(key),
                null,
                MediaQueries.getGroupColumn(key),
                key,
                null,
                sortOrder,
                true);

        // Remove the header if it is showing or else it duplicates
        listView.removeHeaderView(headerView);

        listView.setAdapter(adapter);

        if (shownCursor != null) shownCursor.close();
        shownCursor = cursor;

    }

    @Override
    public void onItemChosen(String filterBy, String sortBy) {

        // The chosen group becomes the filter; it and the sort order are saved on the next onPause.
        filterValue = filterBy;
        sortOrder = sortBy;

        loadData();

    }

}
