/*
 * A coroutine context element that wraps continuations, stored under its companion Key so a
 * context holds at most one interceptor. get and minusKey react only to that Key; any other key
 * finds nothing and removes nothing.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public interface ContinuationInterceptor : CoroutineContext.Element {

    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>


    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>


    /**
     * Does nothing by default; implementations whose interceptContinuation allocates wrappers can
     * override it.
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>) {

    }

    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // Only this interceptor's own key resolves to itself
        @Suppress("UNCHECKED_CAST")
        return if (key === Key) this as E else null
    }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (key === Key) EmptyCoroutineContext else this
    }

}
