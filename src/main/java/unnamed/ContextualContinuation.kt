/*
 * Continuation base that fixes its coroutine context at construction, taking the completion's
 * context by default, and caches whatever the context's interceptor wraps it in.
 */
package unnamed

internal abstract class ContextualContinuation : BaseContinuationImpl {
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)
    constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
        this._context = context
    }

    private val _context: CoroutineContext?

    @Transient
    private var intercepted: Continuation<Any?>? = null
    /**
     * Throws when built with a null completion and no explicit context.
     */
    override val context: CoroutineContext get() = _context!!

    /**
     * Only a wrapper made by the interceptor, not this object itself, is handed back for release;
     * the slot then holds CompletedContinuation, so a second call releases nothing.
     */
    override fun releaseIntercepted() {
        val existing = intercepted
        if (existing != null && existing !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(existing)
        }
        intercepted = CompletedContinuation
    }

    fun intercepted(): Continuation<Any?> =
            intercepted
                    ?: (context[ContinuationInterceptor]?.interceptContinuation(this)
                            ?: this)
                            .also { intercepted = it }
}
