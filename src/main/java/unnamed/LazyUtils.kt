/*
 * Returns a LazyValue backed by SynchronizedLazy around the initializer.
 */
package unnamed

fun <T> lazy(initializer: () -> T): LazyValue<T> {
    return SynchronizedLazy(initializer)
}
