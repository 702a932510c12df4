// Stand-in for io.fabric.sdk.android.Fabric, the crash-reporting service's starter, which is not
// rebuilt here: with(...) does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Kits are never started.
     */
    public static void with(Context context, Object... kits) {
    }
}
