/*
 * Singleton empty map: every lookup misses, its views are the empty set and list, and it equals
 * any other empty map.
 */
package unnamed

private object EmptyReadOnlyMap : Map<Any?, Nothing>, java.io.Serializable {
    /**
     * Deserialization yields this same instance, so only one exists.
     */
    private fun readResolve(): Any = EmptyReadOnlyMap

    override val size: Int get() = 0
    override val entries: Set<Nothing> get() = EmptySet
    override val keys: Set<Nothing> get() = EmptySet
    override val values: Collection<Nothing> get() = EmptyList

    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?) : Nothing? = null
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
