package kotlin.a;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Forwards its argument to CollectionsKt unchanged.
 */
public final class g {
    public static <T> List<T> a(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }
}
