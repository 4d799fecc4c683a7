/*
 * Computes a value once, on the first read, using double-checked locking on the given lock or on
 * itself, and stores it in a volatile field.
 */
package unnamed

import java.io.Serializable

private class SynchronizedLazy<out T: Any?>(initializer: () -> T, lock: Any? = null) : LazyValue<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    /**
     * Defaults.instance marks the not-yet-computed state, so a computed null is still cached.
     */
    @Volatile private var cachedValue: Any? = Defaults.instance
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = cachedValue
            if (_v1 !== Defaults.instance) {
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = cachedValue
                if (_v2 !== Defaults.instance) {
                    _v2 as T
                } else {
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    fun isInitialized(): Boolean = cachedValue !== Defaults.instance

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serializes as a ConstantValue of the value, computing the value first if needed.
     */
    private fun writeReplace(): Any = ConstantValue(value)
}
