/*
 * Forwards addSuppressed to whatever strategy SuppressStrategyHolder holds, reading it at each
 * call.
 */
package unnamed

public fun Throwable.addSuppressed(exception: Throwable) {
    SuppressStrategyHolder.strategy.addSuppressed(this, exception)
}
