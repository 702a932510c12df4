// Stand-in for kotlin.a.h, the renamed kotlin-stdlib listOf(element): hands it on to
// kotlin.collections.CollectionsKt.listOf.
package kotlin.a;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class h {

    /** listOf: an immutable list of the one element. */
    public static <T> List<T> a(T element) {
        return CollectionsKt.listOf(element);
    }
}
