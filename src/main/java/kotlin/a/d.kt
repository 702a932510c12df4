/*
 * asList returns the result of f.a on the array. sortWith sorts the array in place with
 * Arrays.sort and skips the call for arrays of size 0 or 1.
 */
package kotlin.a

import java.util.Arrays
import java.util.Comparator

/** Returns the array as a [List]. */
public fun <T> kotlin.Array<out T>.asList(): List<T> {
    return f.a(this)
}

public fun <T> kotlin.Array<out T>.sortWith(comparator: Comparator<in T>): kotlin.Unit {
    if (this.size > 1) {
        Arrays.sort(this, comparator)
    }
}
