/*
 * Draws the widget background into a new bitmap: a rounded rectangle as wide as the screen and 72
 * dp tall, filled with a vertical gradient between two colours kept in the default shared
 * preferences.
 */
package app.playback.core.shared.util.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.preference.PreferenceManager;

public class WidgetBackground {

    /**
     * The widget's rounded gradient from WidgetColor1 to WidgetColor2, drawn as WidgetActivity
     * previews it.
     */
    public static Bitmap createBackground(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Screen width in dp times density turns back into pixels, truncated twice: 411 dp at
        // density 2.625 gives 1078 px.
        int width = (int) (WidgetMetrics.getSizes(context)[0] * density);
        int height = (int) (72 * density);
        // Eight radii, an x and a y for each corner, in pixels and not scaled by density.
        float[] outerR = new float[]{12, 12, 12, 12, 12, 12, 12, 12};
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        // The gradient runs from y 0 to y 200 px and then repeats; at density 3 the bitmap is 216
        // px tall, so its last 16 px start the gradient again. The defaults apply when a key is
        // unset.
        shape.getPaint().setShader(new LinearGradient(0, 0, 0, 200, prefs.getInt("WidgetColor1", 0x20000000),
                prefs.getInt("WidgetColor2", 0x20494444), Shader.TileMode.REPEAT));
        shape.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shape.draw(new Canvas(bitmap));
        return bitmap;
    }
}
