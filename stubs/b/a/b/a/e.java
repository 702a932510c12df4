// Stand-in for b.a.b.a.e, the library's drawable wrapper: hands everything on to
// android.graphics.drawable.DrawableWrapper.
package b.a.b.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class e extends DrawableWrapper {

    public e(Drawable drawable) {
        super(drawable);
    }
}
