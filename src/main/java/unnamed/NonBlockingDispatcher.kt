/*
 * A singleton StateHolder whose state always reports TaskMode.NON_BLOCKING and whose reset does
 * nothing.
 */
package unnamed

object NonBlockingDispatcher : StateHolder {

    private val defaultMode = TaskMode.NON_BLOCKING

    override val state: TaskMode
        get() = defaultMode

    override fun reset() {
        // Intentionally blank
    }

}
