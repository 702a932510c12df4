/*
 * Lets the user pick hours and minutes from radio buttons. When the dialog is closed with back, it
 * schedules or cancels a wake-up alarm that starts ServiceSleep. The chosen time and a display
 * string are saved in preferences under fixed keys, and the callback is notified both when the
 * timer is set and when it is cleared. Tapping the reset row dismisses without touching the alarm
 * or preferences.
 */
package app.equalizer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mivonia.music.player.R;
import com.mivonia.music.player.io.service.ServiceSleep;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepTimerDialog {

    /**
     * Invoked after the timer is set or cleared, but not when the dialog is closed through the
     * reset row.
     */
    public interface SleepTimerCallback {
        void onComplete();
    }

    public static void showSleepDialog(Context context, SharedPreferences.Editor editor, SleepTimerCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_sleep);
        dialog.show();

        LinearLayout llReset = (LinearLayout) dialog.findViewById(R.id.llReset);
        llReset.setOnClickListener(v -> dialog.dismiss());

        // Returns true for every key, so the dialog consumes all key events; only back applies the
        // selection and then closes.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                applySleepTimer(context, dialog, editor, callback);
                dialog.dismiss();
            }
            return true;
        });
    }

    /**
     * Takes the first checked hour button and the first checked minute button; if none is checked
     * in a group, that value stays 0. Zero in both clears the timer.
     */
    private static void applySleepTimer(Context context, Dialog dialog, SharedPreferences.Editor editor, SleepTimerCallback callback) {
        int mHour = 0;
        int mMinute = 0;
        final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepH01);
        final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepH02);
        final RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepH03);
        final RadioButton rb4 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepH04);
        final RadioButton rb5 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepH05);
        if (rb1.isChecked()) mHour = 1;
        else if (rb2.isChecked()) mHour = 2;
        else if (rb3.isChecked()) mHour = 3;
        else if (rb4.isChecked()) mHour = 4;
        else if (rb5.isChecked()) mHour = 5;

        final RadioButton rb6 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepM10);
        final RadioButton rb7 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepM20);
        final RadioButton rb8 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepM30);
        final RadioButton rb9 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepM40);
        final RadioButton rb10 = (RadioButton) dialog.findViewById(R.id.PreferenceSleepM50);
        if (rb6.isChecked()) mMinute = 10;
        else if (rb7.isChecked()) mMinute = 20;
        else if (rb8.isChecked()) mMinute = 30;
        else if (rb9.isChecked()) mMinute = 40;
        else if (rb10.isChecked()) mMinute = 50;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Set and cancel use the same request code and intent, so cancel matches an alarm set
        // earlier by this method.
        PendingIntent pendingIntent = PendingIntent.getService(context, 3000, new Intent(context, ServiceSleep.class), 0);

        if ((mHour > 0 || mMinute > 0)) {
            // For example, 2 h 30 min adds 7,200,000 + 1,800,000 = 9,000,000 ms to now. The
            // largest choice, 5 h 50 min, is 21,000,000 ms and still fits in int arithmetic.
            long time = System.currentTimeMillis() + (mHour * 60 * 60 * 1000) + (mMinute * 60 * 1000);
            // Formats the target wall-clock time in 24-hour form for both the toast and the saved
            // string.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String sHours = sdf.format(new Date(time));

            if (alarmManager != null) {
                // RTC_WAKEUP fires at that wall-clock time even while the device sleeps; the alarm
                // is skipped if the service lookup returned null.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            Toast.makeText(context, context.getString(R.string.PreferenceSleepAt) + " " + sHours, Toast.LENGTH_LONG).show();
            // Saves the flag, the target time in millis and the display text; the cleared branch
            // resets the millis to 0.
            editor.putBoolean("TimerHasBeenSet", true);
            editor.putLong("PreferenceSleepAtMs", time);
            editor.putString("PreferenceSleepAt", context.getString(R.string.PreferenceSleepAt) + " " + sHours);
            editor.apply();
            callback.onComplete();

        } else {
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            // The cleared branch cancels the pending alarm, resets all three keys and still
            // notifies the callback.
            editor.putBoolean("TimerHasBeenSet", false)
                    .commit();
            editor.putLong("PreferenceSleepAtMs", 0);
            editor.putString("PreferenceSleepAt", context.getString(R.string.PreferenceSleepNotSet));
            editor.apply();
            callback.onComplete();
        }
    }
}
