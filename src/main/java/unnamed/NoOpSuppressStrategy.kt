/*
 * A SuppressStrategy whose addSuppressed ignores both throwables, so nothing gets recorded.
 */
package unnamed

open class NoOpSuppressStrategy : SuppressStrategy() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {}
}
