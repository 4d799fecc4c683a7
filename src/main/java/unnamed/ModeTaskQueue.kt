/*
 * Adds a take to the coroutines lock-free multi-consumer queue that removes the head task only if
 * its mode matches, returning null otherwise, and retries when a resize freezes the core.
 */
package unnamed

import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

class ModeTaskQueue : LockFreeTaskQueue<BaseTask>(singleConsumer = false) {
    fun takeForMode(mode: TaskMode):BaseTask? {
        while (true) {
            val curr = _cur.value
            val next = curr.removeFirstOrNullIf { it.mode == mode }
            if (next !== LockFreeTaskQueueCore.REMOVE_FROZEN) return next as BaseTask?
            // the core was frozen while resizing: retry on its successor
            _cur.compareAndSet(curr, curr.next())
        }
    }
}
