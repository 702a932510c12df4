/*
 * Reports whether ServicePlayer is running by scanning ActivityManager's running services for its
 * fully qualified class name.
 */
package lib.music.player.common.util.playback;

import android.app.ActivityManager;
import android.content.Context;

import com.mivonia.music.player.io.service.ServicePlayer;

public class PlayerServiceChecker {

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the player counts as not running.
        if (manager == null) return false;
        // Integer.MAX_VALUE asks for every entry, so no cap can leave the player out.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServicePlayer.class.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }
}
