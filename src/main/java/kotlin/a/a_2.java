package kotlin.a;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Both methods forward their arguments to ArraysKt unchanged.
 */
public final class a_2 {
    public static <T> List<T> c(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    public static char a(char[] chars) {
        return ArraysKt.single(chars);
    }
}
