package unnamed

/**
 * Time source backed by [System.nanoTime].
 */
object NanoClock : LongTimeSource() {
    /**
     * Readings come from System.nanoTime; only differences between two readings are meaningful.
     */
    public override fun getTimeMillis(): Long = System.nanoTime() / 1_000_000L
}
