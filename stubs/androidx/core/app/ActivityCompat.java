// Stand-in for androidx.core.app.ActivityCompat: hands the permission calls on to the
// Activity's own methods.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Skips the androidx check that throws on null or empty permission names.
        activity.requestPermissions(permissions, requestCode);
    }
}
