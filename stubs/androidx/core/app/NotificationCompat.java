// Stand-in for androidx.core.app.NotificationCompat: its Builder (with the short method names
// the app calls) hands everything on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Small icon. */
        public Builder b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Priority, e.g. 2 = PRIORITY_MAX. */
        public Builder a(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Auto-cancel on tap. */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Show the time stamp. */
        public Builder b(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        /** Ongoing (not swiped away). */
        public Builder c(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Content view. */
        public Builder a(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
