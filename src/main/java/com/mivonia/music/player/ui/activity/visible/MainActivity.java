/*
 * Hosts the main screen of a music player: a six-page tab pager of library lists, a row of toggle
 * buttons for sleep timer, equalizer, shuffle and repeat, and a now-playing bar with title, times,
 * seek bar and transport buttons. The default SharedPreferences act as the shared state: toggles
 * flip boolean keys there, the now-playing bar reads the track name, artist and a running flag
 * from it, and playback progress, the current tab and the search text are persisted through it.
 * Lifecycle callbacks come in pairs: onCreate builds views and the pager, onStart and onStop
 * register the local update receiver and restore or save progress, and onResume and onPause
 * register the two playback receivers and restore or save the tab. showContextMenu builds per-item
 * menus that lead to playlist, rename, share, ringtone and delete actions, which write to
 * MediaStore and to the app's own playlist provider, using background threads when a whole group
 * of songs is added.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.playback.model.PlaybackArgs;
import app.equalizer.EqualizerDialog;
import app.equalizer.RenameArtistDialog;
import app.equalizer.RenameSongDialog;
import app.equalizer.SleepTimerDialog;
import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FoldersFragment;
import app.ui.fragment.GenresFragment;
import app.ui.fragment.ParentListFragment;
import app.ui.fragment.PlaylistsFragment;
import app.ui.fragment.SongsFragment;
import app.playback.util.ErrorReporter;
import app.playback.util.ShareHelper;
import app.playback.util.ThreadUtils;
import lib.music.player.common.util.playback.PlayerServiceChecker;
import app.playback.util.time.TimeFormatter;
import app.playback.control.PlaybackControls;
import app.settings.PlayerPrefs;
import app.util.media.MediaDeleter;
import app.util.query.QueryHelper;

import com.astuetz.PagerSlidingTabStrip;
import com.mivonia.music.player.R;
import com.mivonia.music.player.app.App;
import com.mivonia.music.player.io.database.DatabaseContentProvider;
import com.mivonia.music.player.io.database.PlaylistStatsUpdater;
import com.mivonia.music.player.ui.activity.visible.base.BaseActivity;
import com.mivonia.music.player.ui.widgets.WidgetAlarm;
import com.mivonia.music.player.worker.DatabaseUpdateWorker;

import java.io.File;

/**
 * Also implements ActionBar.TabListener, but only onTabSelected does anything; the reselected and
 * unselected callbacks are left empty.
 */
public class MainActivity extends BaseActivity implements ActionBar.TabListener {

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Used as the tag for every ErrorReporter call in this activity.
     */
    private final String TAG = "MainActivity";

    /**
     * Request code passed with the system write-settings screen that setAsRingtone opens when the
     * app lacks that permission.
     */
    private final int WRITE_SETTINGS_REQUEST_CODE = 101;

    private Context context;
    /**
     * Default shared preferences, read by nearly every method here; keys such as
     * PLAYER_IS_RUNNING, audioName and audioArtist are only read in this class, never written with
     * a real value except PLAYER_IS_RUNNING being forced to false.
     */
    SharedPreferences prefs;
    /**
     * A single editor kept for the activity's lifetime; each write path ends in apply or commit,
     * so pending edits do not linger between calls.
     */
    private SharedPreferences.Editor prefsEditor;
    private ContentResolver resolver;
    /**
     * Index of the visible page, using the TAB_* values below; restored in onResume with Songs as
     * the default and saved in onPause.
     */
    int tabPosition = 0;

    /**
     * Guards the pairing of registerReceiver in onResume with unregisterReceiver in onPause, since
     * unregistering a receiver that is not registered throws IllegalArgumentException and
     * registering twice would deliver events twice.
     */
    private boolean receiversRegistered = false;
    /**
     * Read once in onCreate and written back unchanged in every onPause, so the stored value
     * survives round trips through this screen.
     */
    private boolean updateOnBackground = false;

    /**
     * Page positions used by the pager adapter, the back-key handler and searchSongs; they must
     * stay 0 to 5 in step with getCount returning 6.
     */
    private final int TAB_GENRES = 0;
    private final int TAB_ALBUMS = 1;
    private final int TAB_ARTISTS = 2;
    private final int TAB_SONGS = 3;
    private final int TAB_FOLDERS = 4;
    private final int TAB_PLAYLISTS = 5;

    private TextView artistText;
    TextView elapsedText;
    TextView durationText;
    private LinearLayout controlsLayout;
    private LinearLayout backLayout;
    private LinearLayout nextLayout;
    private LinearLayout stopLayout;
    private LinearLayout playLayout;
    private LinearLayout sleepLayout;
    private LinearLayout equalizerLayout;
    private LinearLayout shuffleLayout;
    private LinearLayout repeatOneLayout;
    private LinearLayout repeatAllLayout;
    private ImageView sleepIcon;
    private ImageView equalizerIcon;
    private ImageView shuffleIcon;
    private ImageView repeatOneIcon;
    private ImageView repeatAllIcon;
    private TextView titleText;
    private SeekBar seekBar;
    private ViewPager viewPager;
    private AlbumsFragment albumsFragment;
    private ArtistsFragment artistsFragment;
    private GenresFragment genresFragment;
    private FoldersFragment foldersFragment;
    private PlaylistsFragment playlistsFragment;
    MenuItem searchMenuItem;
    SearchView searchView;

    /**
     * Reads the progress that savePlaybackProgress stored under the same two keys; a saved
     * position of 0 leaves the time labels and seek bar untouched. Called from onStart, so it runs
     * before onResume's updatePlayerInfo.
     */
    private void restorePlaybackProgress() {
        playbackPosition = prefs.getInt("cAcrUQEbredR", 0);
        playbackDuration = prefs.getInt("yafrUpepUwru", 0);
        if (playbackPosition > 0) {
            durationText.setText(TimeFormatter.format(playbackDuration));
            elapsedText.setText(TimeFormatter.format(playbackPosition));
            // Shows the position as a percentage of the duration, not on the raw scale that
            // restoreSeekBar uses.
            updateSeekBarFromPlayback();
        }
    }

    /**
     * Runs from onStop; apply writes asynchronously, and the same keys are read back by
     * restorePlaybackProgress on the next onStart.
     */
    private void savePlaybackProgress() {
        prefsEditor.putInt("cAcrUQEbredR", playbackPosition);
        prefsEditor.putInt("yafrUpepUwru", playbackDuration);
        prefsEditor.apply();
    }

    /**
     * Colours the icon white when the app manager reports the equalizer on, otherwise with the
     * theme tab background colour; EqualizerDialog calls this back after changes.
     */
    private void updateEqualizerIcon() {
        if (App.Companion.getApp().getManager().isEqualizerEnabled())
            equalizerIcon.setColorFilter(getActiveColor());
        else
            equalizerIcon.setColorFilter(getInactiveColor());
    }

    private void updateRepeatAllIcon() {
        if (prefs.getBoolean("PreferenceSongsRepeat", false))
            repeatAllIcon.setColorFilter(getActiveColor());
        else
            repeatAllIcon.setColorFilter(getInactiveColor());
    }

    /**
     * The sleep timer counts as active only while the stored wake time in milliseconds lies in the
     * future; the default 0 is always in the past, so an unset timer shows inactive. For example a
     * stored value of now plus 600000 stays white for ten minutes, then shows inactive on the next
     * refresh.
     */
    private void updateSleepIcon() {
        if (prefs.getLong("PreferenceSleepAtMs", 0L) > System.currentTimeMillis())
            sleepIcon.setColorFilter(getActiveColor());
        else
            sleepIcon.setColorFilter(getInactiveColor());
    }

    /**
     * Queues a database update only when the auto-update preference is on;
     * PlayerPrefs.DEFAULT_ENABLED supplies the value when the key was never written.
     */
    private void autoUpdateDatabase() {
        boolean update = prefs.getBoolean("prefDatabaseUpdateAuto", PlayerPrefs.DEFAULT_ENABLED);
        if (update) DatabaseUpdateWorker.Companion.enqueue();
    }

    private void updateRepeatOneIcon() {
        if (prefs.getBoolean("PreferenceSongsRepeatOne", false))
            repeatOneIcon.setColorFilter(getActiveColor());
        else
            repeatOneIcon.setColorFilter(getInactiveColor());
    }

    private void updateShuffleIcon() {
        if (prefs.getBoolean("PreferenceSongsShuffle", false))
            shuffleIcon.setColorFilter(getActiveColor());
        else
            shuffleIcon.setColorFilter(getInactiveColor());
    }

    /**
     * Created once with the activity and returned by the pager every time, unlike the other pages,
     * so searchSongs always reaches the same instance.
     */
    private SongsFragment songsFragment = new SongsFragment();

    /**
     * Stores an empty search string; it does not touch the text shown in the SearchView.
     */
    final void clearSearchText() {
        prefsEditor.putString("prefSearchText", "").apply();
    }

    /**
     * Leaves the search open on the Songs page, where results are shown, and does nothing before
     * onCreateOptionsMenu has set the menu item and view.
     */
    final void collapseSearchView() {
        if (tabPosition == TAB_SONGS) return;
        if (searchMenuItem == null || searchView == null) return;
        if (!searchView.isIconified()) {
            searchMenuItem.collapseActionView();
            clearSearchText();
        }
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    private void registerUpdateReceiver() {
        // A local broadcast, so only senders inside this app process reach updateReceiver;
        // registered in onStart and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("chacragEfAzE"));
    }

    /**
     * An expanded search view is closed first and the stored query cleared, so one back press
     * closes search and a second leaves the screen. Any exception, such as searchView still being
     * null before the menu exists, is logged and the press is not passed on.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                clearSearchText();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(TAG, "onBackPressed", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        context = this;
        // Preferences are set up before setupTopButtons and setupPlayerViews, which read them to
        // colour icons and restore the seek bar.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        resolver = context.getContentResolver();
        updateOnBackground = prefs.getBoolean("UpdateOnBackground", false);
        setupTopButtons();
        setupPlayerViews();
        autoUpdateDatabase();
        WidgetAlarm.scheduleUpdate(context);
        // The pager is built last, and must exist before onResume calls viewPager.setCurrentItem.
        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchMenuItem = menu.findItem(R.id.menuSearch);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Attached here because the SearchView exists only once the menu is inflated; until then
        // searchView stays null and the methods that check or use it must cope with that.
        searchView.setOnQueryTextListener(new MainSearchListener(this));
        // Gaining focus shows the full song list by searching for an empty query, then clears the
        // stored search text again.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // Search on Focus
            if (hasFocus) {
                searchSongs("");
                clearSearchText();
            }
        });
        return true;
    }

    /**
     * On the back key, a page that is showing a drilled-down list rather than its full list
     * returns to the full list and restores the saved scroll position, and the key is consumed.
     * Songs has no such branch and takes the default path. A page whose fragment field is still
     * null throws inside the try, and that also falls back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (tabPosition == TAB_GENRES && !genresFragment.showingAll) {
                    genresFragment.showAll();
                    genresFragment.restoreListViewState();
                    return true;
                } else if (tabPosition == TAB_ALBUMS && !albumsFragment.showingAll) {
                    albumsFragment.showAll();
                    albumsFragment.restoreListViewState();
                    return true;
                } else if (tabPosition == TAB_ARTISTS && !artistsFragment.showingAll) {
                    artistsFragment.showAll();
                    artistsFragment.restoreListViewState();
                    return true;
                } else if (tabPosition == TAB_FOLDERS && !foldersFragment.showingAll) {
                    foldersFragment.showAll();
                    foldersFragment.restoreListViewState();
                    return true;
                } else if (tabPosition == TAB_PLAYLISTS && !playlistsFragment.showingAll) {
                    playlistsFragment.showAll();
                    playlistsFragment.restoreListViewState();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } catch (Exception ignored) {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the widget item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.SetWidget) {
            context.startActivity(new Intent(context, WidgetActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the tab and the background flag, then drops the two playback receivers so no UI
     * updates arrive while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        prefsEditor.putInt("tabPosition", tabPosition);
        prefsEditor.putBoolean("UpdateOnBackground", updateOnBackground);
        prefsEditor.apply();
        if (receiversRegistered) {
            unregisterReceiver(controlReceiver);
            unregisterReceiver(seekReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Songs is the default when no tab was ever saved; the false argument jumps without the
        // page-scroll animation.
        tabPosition = prefs.getInt("tabPosition", TAB_SONGS);
        viewPager.setCurrentItem(tabPosition, false);
        // register broadcast receivers for playback events
        if (!receiversRegistered) {
            // Both playback receivers listen for these exact action strings, which must match
            // whatever the player sends.
            registerReceiver(controlReceiver, new IntentFilter("com.mivonia.music.com.msd.photoviewer.player.broadcast.com.msd.photoviewer.player.to.activity.control"));
            registerReceiver(seekReceiver, new IntentFilter("com.mivonia.music.com.msd.photoviewer.player.broadcast.com.msd.photoviewer.player.to.activity.seekbar"));
            receiversRegistered = true;
        }
        // Refreshes the now-playing bar, since playback state may have changed while the receivers
        // were unregistered.
        updatePlayerInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enqueues a database update on every start regardless of the auto-update setting that
        // onCreate checks.
        DatabaseUpdateWorker.Companion.enqueue();
        registerUpdateReceiver();
        restorePlaybackProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        savePlaybackProgress();
        unregisterUpdateReceiver();
    }

    /**
     * Moves the pager to the position of the selected ActionBar tab, with the default smooth
     * scroll.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    private void setupPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTextColor(Color.WHITE);
        tabStrip.setViewPager(viewPager);
        // Page changes are reported through the tab strip's listener, which forwards them from the
        // pager it wraps.
        tabStrip.setOnPageChangeListener(new MainPageListener(this));
        // From Songs at position 3, every page from 0 to 5 lies within 3 of it, so
        // all six stay alive.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position that has no fragment yet, so each field below is set the first time its page
     * is built.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page count as removed whenever notifyDataSetChanged runs, so the pager
            // destroys and instantiates all pages again rather than keeping them in place.
            return POSITION_NONE;
        }

        /**
         * Each list page except Songs is a new instance whose reference is stored in its field for
         * onKeyDown; until a page has been built that field is null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_GENRES: {
                    genresFragment = new GenresFragment();
                    return genresFragment;
                }
                case TAB_ALBUMS: {
                    albumsFragment = new AlbumsFragment();
                    return albumsFragment;
                }
                case TAB_ARTISTS: {
                    artistsFragment = new ArtistsFragment();
                    return artistsFragment;
                }
                case TAB_SONGS: {
                    return songsFragment;
                }
                case TAB_FOLDERS: {
                    foldersFragment = new FoldersFragment();
                    return foldersFragment;
                }
                case TAB_PLAYLISTS: {
                    playlistsFragment = new PlaylistsFragment();
                    return playlistsFragment;
                }
                default:
                    // Not reached through the pager, since getCount limits positions to 0 to 5.
                    return new ParentListFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_GENRES:
                    return getString(R.string.MenuGenres);
                case TAB_ALBUMS:
                    return getString(R.string.MenuAlbums);
                case TAB_ARTISTS:
                    return getString(R.string.MenuArtists);
                case TAB_SONGS:
                    return getString(R.string.MenuSongs);
                case TAB_FOLDERS:
                    return getString(R.string.MenuFolders);
                case TAB_PLAYLISTS:
                    return getString(R.string.MenuPlaylists);
                default:
                    // Same as in getItem: only reached for positions outside 0 to 5.
                    return getString(R.string.MenuError);
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    }

    /**
     * Each toggle button reads the current preference, writes the opposite, and recolours its
     * icon; apply updates the in-memory preferences at once, so the icon update right after sees
     * the new value. The sleep and equalizer buttons open dialogs and pass an icon-update method
     * as the callback.
     */
    private void setupTopButtons() {
        sleepIcon = (ImageView) findViewById(R.id.ivSleep);
        sleepLayout = (LinearLayout) findViewById(R.id.llSleep);
        // The dialog receives the shared editor and calls updateSleepIcon when it is done.
        sleepLayout.setOnClickListener(view -> SleepTimerDialog.showSleepDialog(context, prefsEditor, MainActivity.this::updateSleepIcon));
        updateSleepIcon();
        equalizerIcon = (ImageView) findViewById(R.id.ivEqualizer);
        equalizerLayout = (LinearLayout) findViewById(R.id.llEqualizer);
        equalizerLayout.setOnClickListener(view -> EqualizerDialog.show(context, prefs, prefsEditor, MainActivity.this::updateEqualizerIcon));
        updateEqualizerIcon();
        shuffleIcon = (ImageView) findViewById(R.id.ivShuffle);
        shuffleLayout = (LinearLayout) findViewById(R.id.llShuffle);
        // Flips the shuffle key, for example from false to true, and the icon turns white.
        shuffleLayout.setOnClickListener(view -> {
            if (prefs.getBoolean("PreferenceSongsShuffle", false))
                prefsEditor.putBoolean("PreferenceSongsShuffle", false).apply();
            else
                prefsEditor.putBoolean("PreferenceSongsShuffle", true).apply();
            updateShuffleIcon();
        });
        updateShuffleIcon();
        repeatAllIcon = (ImageView) findViewById(R.id.ivRepeatAll);
        repeatAllLayout = (LinearLayout) findViewById(R.id.llRepeatAll);
        repeatAllLayout.setOnClickListener(view -> {
            if (prefs.getBoolean("PreferenceSongsRepeat", false))
                prefsEditor.putBoolean("PreferenceSongsRepeat", false).apply();
            else
                prefsEditor.putBoolean("PreferenceSongsRepeat", true).apply();
            updateRepeatAllIcon();
        });
        updateRepeatAllIcon();
        repeatOneIcon = (ImageView) findViewById(R.id.ivRepeatOne);
        repeatOneLayout = (LinearLayout) findViewById(R.id.llRepeatOne);
        repeatOneLayout.setOnClickListener(view -> {
            if (prefs.getBoolean("PreferenceSongsRepeatOne", false))
                prefsEditor.putBoolean("PreferenceSongsRepeatOne", false).apply();
            else
                prefsEditor.putBoolean("PreferenceSongsRepeatOne", true).apply();
            updateRepeatOneIcon();
        });
        updateRepeatOneIcon();
    }

    private void setupPlayerViews() {
        titleText = (TextView) findViewById(R.id.tv1);
        artistText = (TextView) findViewById(R.id.tv2);
        elapsedText = (TextView) findViewById(R.id.tv3);
        durationText = (TextView) findViewById(R.id.tv4);
        playLayout = (LinearLayout) findViewById(R.id.llPlay);
        stopLayout = (LinearLayout) findViewById(R.id.llStop);
        seekBar = (SeekBar) findViewById(R.id.sb);
        controlsLayout = (LinearLayout) findViewById(R.id.llControl2);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        nextLayout = (LinearLayout) findViewById(R.id.llNext);
        // If the player service is not running, the running flag is forced to false with a
        // synchronous commit, so a flag left true by an earlier run does not make the bar look
        // active.
        if (!PlayerServiceChecker.isRunning(context)) prefsEditor.putBoolean("PLAYER_IS_RUNNING", false).commit();
        if (prefs.getBoolean("PLAYER_IS_RUNNING", false))
            restoreSeekBar();
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        backLayout.setOnClickListener(view -> PlaybackControls.INSTANCE.previous());
        nextLayout.setOnClickListener(view -> PlaybackControls.INSTANCE.next());
        // The whole control area toggles: pause when the running flag is set, otherwise play. It
        // relies on the flag kept in preferences, not on asking the service.
        controlsLayout.setOnClickListener(view -> {
            if (prefs.getBoolean("PLAYER_IS_RUNNING", false))
                PlaybackControls.INSTANCE.pause();
            else
                PlaybackControls.INSTANCE.play();
        });
    }

    // receives player control broadcasts
    final private BroadcastReceiver controlReceiver = new ReloadReceiver(this);

    // receives seek bar broadcasts
    final private BroadcastReceiver seekReceiver = new ProgressReceiver(this);

    // local broadcast receiver, registered between onStart and onStop
    final private BroadcastReceiver updateReceiver = new PlayerServiceReceiver(this);

    /**
     * Last known playback position and duration, in the units TimeFormatter formats; restored in
     * onStart and saved in onStop under the two progress keys.
     */
    int playbackPosition = 0;
    int playbackDuration = 0;

    /**
     * Scales to 0 to 100 with integer division: position 45000 and duration 180000 give 4500000 /
     * 180000 = 25. A duration of 0 throws ArithmeticException, which the catch prints and leaves
     * the seek bar unchanged. The product position * 100 stays within int only while position is
     * below about 21.47 million.
     */
    private void updateSeekBarFromPlayback() {
        try {
            int progress = (playbackPosition * 100) / playbackDuration;
            seekBar.setMax(100);
            seekBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-checks the service first so a stale running flag is cleared before it is read, then shows
     * title and artist from preferences.
     */
    final void updatePlayerInfo() {
        if (!PlayerServiceChecker.isRunning(context))
            prefsEditor.putBoolean("PLAYER_IS_RUNNING", false).apply();
        boolean playerIsRunning = prefs.getBoolean("PLAYER_IS_RUNNING", false);
        String title = prefs.getString("audioName", "");
        String artist = prefs.getString("audioArtist", "");
        titleText.setText(title);
        artistText.setText(artist);
        // Three states: no title hides the play button but keeps its space (INVISIBLE), hides stop
        // and disables seeking; a title with the player running shows stop and enables seeking; a
        // title with the player stopped shows play and disables seeking.
        if (title.length() > 0) {
            if (playerIsRunning) {
                playLayout.setVisibility(View.GONE);
                stopLayout.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
            } else {
                playLayout.setVisibility(View.VISIBLE);
                stopLayout.setVisibility(View.GONE);
                seekBar.setEnabled(false);
            }
        } else {
            playLayout.setVisibility(View.INVISIBLE);
            stopLayout.setVisibility(View.GONE);
            seekBar.setEnabled(false);
        }
    }

    /**
     * Uses the raw scale, with max set to the duration and progress to the position, unlike
     * updateSeekBarFromPlayback, which uses a 0 to 100 scale.
     */
    final void restoreSeekBar() {
        try {
            seekBar.setMax(playbackDuration);
            seekBar.setProgress(playbackPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inactive toggles use the theme tab background colour and active ones plain white; all the
     * update*Icon methods use this pair.
     */
    private int getInactiveColor() {
        return context.getResources().getColor(R.color.theme_light_tab_background);
    }

    private int getActiveColor() {
        return Color.WHITE;
    }

    /**
     * Builds a dialog whose rows depend on the item's folder type string. The header shows
     * item.getArtist(). A playlist on the main list gets remove-playlist; a song inside a playlist
     * gets remove-from-playlist. Songs on the main list and songs inside a genre, album, artist,
     * folder or playlist get add-to-playlist (except inside a playlist), rename song, rename
     * artist, share and set-as-ringtone. Every item, including genre, album, artist and folder
     * groups on the main lists, gets delete-permanently as the last row.
     */
    @SuppressLint({"CutPasteId", "InflateParams"})
    final void showContextMenu(PlaybackArgs item) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_context);
        // The dialog is shown before its rows are added; the rows still appear, since they are
        // added to views inside the shown dialog.
        dialog.show();
        ViewGroup viewGroupTop = (ViewGroup) dialog.findViewById(R.id.viewGroupTop);
        ViewGroup viewGroupMiddle = (ViewGroup) dialog.findViewById(R.id.viewGroupMiddle);
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_title, null);
        viewGroupTop.addView(headerView);
        TextView textView = (TextView) headerView.findViewById(R.id.tv);
        textView.setText(item.getArtist());
        if (item.getFolder().equals("AUDIO_TYPE_PLAY_LISTS_MAIN")) {
            View innerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(innerView);
            TextView innerText = (TextView) innerView.findViewById(R.id.tv);
            innerText.setText(context.getResources().getString(R.string.MenuPopupRemovePlaylist));
            innerView.setOnClickListener(view -> {
                dialog.dismiss();
                deletePlaylist(item);
            });
        } else if (item.getFolder().equals("AUDIO_TYPE_PLAY_LISTS_SUB")) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(v);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setText(context.getResources().getString(R.string.MenuPopupRemoveFromPlaylist));
            v.setOnClickListener(view -> {
                dialog.dismiss();
                removeFromPlaylist(item);
            });
        }
        // The playlist-song type appears both here and in the branch above, so such a song gets
        // remove-from-playlist followed by the rename, share and ringtone rows, but not
        // add-to-playlist.
        if (item.getFolder().equals("AUDIO_TYPE_SONGS_MAIN")
                || item.getFolder().equals("AUDIO_TYPE_GENRES_SUB")
                || item.getFolder().equals("AUDIO_TYPE_ALBUMS_SUB")
                || item.getFolder().equals("AUDIO_TYPE_ARTISTS_SUB")
                || item.getFolder().equals("AUDIO_TYPE_FOLDERS_SUB")
                || item.getFolder().equals("AUDIO_TYPE_PLAY_LISTS_SUB")) {
            if (!item.getFolder().equals("AUDIO_TYPE_PLAY_LISTS_SUB")) {
                View innerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
                viewGroupMiddle.addView(innerView);
                TextView innerText = (TextView) innerView.findViewById(R.id.tv);
                innerText.setText(context.getResources().getString(R.string.MenuPopupAddToPlaylist));
                innerView.setOnClickListener(view -> {
                    dialog.dismiss();
                    showAddToPlaylistDialog(item);
                });
            }
            View innerView2 = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(innerView2);
            TextView innerText2 = (TextView) innerView2.findViewById(R.id.tv);
            innerText2.setText(context.getResources().getString(R.string.MenuPopupRenameSong));
            innerView2.setOnClickListener(view -> {
                dialog.dismiss();
                // Passes the artist field and the detail path, the same detail that share and
                // setAsRingtone treat as a file path.
                RenameSongDialog.showRenameSongDialog(context, item.getArtist(), item.getDetail());
            });
            View innerView3 = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(innerView3);
            TextView innerText3 = (TextView) innerView3.findViewById(R.id.tv);
            innerText3.setText(context.getResources().getString(R.string.MenuPopupRenameArtist));
            innerView3.setOnClickListener(view -> {
                dialog.dismiss();
                RenameArtistDialog.showRenameArtistDialog(context, item.getAlbum(), item.getDetail());
            });
            View innerView4 = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(innerView4);
            TextView innerText4 = (TextView) innerView4.findViewById(R.id.tv);
            innerText4.setText(context.getResources().getString(R.string.Share));
            innerView4.setOnClickListener(view -> {
                dialog.dismiss();
                ShareHelper.share(context, item.getDetail());
            });
            View innerView5 = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
            viewGroupMiddle.addView(innerView5);
            TextView innerText5 = (TextView) innerView5.findViewById(R.id.tv);
            innerText5.setText(context.getResources().getString(R.string.MenuPopupSetAsRingtone));
            innerView5.setOnClickListener(view -> {
                dialog.dismiss();
                setAsRingtone(item);
            });
        }
        View innerView6 = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
        viewGroupMiddle.addView(innerView6);
        TextView innerText6 = (TextView) innerView6.findViewById(R.id.tv);
        innerText6.setText(context.getResources().getString(R.string.MenuPopupDeletePermanently));
        // Each row dismisses the dialog before it runs its action, so the menu is gone even if the
        // action fails.
        innerView6.setOnClickListener(view -> {
            dialog.dismiss();
            MediaDeleter.deleteMedia(context, resolver, item);
        });

    }

    /**
     * A null query becomes empty, which the search-focus listener uses to show every song. The
     * pager switches to Songs first, then the shared songsFragment filters, and the query is
     * persisted under prefSearchText.
     */
    void searchSongs(String query) {
        if (query == null) query = "";
        viewPager.setCurrentItem(TAB_SONGS);
        songsFragment.search(query);
        prefsEditor.putString("prefSearchText", query).apply();
    }

    /**
     * From Android M on, writing the default ringtone needs the write-settings grant; without it
     * the system settings page for this package opens and the method returns, so the user has to
     * choose the action again afterwards. Every exception, including from the steps below, is
     * logged and the ringtone stays unchanged.
     */
    private void setAsRingtone(PlaybackArgs item) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                    return;
                }
            }
            String audioPath = item.getDetail();
            // Splits the path at its last slash: "/music/a.mp3" gives folder "/music" and name
            // "a.mp3". A path with no slash makes substring(0, -1) throw, which the catch logs.
            String folder = audioPath.substring(0, audioPath.lastIndexOf("/"));
            String name = audioPath.substring(audioPath.lastIndexOf("/") + 1, audioPath.length());
            File file = new File(folder, name);
            Uri result;
            String path = file.getAbsolutePath();
            String[] projection = {MediaStore.MediaColumns._ID};
            String[] vals = {path};
            // Looks up an existing MediaStore audio row whose DATA column equals the absolute
            // path, passed as a bound argument.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ? ", vals, null);
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToNext();
                long id = cursor.getLong(0);
                // Existing row: its id is appended to the external audio URI to form the ringtone
                // URI.
                result = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.TITLE, file.getName());
                // No matching row: a new MediaStore entry is inserted with the path and the file
                // name as title, and the URI it returns is used.
                result = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, result);
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(TAG, "setAsRingtone", e);
        }
    }

    private void refreshPlaylistMembers(String playlistId, String playlistName) {
        // Stats are recomputed off the UI thread; callers trigger this after every playlist
        // change.
        ThreadUtils.runInBackground(() -> PlaylistStatsUpdater.updatePlaylistStats(resolver, playlistId, playlistName));
    }

    /**
     * Lists the playlists from the app's own provider, sorted by name in locale order, each row
     * adding the item to that playlist; a final input row creates a new playlist from the typed
     * name and adds the item to it.
     */
    private void showAddToPlaylistDialog(PlaybackArgs item) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_context);
        dialog.show();
        ViewGroup viewGroupTop = (ViewGroup) dialog.findViewById(R.id.viewGroupTop);
        ViewGroup viewGroupMiddle = (ViewGroup) dialog.findViewById(R.id.viewGroupMiddle);
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_title, null);
        viewGroupTop.addView(headerView);
        TextView tv = (TextView) headerView.findViewById(R.id.tv);
        tv.setText(R.string.MenuPopupAddToPlaylist);
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor cursor = resolver.query(DatabaseContentProvider.playlistsUri, projection, null, null, MediaStore.Audio.PlaylistsColumns.NAME + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                View innerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_text_with_line, null);
                viewGroupMiddle.addView(innerView);
                TextView innerText = (TextView) innerView.findViewById(R.id.tv);
                // The id and name are copied into locals before the cursor moves on, so each row's
                // click handler keeps its own playlist.
                String currentId = cursor.getString(0);
                String currentName = cursor.getString(1);
                innerText.setText(currentName);
                innerView.setOnClickListener(view -> {
                    dialog.dismiss();
                    addToPlaylistByType(item, currentId, currentName);
                });
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Starts as the default new-playlist label; the create button reads this shared field when
        // clicked, and the watcher is attached to the same text field.
        newPlaylistName = context.getString(R.string.MenuPopupNewPlaylist);
        View innerView = LayoutInflater.from(context).inflate(R.layout.item_dialog_input, null);
        viewGroupMiddle.addView(innerView);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dialog.findViewById(R.id.avtv);
        autoCompleteTextView.addTextChangedListener(new PlaylistNameWatcher(this, autoCompleteTextView));
        ImageView ivCreatePlaylist = (ImageView) dialog.findViewById(R.id.iv);
        ivCreatePlaylist.setOnClickListener(view -> {
            // An empty name leaves the dialog open and does nothing.
            if (newPlaylistName.length() > 0) {
                dialog.dismiss();
                addToPlaylistByType(item, createPlaylist(newPlaylistName), newPlaylistName);
            }
        });
    }

    /**
     * Removes the playlist whose id is carried in item.getTitle() from MediaStore and from the
     * app's own playlist table, so the two stay in step.
     */
    private void deletePlaylist(PlaybackArgs item) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        resolver.delete(uri, MediaStore.Audio.Playlists._ID + " = " + item.getTitle(), null);
        resolver.delete(DatabaseContentProvider.playlistsUri, MediaStore.Audio.Playlists._ID + " = " + item.getTitle(), null);
    }

    /**
     * item.getGenre() carries the playlist id, parsed to a long for the members URI, and
     * item.getTitle() is the member row id; getGenre() is also passed as both id and name to
     * refreshPlaylistMembers.
     */
    private void removeFromPlaylist(PlaybackArgs item) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(item.getGenre()));
        resolver.delete(uri, MediaStore.Audio.Playlists.Members._ID + " = " + item.getTitle(), null);
        refreshPlaylistMembers(item.getGenre(), item.getGenre());
    }

    String newPlaylistName;

    /**
     * Inserts into MediaStore, then scans every playlist for the row with the same name whose id
     * equals the last path segment of the returned URI, for example "42" from a URI ending in
     * /playlists/42. That row is copied with the same id and name into the app's provider. Returns
     * the id, or null when no row matched, in which case nothing is copied.
     */
    private String createPlaylist(String name) {
        String id = null;
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Uri appPlaylistUri = DatabaseContentProvider.playlistsUri;
        ContentValues playlistValues = new ContentValues();
        playlistValues.put(MediaStore.Audio.Playlists.NAME, name);
        // The new id is recovered below by matching the row the insert made, even when several
        // playlists share the name.
        Uri newUri = resolver.insert(playlistUri, playlistValues);
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor cursor = resolver.query(playlistUri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(1)) && newUri.getLastPathSegment().equals(cursor.getString(0))) {
                    id = cursor.getString(0);
                    ContentValues playlistValues2 = new ContentValues();
                    playlistValues2.put(MediaStore.Audio.Playlists._ID, id);
                    playlistValues2.put(MediaStore.Audio.Playlists.NAME, name);
                    resolver.insert(appPlaylistUri, playlistValues2);
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Dispatches on the item's folder type. A single song (main Songs list or a song inside a
     * genre, album, artist or folder) is added right away, with item.getTitle() as its audio id. A
     * group on a main list is expanded on a new thread: getGenre() holds the genre id, album name,
     * artist name or folder that selects the songs, which are added in title order. Playlist types
     * and any other value match no case and add nothing.
     */
    private void addToPlaylistByType(PlaybackArgs item, String playlistId, final String playlistName) {
        switch (item.getFolder()) {
            case "AUDIO_TYPE_SONGS_MAIN":
                addSongToPlaylist(resolver, playlistId, item.getTitle());
                refreshPlaylistMembers(playlistId, playlistName);
                break;
            case "AUDIO_TYPE_GENRES_MAIN":
                // Created on the calling thread, normally the UI thread, so the posted refresh
                // runs there after the worker thread has added every song.
                final Handler genreHandler = new Handler();
                new Thread(() -> {
                    // Genre membership comes from the genre members table, keyed by the genre id
                    // parsed from getGenre().
                    Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(item.getGenre()));
                    String[] projection1 = {MediaStore.Audio.Media._ID};
                    Cursor cursor1 = resolver.query(uri, projection1, null, null, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
                    if (cursor1 != null) {
                        while (cursor1.moveToNext())
                            addSongToPlaylist(resolver, playlistId, cursor1.getString(0));
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    genreHandler.post(() -> refreshPlaylistMembers(playlistId, playlistName));
                }).start();
                break;
            case "AUDIO_TYPE_GENRES_SUB":
                addSongToPlaylist(resolver, playlistId, item.getTitle());
                refreshPlaylistMembers(playlistId, playlistName);
                break;
            case "AUDIO_TYPE_ALBUMS_MAIN":
                final Handler albumHandler = new Handler();
                new Thread(() -> {
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // Only songs of exactly this album are picked.
                    String where1 = MediaStore.Audio.Media.ALBUM + "=?";
                    String[] whereArgs1 = {item.getGenre()};
                    String[] projection1 = {MediaStore.Audio.Media._ID};
                    Cursor cursor1 = resolver.query(uri, projection1, where1, whereArgs1, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
                    if (cursor1 != null) {
                        while (cursor1.moveToNext())
                            addSongToPlaylist(resolver, playlistId, cursor1.getString(0));
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    albumHandler.post(() -> refreshPlaylistMembers(playlistId, playlistName));
                }).start();
                break;
            case "AUDIO_TYPE_ALBUMS_SUB":
                addSongToPlaylist(resolver, playlistId, item.getTitle());
                refreshPlaylistMembers(playlistId, playlistName);
                break;
            case "AUDIO_TYPE_ARTISTS_MAIN":
                final Handler artistHandler = new Handler();
                new Thread(() -> {
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // Matches the artist column exactly against getGenre(), the same way the album
                    // case matches album names.
                    String where1 = MediaStore.Audio.Media.ARTIST + "=?";
                    String[] whereArgs1 = {item.getGenre()};
                    String[] projection1 = {MediaStore.Audio.Media._ID};
                    Cursor cursor1 = resolver.query(uri, projection1, where1, whereArgs1, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
                    if (cursor1 != null) {
                        while (cursor1.moveToNext())
                            addSongToPlaylist(resolver, playlistId, cursor1.getString(0));
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    artistHandler.post(() -> refreshPlaylistMembers(playlistId, playlistName));
                }).start();
                break;
            case "AUDIO_TYPE_ARTISTS_SUB":
                addSongToPlaylist(resolver, playlistId, item.getTitle());
                refreshPlaylistMembers(playlistId, playlistName);
                break;
            case "AUDIO_TYPE_FOLDERS_MAIN":
                final Handler folderHandler = new Handler();
                new Thread(() -> {
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // Only files directly inside a folder of this name are picked, as the folder's
                    // list shows them.
                    String where = QueryHelper.FOLDER_SELECTION;
                    String[] whereArgs = QueryHelper.folderArgs(item.getGenre());
                    String[] projection = {MediaStore.Audio.Media._ID};
                    Cursor cursor = resolver.query(uri, projection, where, whereArgs, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
                    if (cursor != null) {
                        while (cursor.moveToNext())
                            addSongToPlaylist(resolver, playlistId, cursor.getString(0));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    folderHandler.post(() -> refreshPlaylistMembers(playlistId, playlistName));
                }).start();
                break;
            case "AUDIO_TYPE_FOLDERS_SUB":
                addSongToPlaylist(resolver, playlistId, item.getTitle());
                refreshPlaylistMembers(playlistId, playlistName);
                break;
        }
    }

    /**
     * Counts the playlist's current members and gives the new one play order count + 1: three
     * members give 4, an empty playlist gives 1. A null count cursor inserts nothing. An audio id
     * already in the playlist gets a second member row.
     */
    private void addSongToPlaylist(ContentResolver resolver, String playlistId, String id) {
        String[] projection = {"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
        Cursor c = resolver.query(uri, projection, null, null, null);
        if (c != null) {
            c.moveToFirst();
            int base = c.getInt(0);
            c.close();
            ContentValues values = new ContentValues();
            // the new member plays after the ones already there
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + 1);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            resolver.insert(uri, values);
        }
    }

}
