/*
 * Runs music playback as a started, unbound service: each start intent carries a PlaybackArgs
 * action that handleIntent turns into play, resume, pause, stop, seek, skip or equalizer work.
 * Track fields are seeded from shared preferences in onCreate and written back with every
 * song-info broadcast. Skips and completions re-query a MediaStore cursor, pick a row by the
 * shuffle and repeat preferences, and startPlayback builds a fresh MediaPlayer. Each state change
 * refreshes the foreground notification, the legacy remote-control client and widgets, while a
 * thread broadcasts seek-bar progress once per second during play.
 */
package com.mivonia.music.player.io.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.playback.command.SkipDirection;
import app.playback.model.PlaybackArgs;
import app.playback.util.ErrorReporter;
import app.playback.util.PlayerServiceLauncher;
import app.playback.util.RandomIndexPicker;
import app.playback.core.common.util.media.MediaButtonBridge;
import app.playback.core.common.util.media.MediaButtonClient;
import app.playback.core.common.util.media.RemoteControlBridge;
import app.util.query.QueryHelper;

import com.mivonia.music.player.R;
import com.mivonia.music.player.app.App;
import com.mivonia.music.player.io.receivers.BecomingNoisyReceiver;
import com.mivonia.music.player.io.receivers.ReceiverButtons;
import com.mivonia.music.player.ui.activity.visible.MainActivity;
import com.mivonia.music.player.ui.widgets.Widget0401;
import com.mivonia.music.player.ui.widgets.WidgetViewUpdater;

import java.util.ArrayList;

/**
 * Registers itself as each player's completion listener, so the end of a track drives auto-advance
 * through onCompletion.
 */
public class ServicePlayer extends Service implements MediaPlayer.OnCompletionListener {

    private TelephonyManager tm;
    private PhoneStateListener phoneStateListener;
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is kept for the service's life, and each writer calls apply, which commits
     * everything put since the last apply.
     */
    private SharedPreferences.Editor prefsEditor;
    private MediaPlayer mediaPlayer;

    private Intent controlIntent;
    private Intent seekBarIntent;

    private ArrayList<String> playlist;
    private String lastQuery;
    /**
     * Source key of the current list; changeTrack compares it to choose the search-text query or
     * the stored-filter query, and it is persisted as PREF_FRAGMENT.
     */
    private String fragment;
    private String artist;
    private String audioId;
    private String audioName;
    private String audioPath;
    private String audioTab;
    private String audioUniversal;
    /**
     * Row index of the current track in its source cursor; moveToTrack moves it and it is
     * persisted as PREF_ADAPTER_POSITION.
     */
    private int adapterPosition;

    private AudioManager audioManager;
    /**
     * Created lazily in updateMediaSession on API 21 and below; stays null on newer versions.
     */
    private MediaButtonClient remoteControlClient;
    private ComponentName buttonComponent;
    private ComponentName widgetComponent;
    private AppWidgetManager appWidgetManager;

    private final String TAG = "ServicePlayer";
    private final int NOTIFICATION_ID = 1;

    private Equalizer equalizer;
    private short bandCount;
    private short bandIndex;
    private short minBandLevel;
    private short maxBandLevel;

    /**
     * Package-visible so CallStateListener can read it; it is also the loop condition of the
     * seek-bar thread, which ends within about a second after this turns false.
     */
    boolean isPlaying = false;
    /**
     * True only between pausePlayer and the next resume, start or release; a bare PLAY resumes
     * only when it is set.
     */
    private boolean isPaused = false;
    /**
     * Keeps startSeekBarUpdates from starting another progress thread while one is still looping.
     */
    private boolean seekBarThreadRunning = false;

    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BecomingNoisyReceiver noisyReceiver = new BecomingNoisyReceiver();
    /**
     * Only a permanent focus loss pauses; transient losses and ducking requests are only logged.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("AudioFocus", "AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("AudioFocus", "AUDIOFOCUS_LOSS");
                pausePlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    };

    /**
     * Returns 0 with no player or when the call throws; the exception is logged rather than passed
     * up, so the seek-bar broadcast and savePosition keep working.
     */
    private int getCurrentPosition() {
        int currentPosition = 0;
        try {
            if (mediaPlayer != null) currentPosition = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(this.TAG,"seekbarGetCurrent", e);
        }
        return currentPosition;
    }

    /**
     * Same fallback to 0 as getCurrentPosition, so receivers see a maximum of 0 when nothing is
     * loaded.
     */
    private int getDuration() {
        int duration = 0;
        try {
            if (mediaPlayer != null) duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(this.TAG,"seekbarGetMaximum", e);
        }
        return duration;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initPrefs sets context, prefs and the editor that resetPlayingFlag,
        // loadPrefs and initWidget then use.
        initPrefs();
        initIntents();
        resetPlayingFlag();
        // Restores the last track fields, so a bare PLAY after a restart can start that track
        // again.
        loadPrefs();
        initWidget();
        initAudioManager();
        // Call-state listening starts here and is detached in onDestroy.
        registerPhoneListener();
        // Only API 21 and below need the media-button component; on newer versions buttonComponent
        // stays null.
        initButtonComponent();
    }

    private void resetPlayingFlag() {
        /*  reset the stored play/pause flag */
        prefsEditor.putBoolean("PLAYER_IS_RUNNING", false).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown matches stopPlayer and then detaches the call-state listener.
        stopNotification();
        releasePlayer();
        abandonAudioFocus();
        unregisterPhoneListener();
    }

    @SuppressLint("CommitPrefEdits")
    private void initPrefs() {
        this.context = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Edits made through this editor show up in prefs once apply is called.
        this.prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        this.playlist = new ArrayList<>();
        this.lastQuery = "";
    }

    private void initIntents() {
        // Both are broadcast to registered receivers: controlIntent after track info is written to
        // preferences, seekBarIntent with position and duration extras.
        controlIntent = new Intent("com.mivonia.music.com.msd.photoviewer.player.broadcast.com.msd.photoviewer.player.to.activity.control");
        seekBarIntent = new Intent("com.mivonia.music.com.msd.photoviewer.player.broadcast.com.msd.photoviewer.player.to.activity.seekbar");
    }

    private void initButtonComponent() {
        // LOLLIPOP is API 21, so this check covers 21 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            buttonComponent = new ComponentName(this, ReceiverButtons.class);
        }
    }

    private void initWidget() {
        appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        widgetComponent = new ComponentName(getApplicationContext(), Widget0401.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start is handled and then track info is persisted and broadcast, even when the
        // intent is null or carries no arguments.
        handleIntent(intent);
        broadcastSongInfo();
        return START_NOT_STICKY;    //  the system does not recreate the service after killing it
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopNotification() {
        // Passing true also removes the notification posted by showNotification.
        stopForeground(true);
    }

    private void showNotification() {
        RemoteViews mRemoteViewsSmall = new RemoteViews(context.getPackageName(), R.layout.notification_custom_small);
        RemoteViews mRemoteViewsBig = new RemoteViews(context.getPackageName(), R.layout.notification_custom_big);

        // While playing, the layouts show back and pause; otherwise stop and play, so one slot
        // toggles between back and stop and the other between pause and play.
        if (isPlaying) {
            mRemoteViewsSmall.setViewVisibility(R.id.llBack, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.llStop, View.GONE);
            mRemoteViewsBig.setViewVisibility(R.id.llBack, View.VISIBLE);
            mRemoteViewsBig.setViewVisibility(R.id.llStop, View.GONE);

            mRemoteViewsSmall.setViewVisibility(R.id.llPlay, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.llPause, View.VISIBLE);
            mRemoteViewsBig.setViewVisibility(R.id.llPlay, View.GONE);
            mRemoteViewsBig.setViewVisibility(R.id.llPause, View.VISIBLE);

        } else {
            mRemoteViewsSmall.setViewVisibility(R.id.llBack, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.llStop, View.VISIBLE);
            mRemoteViewsBig.setViewVisibility(R.id.llBack, View.GONE);
            mRemoteViewsBig.setViewVisibility(R.id.llStop, View.VISIBLE);

            mRemoteViewsSmall.setViewVisibility(R.id.llPlay, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.llPause, View.GONE);
            mRemoteViewsBig.setViewVisibility(R.id.llPlay, View.VISIBLE);
            mRemoteViewsBig.setViewVisibility(R.id.llPause, View.GONE);
        }

        //  launch app
        Intent i = new Intent();
        i.setClass(context, MainActivity.class);
        i.setAction("StartApp");
        // Request codes 5000 to 5005 keep the PendingIntents apart, since intents differing only
        // in extras would otherwise match one another; FLAG_UPDATE_CURRENT refreshes extras on
        // reuse.
        PendingIntent pIntentStartApp = PendingIntent.getActivity(context, 5000, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.ll, pIntentStartApp);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.ll, pIntentStartApp);

        //  go back
        PendingIntent pIntentPrevious = PendingIntent.getService(context, 5001, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PREVIOUS)), PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.llBack, pIntentPrevious);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.llBack, pIntentPrevious);

        //  play
        PendingIntent pIntentPlay = PendingIntent.getService(context, 5002, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PLAY)), PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.llPlay, pIntentPlay);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.llPlay, pIntentPlay);

        //  pause
        PendingIntent pIntentPause = PendingIntent.getService(context, 5003, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PAUSE)), PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.llPause, pIntentPause);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.llPause, pIntentPause);

        //  skip
        PendingIntent pIntentNext = PendingIntent.getService(context, 5004, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.NEXT)), PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.llNext, pIntentNext);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.llNext, pIntentNext);

        //  stop
        PendingIntent pIntentStop = PendingIntent.getService(context, 5005, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.STOP)), PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViewsSmall.setOnClickPendingIntent(R.id.llStop, pIntentStop);
        mRemoteViewsBig.setOnClickPendingIntent(R.id.llStop, pIntentStop);

        //  show actual notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ITEM_DEFAULT_NOTIFICATION_CHANNEL_ID");
        builder.setSmallIcon(R.drawable.ic_player_06_note);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(false);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        builder.setContent(mRemoteViewsSmall);

        // RemoteViews record actions, so text set after setContent still reaches the notification
        // built below.
        mRemoteViewsSmall.setTextViewText(R.id.tv1, audioName);
        mRemoteViewsSmall.setTextViewText(R.id.tv2, artist);
        mRemoteViewsBig.setTextViewText(R.id.tv1, audioName);
        mRemoteViewsBig.setTextViewText(R.id.tv2, artist);

        // Posts the notification and keeps the service in the foreground; later calls with the
        // same NOTIFICATION_ID replace it in place.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void updateMediaSession() {
        //  legacy remote control client, only used up to API 21
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            MediaButtonBridge.registerMediaButtonReceiver(audioManager, buttonComponent);
            // The client is built and registered once; later calls only update its playback state,
            // transport flags and metadata.
            if (remoteControlClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(buttonComponent);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
                remoteControlClient = new MediaButtonClient(mediaPendingIntent);
                RemoteControlBridge.registerRemoteControlClient(audioManager, remoteControlClient);
            }
            if (isPlaying) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
            MediaButtonClient.Editor editor = remoteControlClient.editMetadata(true);
            // Title and artist share one title field, for example "Song (Band)".
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, audioName + " (" + artist + ")");
            editor.apply();
        }
    }

    private void handleIntent(Intent intent) {
        // A null intent or one without SERVICE_PLAYER_ARGS does nothing; exceptions inside are
        // logged, so a bad extra does not crash the service.
        if (intent != null) {
            try {
                PlaybackArgs arguments = (PlaybackArgs) intent.getSerializableExtra("SERVICE_PLAYER_ARGS");
                if (arguments != null) {
                    switch (arguments.getAction()) {
                        case NEXT:
                            // Rewinds the current player before changeTrack releases it, without
                            // saving a position, so the old track's saved position stays.
                            restartTrack();
                            changeTrack(SkipDirection.NEXT);
                            break;
                        case PREVIOUS:
                            restartTrack();
                            changeTrack(SkipDirection.PREVIOUS);
                            break;
                        case PLAY:
                            // A PLAY with no title and no AlbumArt.jpg detail is a bare play:
                            // resume if paused, else restart the stored track when its name, path
                            // and tab are non-empty.
                            if (arguments.getTitle() == null && (arguments.getDetail() == null || !arguments.getDetail().contains("AlbumArt.jpg"))) {
                                if (isPaused) {
                                    resumePlayer();
                                } else if (audioName.length() > 0 && audioPath.length() > 0 && audioTab.length() > 0 && audioPath.length() > 0) {
                                    startPlayback();
                                }
                            } else {
                                // Otherwise the fields are copied from the arguments as mapped
                                // here; with no title, the list advances to its next row instead
                                // of playing the copied path.
                                this.fragment = arguments.getQueueId();
                                this.adapterPosition = arguments.getIndex();
                                this.artist = arguments.getAlbum();
                                this.audioId = arguments.getTitle();
                                this.audioName = arguments.getArtist();
                                this.audioPath = arguments.getDetail();
                                this.audioTab = arguments.getFolder();
                                this.audioUniversal = arguments.getGenre();
                                if (arguments.getTitle() == null) changeTrack(SkipDirection.NEXT);
                                else startPlayback();
                            }
                            break;
                        case SEEK_BAR:
                            // The position is in milliseconds, the unit MediaPlayer.seekTo takes.
                            seekTo(arguments.getPosition());
                            break;
                        case STOP:
                            stopPlayer();
                            break;
                        case PAUSE:
                            pausePlayer();
                            break;
                        case EQUALIZER:
                            // Rebuilds the equalizer from saved band levels when the equalizer
                            // setting is on.
                            initEqualizer();
                            break;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException("ServicePlayer", "handleIntent", e);
            }
        }
    }

    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void querySearchText(SkipDirection direction) {
        String text = prefs.getString("prefSearchText", "");
        // The cursor is closed here after moveToTrack has read its row.
        Cursor cursor = QueryHelper.queryBySearchText(context, fragment, text);
        moveToTrack(cursor, direction);
        if (cursor != null) cursor.close();
    }

    private void queryByStoredFilter(SkipDirection direction) {
        // Key, source and token come from the app-wide manager and are passed to the filter query
        // as they stand.
        String key = App.Companion.getApp().getManager().getLastPlayed();
        String selection = App.Companion.getApp().getManager().getSource();
        String group = App.Companion.getApp().getManager().getToken();
        Cursor cursor = QueryHelper.queryByFilter(context, key, selection, group);
        moveToTrack(cursor, direction);
        if (cursor != null) cursor.close();
    }

    private void seekTo(int position) {
        try {
            if (mediaPlayer != null) {
                // Seeking happens only while playing; a paused player keeps its position.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(position);
                    broadcastSeekBar(true);
                }
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(this.TAG, "setSeekBar", e);
        }
    }

    private void changeTrack(SkipDirection direction) {
        releasePlayer();
        // "thacrexetheB" routes to the search-text query; any other non-null key, including the
        // empty default, uses the stored filter.
        switch (fragment) {
            case "thacrexetheB":
                querySearchText(direction);
                break;
            default:
                queryByStoredFilter(direction);
                break;
        }
    }

    private void moveToTrack(Cursor cursor, SkipDirection direction) {
        // Shuffle wins over repeat; the picker gets the current index and the row count.
        if (prefs.getBoolean("PreferenceSongsShuffle", false)) {
            this.adapterPosition = RandomIndexPicker.INSTANCE.nextDifferentIndex(this.adapterPosition, cursor.getCount());
        } else if (prefs.getBoolean("PreferenceSongsRepeat", false)) {
            switch (direction) {
                case NEXT:
                    // Repeat wraps at the end: with 5 rows, index 4 goes to 0, while going back
                    // from 0 stays at 0.
                    if ((this.adapterPosition + 1) == cursor.getCount()) {
                        this.adapterPosition = 0;
                    } else {
                        this.adapterPosition++;
                    }
                    break;
                case PREVIOUS:
                    if ((this.adapterPosition - 1) < 0) {
                        this.adapterPosition = 0;
                    } else {
                        this.adapterPosition--;
                    }
                    break;
            }
        } else {
            switch (direction) {
                case NEXT:
                    // Without repeat, NEXT on the last row returns before playing, so the player
                    // released by changeTrack stays released and playback stops.
                    if ((this.adapterPosition + 1) == cursor.getCount()) {
                        return;
                    } else {
                        this.adapterPosition++;
                    }
                    break;
                case PREVIOUS:
                    if ((this.adapterPosition - 1) < 0) {
                        this.adapterPosition = 0;
                    } else {
                        this.adapterPosition--;
                    }
                    break;
            }
        }

        // moveToPosition fails for an index outside the cursor, for example after the list shrank,
        // and then nothing plays.
        if (cursor.moveToPosition(this.adapterPosition)) {

            // Columns are read by name, so the query must include artist, title, data and id.
            this.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            this.audioName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            this.audioPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            this.audioId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            startPlayback();
        }
    }

    private void startSeekBarUpdates() {
        if (!seekBarThreadRunning) {
            new Thread(() -> {
                try {
                    seekBarThreadRunning = true;
                    // The loop checks isPlaying each second, so a pause or release ends it and
                    // clears the flag.
                    while (isPlaying) {
                        broadcastSeekBar(true);
                        Thread.sleep(1000);
                    }
                    seekBarThreadRunning = false;
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.logException("ServicePlayer", "SendBroadcastToActivitySeekbarLoop", e);
                }
            }).start();
        }
    }

    /**
     * Synchronized because the progress thread and the main thread both call it and share the
     * extras of seekBarIntent.
     */
    private synchronized void broadcastSeekBar(boolean savePosition) {
        seekBarIntent.putExtra("seekBarCurrent", getCurrentPosition());
        seekBarIntent.putExtra("seekBarMaximum", getDuration());
        context.sendBroadcast(seekBarIntent);
        // Callers pass false when rewinding, as in releasePlayer and restartTrack, so a reset to 0
        // is not saved as the listening position.
        if (savePosition) {
            savePosition();
        }
    }

    private void broadcastSongInfo() {
        try {
            // These keys are the ones loadPrefs reads back in onCreate, apart from
            // PLAYER_IS_RUNNING, which resetPlayingFlag clears there.
            prefsEditor.putBoolean("PLAYER_IS_RUNNING", isPlaying);
            prefsEditor.putString("PREF_FRAGMENT", fragment);
            prefsEditor.putInt("PREF_ADAPTER_POSITION", adapterPosition);
            prefsEditor.putString("audioArtist", artist);
            prefsEditor.putString("audioId", audioId);
            prefsEditor.putString("audioPath", audioPath);
            prefsEditor.putString("audioName", audioName);
            prefsEditor.putString("audioTab", audioTab);
            prefsEditor.putString("audioUniversal", audioUniversal);
            prefsEditor.apply();
            // Sent after apply, which updates the in-memory preferences at once, so receivers
            // reading them see the new values.
            context.sendBroadcast(this.controlIntent);
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException(this.TAG, "SendBroadcastToActivitySongInfo", e);
        }
    }

    private void updateWidgets() {
        WidgetViewUpdater.updateWidgetViews(context, appWidgetManager, widgetComponent, isPlaying, audioName, artist);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With repeat-one on, the same audioPath plays again from 0. Otherwise the next track is
        // chosen by the shuffle and repeat rules in moveToTrack.
        releasePlayer();
        // Without this reset, restorePosition would seek a repeated path back to its last saved
        // position near the end.
        prefsEditor.putInt("cAcrUQEbredR", 0).apply();
        if (prefs.getBoolean("PreferenceSongsRepeatOne", false)) {
            startPlayback();
        } else {
            changeTrack(SkipDirection.NEXT);
        }
    }

    private void unregisterPhoneListener() {
        if (phoneStateListener != null) {
            // LISTEN_NONE detaches the listener; tm is set whenever phoneStateListener is, so it
            // is non-null here.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void loadPrefs() {
        // On first run these defaults are empty strings and 0, so a bare PLAY starts nothing until
        // a track has been chosen.
        this.fragment = prefs.getString("PREF_FRAGMENT", "");
        this.adapterPosition = prefs.getInt("PREF_ADAPTER_POSITION", 0);
        this.artist = prefs.getString("audioArtist", "");
        this.audioId = prefs.getString("audioId", "");
        this.audioName = prefs.getString("audioName", "");
        this.audioPath = prefs.getString("audioPath", "");
        this.audioTab = prefs.getString("audioTab", "");
        this.audioUniversal = prefs.getString("audioUniversal", "");
    }

    private void registerPhoneListener() {
        this.tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.phoneStateListener = new CallStateListener(this);
        this.tm.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initEqualizer() {
        try {
            // Priority 0 and the player's audio session bind the equalizer to this player; a
            // previous instance is released first.
            if (mediaPlayer != null && App.Companion.getApp().getManager().isEqualizerEnabled()) {
                if (equalizer != null) equalizer.release();
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(true);
                bandCount = equalizer.getNumberOfBands();
                minBandLevel = equalizer.getBandLevelRange()[0];
                maxBandLevel = equalizer.getBandLevelRange()[1];
                for (bandIndex = 0; bandIndex < bandCount; bandIndex++) {
                    // Stored values are offsets above minBandLevel and default to the range
                    // midpoint: with a range of -1500 to 1500, the default 1500 gives level 0.
                    int value = (maxBandLevel - minBandLevel) / 2;
                    short level = (short) (prefs.getInt("3UcltR4spu" + bandIndex, value) + minBandLevel);
                    equalizer.setBandLevel(bandIndex, level);
                }
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("ServicePlayer", "initEqualizer", e);
        }
    }

    private void restorePosition() {
        String lastPath = prefs.getString("DrephAmAtahe", "");
        int lastPosition = prefs.getInt("cAcrUQEbredR", 0);
        // The saved position applies only when the saved path equals the current one, so a
        // different track starts at 0.
        if (audioPath.equals(lastPath)) mediaPlayer.seekTo(lastPosition);
    }

    /**
     * Package-visible for CallStateListener; focus loss and PAUSE intents also land here.
     */
    final void pausePlayer() {
        try {
            if (mediaPlayer != null) mediaPlayer.pause();
            isPlaying = false;
            isPaused = true;
            try {
                // unregisterReceiver throws when the receiver is not registered, as on a second
                // pause, and that is ignored.
                unregisterReceiver(noisyReceiver);
            } catch (Exception ignored) {
            }
            broadcastSongInfo();
            // The notification is reposted with the play button, keeping the service in the
            // foreground while paused.
            showNotification();
            updateMediaSession();
            updateWidgets();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("ServicePlayer", "playerPause", e);
        }
    }

    private void startPlayback() {
        try {
            // Any previous player is released first, so at most one MediaPlayer is held.
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(audioPath);
            // prepare blocks until the file is ready; a bad path throws here, the rest is skipped
            // and the exception is logged.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(this);
            // Runs after start, so a track resumed after a restart begins at its saved position.
            restorePosition();
            isPlaying = true;
            isPaused = false;
            // Must follow player creation, because the equalizer binds to the new audio session.
            initEqualizer();
            requestAudioFocus();
            broadcastSongInfo();
            startSeekBarUpdates();
            showNotification();
            updateMediaSession();
            updateWidgets();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("ServicePlayer", "playerPlay", e);
        }
    }

    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                seekTo(0);
                broadcastSeekBar(false);
                updateWidgets();
                // stop, reset and release free the player's resources, and clearing the field
                // tells other methods there is no player.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = false;
                isPaused = false;
            }
            // The equalizer is released even when no player existed.
            if (equalizer != null) equalizer.release();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("ServicePlayer", "playerRelease", e);
        }
    }

    private void resumePlayer() {
        try {
            // Expects a paused player; if mediaPlayer is null the call throws and the catch marks
            // the service stopped and broadcasts that.
            mediaPlayer.start();
            isPlaying = true;
            isPaused = false;
            requestAudioFocus();
            startSeekBarUpdates();
            showNotification();
            updateMediaSession();
            updateWidgets();
        } catch (Exception e) {
            isPlaying = false;
            isPaused = false;
            broadcastSongInfo();
            ErrorReporter.INSTANCE.logException("ServicePlayer", "playerResume", e);
        }
    }

    private void stopPlayer() {
        try {
            // Removes the notification first, then releases the player, then drops audio focus and
            // the noisy receiver.
            stopNotification();
            releasePlayer();
            abandonAudioFocus();
        } catch (Exception e) {
            ErrorReporter.INSTANCE.logException("ServicePlayer", "playerStop", e);
        }
    }

    private void requestAudioFocus() {
        // Focus is abandoned before it is requested, so repeated starts keep one request. The
        // noisy receiver is registered here and unregistered in pausePlayer and abandonAudioFocus.
        audioManager.abandonAudioFocus(focusListener);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        registerReceiver(noisyReceiver, noisyFilter);
    }

    /** Undoes requestAudioFocus; the noisy receiver may already be unregistered by a pause. */
    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(focusListener);
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception ignored) {
        }
    }

    private void restartTrack() {
        if (mediaPlayer != null) {
            // Only rewinds and broadcasts; the position is not saved, so the stored position of
            // the old track is kept.
            mediaPlayer.seekTo(0);
            broadcastSeekBar(false);
        }
    }

    private void savePosition() {
        // Path, position and duration are saved together, so restorePosition can tell whether a
        // saved position belongs to the track being started.
        prefsEditor.putString("DrephAmAtahe", audioPath);
        prefsEditor.putInt("cAcrUQEbredR", getCurrentPosition());
        prefsEditor.putInt("yafrUpepUwru", getDuration());
        prefsEditor.apply();
    }
}
