// Stand-in for kotlin.a.s, the renamed kotlin-stdlib empty list object: hands every call on to
// kotlin.collections' empty list.
package kotlin.a

object s : List<Nothing> by kotlin.collections.emptyList<Nothing>() {
    override fun equals(other: Any?): Boolean = other is List<*> && other.isEmpty()
    override fun hashCode(): Int = 1
    override fun toString(): String = "[]"
}
