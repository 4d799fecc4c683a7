package unnamed

/**
 * Implementations return a time in milliseconds; its reference point is up to each subclass.
 */
abstract class TimeSource {
    abstract fun getTimeMillis(): Long
}
