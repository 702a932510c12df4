// Stand-in for kotlin.c.a.f, the renamed kotlin-stdlib COROUTINE_SUSPENDED: hands it on to
// kotlin.coroutines.intrinsics.IntrinsicsKt.
package kotlin.c.a;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class f {

    /** COROUTINE_SUSPENDED: the marker a suspending call returns when it suspends. */
    public static Object a() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
