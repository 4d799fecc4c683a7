/*
 * Starts a receiver-taking suspend lambda, intercepted through its completion's context, in
 * cancellable mode, and sends any exception from creating or starting it to completion.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.resumeCancellable

fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellable(Unit)
    } catch (exception: Throwable) {
        completion.resumeWithException(exception)
    }
}
