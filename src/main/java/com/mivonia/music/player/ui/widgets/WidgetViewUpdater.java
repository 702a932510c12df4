package com.mivonia.music.player.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.mivonia.music.player.R;

public class WidgetViewUpdater
{
    /**
     * Sends only button visibility and the two texts. Names are shown as given, without the length
     * cut Widget0401 applies.
     */
    public static void updateWidgetViews(
        Context context,
        AppWidgetManager appWidgetManager,
        ComponentName thisWidget,
        boolean isPlaying,
        String songName,
        String songArtist
    )
    {
        // Covers every placed instance; with none, the loop does nothing.
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
        for(int id : ids)
        {
            // A fresh view set per id; the partial update keeps the rest of the drawn widget, its
            // colours and click actions.
            RemoteViews views = new RemoteViews(
                    context.getApplicationContext().getPackageName(), 
                    R.layout.widget_04_01r
            );
            // Pause while playing, play otherwise, as Widget0401 draws them.
            if(isPlaying)
            {
                views.setViewVisibility(R.id.buttonPlay, View.GONE);
                views.setViewVisibility(R.id.buttonPause, View.VISIBLE);
            }else
            {
                views.setViewVisibility(R.id.buttonPlay, View.VISIBLE);
                views.setViewVisibility(R.id.buttonPause, View.GONE);
            }
            views.setTextViewText(R.id.tv1, songName); 
            views.setTextViewText(R.id.tv2, songArtist);	
            appWidgetManager.partiallyUpdateAppWidget(id, views);
        }		
    }
}
