package unnamed

/**
 * Makes SuppressionHelperBase.addSuppressed callable as a static method from Java.
 */
object SuppressionHelper : SuppressionHelperBase() {
    @JvmStatic
    fun addSuppressed(thisObject: Throwable, other: Throwable) {
        SuppressionHelperBase.addSuppressed(thisObject, other)
    }
}
