/*
 * Gives the screen's width and height in dp, at index 0 and 1, by dividing pixels by density and
 * truncating: 1080 px at density 2.625 gives 411.
 */
package app.playback.core.shared.util.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class WidgetMetrics {

    /**
     * The screen's width and height in dp.
     */
    public static int[] getSizes(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{(int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density)};
    }
}
