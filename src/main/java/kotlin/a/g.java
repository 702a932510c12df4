package kotlin.a;

import java.util.List;

/**
 * Forwards its argument to q unchanged.
 */
public final class g extends q {
    public static <T> List<T> a(Iterable<? extends T> iterable) {
        return q.a(iterable);
    }
}
