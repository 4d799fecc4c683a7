/*
 * Compares two nullable values, ordering null before any non-null value.
 */
package unnamed

/**
 * 可空类型安全的比较器
 */
object NullSafeComparator {
    @JvmStatic
    fun <T : Comparable<*>> compare(source: T?, value: T?): Int {
        // The same reference, or both null, gives 0 before any cast.
        if (source === value) {
            return 0
        }
        if (source == null) {
            return -1
        }
        if (value == null) {
            return 1
        }
        @Suppress("unchecked_cast")
        return (source as Comparable<Any>).compareTo(value)
    }
}
