/*
 * Draws the music player's home-screen widget and keeps it in step with playback state stored in
 * the default shared preferences. Each broadcast reaching onReceive, including the one WidgetAlarm
 * schedules, redraws every placed instance through refreshWidgets. refreshWidgets reads the song
 * name, artist, playing flag and colours, shortens the text to fit the widget's width, and pushes
 * a RemoteViews with a play/pause toggle. Taps open MainActivity or send previous, play, pause and
 * next requests to the player service.
 */
package com.mivonia.music.player.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import app.playback.model.PlaybackArgs;
import app.playback.util.ErrorReporter;
import app.playback.util.PlayerServiceLauncher;
import app.playback.core.shared.util.widget.WidgetBackground;
import app.playback.core.shared.util.widget.WidgetMetrics;

import com.mivonia.music.player.R;
import com.mivonia.music.player.ui.activity.visible.MainActivity;

public class Widget0401 extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first routes standard widget actions to callbacks such as onUpdate; the
        // refresh below then runs whatever the action was.
        super.onReceive(context, intent);
        ComponentName thisWidget = new ComponentName(context, Widget0401.class);
        AppWidgetManager appWidgetMan = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetMan.getAppWidgetIds(thisWidget);
        // When no instance is placed there is nothing to draw, so the refresh is skipped.
        if(ids != null && ids.length > 0) 
            refreshWidgets(context, appWidgetMan, ids);
    }

    @Override
    public void onUpdate(	Context context, 
                            AppWidgetManager appWidgetManager, 
                            int[] appWidgetIds) {	

        // Only the base behaviour runs here; drawing happens in onReceive, which also receives the
        // update broadcast that leads here.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
	
    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
    {	
        try{
			
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int[] widgetSizes	 	= WidgetMetrics.getSizes(context);
            // Both limits come from the first WidgetMetrics size; with 300, the name keeps 9
            // characters (300/32) and the artist 10 (300/30). A 12-character name becomes its
            // first 9 plus "..". Below 30 both limits are 0, so any non-empty text shrinks to
            // "..".
            int songNameMaxLength	= (widgetSizes[0] / 32); 
            int songArtistMaxLength = (widgetSizes[0] / 30);
            // Missing values default to empty, and empty text is never cut because its length 0
            // cannot exceed a non-negative limit.
            String songName = prefs.getString("audioName", "");
            String songArtist = prefs.getString("audioArtist", "");
            if(songName.length() > songNameMaxLength)
            {
                songName = songName.substring(0, songNameMaxLength) + "..";
            }
            if(songArtist.length() > songArtistMaxLength)
            {
                songArtist = songArtist.substring(0, songArtistMaxLength) + "..";
            }
            boolean isPlaying = prefs.getBoolean("PLAYER_IS_RUNNING", false);
            // One RemoteViews is reused for all ids, but every pass sets the same values, so every
            // instance shows the same content.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_04_01r);

            final int N = appWidgetIds.length;
            for (int i=0; i<N; i++) {			
                views.setImageViewBitmap(R.id.backgroundImage, WidgetBackground.createBackground(context));
                // The one "WidgetText" colour, white by default, tints both text lines and the
                // four icons.
                views.setTextColor(R.id.tv1, prefs.getInt("WidgetText", Color.WHITE));
                views.setTextColor(R.id.tv2, prefs.getInt("WidgetText", Color.WHITE));
                views.setInt(R.id.iv1, "setColorFilter", prefs.getInt("WidgetText", Color.WHITE));
                views.setInt(R.id.iv2, "setColorFilter", prefs.getInt("WidgetText", Color.WHITE));
                views.setInt(R.id.iv3, "setColorFilter", prefs.getInt("WidgetText", Color.WHITE));
                views.setInt(R.id.iv4, "setColorFilter", prefs.getInt("WidgetText", Color.WHITE));
                views.setInt(R.id.line1, "setBackgroundColor", prefs.getInt("WidgetSeparator", 0x10000000));
                views.setInt(R.id.line2, "setBackgroundColor", prefs.getInt("WidgetSeparator", 0x10000000));
                views.setInt(R.id.line3, "setBackgroundColor", prefs.getInt("WidgetSeparator", 0x10000000));
                views.setTextViewText(R.id.tv1, songName);
                views.setTextViewText(R.id.tv2, songArtist);
                // Exactly one of the two buttons is shown, matching the stored playing flag.
                if(isPlaying)
                {
                    views.setViewVisibility(R.id.buttonPlay, View.GONE);
                    views.setViewVisibility(R.id.buttonPause, View.VISIBLE);
                }else
                {
                    views.setViewVisibility(R.id.buttonPlay, View.VISIBLE);
                    views.setViewVisibility(R.id.buttonPause, View.GONE);
                }
                Intent clickIntent = new Intent();
                clickIntent.setClass(context, MainActivity.class);
                clickIntent.setAction("StartApp");
                // Using the widget id as request code gives each instance its own PendingIntent;
                // FLAG_UPDATE_CURRENT refreshes an existing match instead of keeping stale extras.
                PendingIntent pendingStart = PendingIntent.getActivity(context, appWidgetIds[i], clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.llText, pendingStart);

                // Fixed, distinct codes keep the four service PendingIntents apart, since
                // PendingIntent matching ignores extras; all instances share these four.
                int requestID_previous 	= 5001;
                int requestID_play 		= 5002;
                int requestID_pause 	= 5003;
                int requestID_next 		= 5004;

                PendingIntent pendingPrevious = PendingIntent.getService(
                    context, requestID_previous, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PREVIOUS)), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.buttonPrevious, pendingPrevious);

                PendingIntent pendingPlay = PendingIntent.getService(
                    context, requestID_play, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PLAY)), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.buttonPlay, pendingPlay);

                PendingIntent pendingPause = PendingIntent.getService(
                    context, requestID_pause, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.PAUSE)), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.buttonPause, pendingPause);

                PendingIntent pendingNext = PendingIntent.getService(
                    context, requestID_next, PlayerServiceLauncher.INSTANCE.createIntent(new PlaybackArgs(PlaybackArgs.Action.NEXT)), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.buttonNext, pendingNext);

                // A full update replaces whatever the instance showed before.
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }catch (Exception e)
        {
            // Any failure is logged rather than thrown, and ids after the failing one are left as
            // they were.
            ErrorReporter.INSTANCE.logException(Widget0401.class.getName(), "RefreshWidget", e);
        }
    }


}
