package kotlin.a

/**
 * Returns an empty list.
 */
public fun <T> emptyList(): List<T> = s

/**
 * Optimizes a read-only list.
 *
 */
public fun <T> List<T>.optimizeReadOnlyList() = when (size) {
    // Only sizes 0 and 1 are replaced, and larger lists are returned as they are.
    0 -> emptyList()
    1 -> listOf(this[0])
    else -> this
}
