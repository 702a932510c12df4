// Stand-in for kotlin.a.f, the renamed kotlin-stdlib asList: hands it on to
// kotlin.collections.ArraysKt.asList.
package kotlin.a;

import java.util.List;

import kotlin.collections.ArraysKt;

public class f {

    /** asList: a list view backed by the array. */
    public static <T> List<T> a(T[] array) {
        return ArraysKt.asList(array);
    }
}
