/*
 * Schedules a single alarm for the current wall-clock time that broadcasts to Widget0401, whose
 * onReceive then redraws every placed widget.
 */
package com.mivonia.music.player.ui.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class WidgetAlarm {
  public static void scheduleUpdate(Context context) {
    PendingIntent pending = PendingIntent.getBroadcast(
        context, 99999, new Intent(context, Widget0401.class), 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      // RTC does not wake the device, so if it is asleep the broadcast waits until it next wakes.
      alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pending);
    }
  }
}
