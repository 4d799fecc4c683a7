/*
 * A Runnable that carries a delay and a StateHolder, whose state getDispatcher returns.
 */
package unnamed

abstract class BaseTask(
    @JvmField var delay: Long,
    @JvmField var taskContext: StateHolder
) : Runnable {

    constructor() : this(0L, NonBlockingDispatcher.instance)

    fun getDispatcher(): TaskMode {
        return taskContext.state
    }


}
