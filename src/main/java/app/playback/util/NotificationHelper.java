/*
 * Registers the app's default notification channel, with sound and vibration turned off, on
 * Android 8.0 and later; on older versions the call does nothing. The channel's name and
 * description come from string resources, so they follow the device language.
 */
package app.playback.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.mivonia.music.player.R;

public class NotificationHelper {

    public static void createNotificationChannel(Context context) {

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = context.getString(R.string.NotificationChannelDefaultName);
            String description = context.getString(R.string.NotificationChannelDefaultDescription);
            // Notifications must name this same ID to be posted into this channel.
            String notificationChannelId = "ITEM_DEFAULT_NOTIFICATION_CHANNEL_ID";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);
            channel.setDescription(description);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);

            // Get instance of NotificationManager
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            // If no manager is returned, no channel is created and no error is raised.
            if (notificationManager != null) {
                // Create the notification channel
                notificationManager.createNotificationChannel(channel);
            }

        }

    }

}
