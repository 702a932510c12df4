/*
 * Handles whatever broadcast it is registered for, without checking the action.
 */
package com.mivonia.music.player.io.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mivonia.music.player.ui.widgets.WidgetAlarm
import com.mivonia.music.player.worker.DatabaseUpdateWorker

class ReceiverStart : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Queues a background database rebuild and schedules the widget update alarm.
        DatabaseUpdateWorker.enqueue()
        WidgetAlarm.scheduleUpdate(context)
    }
}
