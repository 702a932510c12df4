/*
 * Replaces AppWidgetManager's partial update in tests by reapplying the sent RemoteViews onto the
 * view the shadow holds for that widget id. Only the sent actions change that view; everything
 * else on it stays.
 */
package com.mivonia.music.player;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's partial widget update: it applies the views sent to the widget as it is drawn.
 * Robolectric's own shadow does nothing on a partial update.
 */
@Implements(AppWidgetManager.class)
public class DeviceAppWidgetShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
