// Stand-in for kotlin.a.e, renamed kotlin-stdlib array functions: hands them on to
// kotlin.collections.ArraysKt.
package kotlin.a;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;

public class e {

    /** sortedWith: a new list of the elements in the comparator's order. */
    public static <T> List<T> c(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    /** single: the only char, else NoSuchElementException / IllegalArgumentException. */
    public static char a(char[] chars) {
        return ArraysKt.single(chars);
    }
}
