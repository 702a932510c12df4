package kotlin.a;

import java.util.Comparator;
import java.util.List;

/**
 * Both methods forward their arguments to e unchanged.
 */
public final class a_2 extends e {
    public static <T> List<T> c(T[] array, Comparator<? super T> comparator) {
        return e.c(array, comparator);
    }

    public static char a(char[] chars) {
        return e.a(chars);
    }
}
