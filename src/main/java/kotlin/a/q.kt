package kotlin.a

import java.util.ArrayList

/**
 * Appends all elements to the given [destination] collection.
 */
public inline fun <T, C : MutableCollection<in T>> Iterable<T>.toCollection(destination: C): C {
    for (element in this) destination.add(element)
    return destination
}

/**
 * Returns a [MutableList] filled with all elements of this collection.
 */
public fun <T> Iterable<T>.toMutableList(): MutableList<T> {
    if (this is Collection<T>)
        // The smart cast selects the Collection overload, which copies into an ArrayList, so this
        // is not a recursive call.
        return this.toMutableList()
    return this.toCollection(ArrayList<T>())
}

/**
 * Returns a [List] containing all elements.
 */
public fun <T> Iterable<T>.toList(): List<T> {
    // A known size avoids iterating: 0 and 1 return early and larger collections are copied in one
    // go.
    if (this is Collection) {
        return when (size) {
            0 -> emptyList()
            1 -> listOf(if (this is List) get(0) else iterator().next())
            else -> this.toMutableList()
        }
    }
    // A size that is not known up front is copied first, then shrunk by optimizeReadOnlyList.
    return this.toMutableList().optimizeReadOnlyList()
}

/**
 * Returns a [MutableList] filled with all elements of this collection.
 */
public fun <T> Collection<T>.toMutableList(): MutableList<T> {
    return ArrayList(this)
}
