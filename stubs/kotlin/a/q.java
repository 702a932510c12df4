// Stand-in for kotlin.a.q, the renamed kotlin-stdlib Iterable.toList: hands it on to
// kotlin.collections.CollectionsKt.toList.
package kotlin.a;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class q {

    /** toList: a read-only list of all elements. */
    public static <T> List<T> a(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }
}
