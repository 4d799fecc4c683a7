/*
 * Base for suspend lambdas: it reports a fixed arity, and when it has no completion it renders
 * itself through Reflection.renderLambdaToString.
 */
package unnamed

import kotlin.coroutines.Continuation

abstract class LambdaBase(private val arity: Int, completion: Continuation<Any?>?) : ContextualContinuation(completion), FunctionBase<Any?>, SuspendFunctionMarker {
    override fun getArity(): Int {
        return arity
    }

    override fun toString(): String {
        return if (getCompletion() == null) Reflection.renderLambdaToString(this) else super.toString()
    }
}
