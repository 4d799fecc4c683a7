/*
 * Serializable lambda base that holds its arity; toString defers to
 * Reflection.renderLambdaToString.
 */
package unnamed

import java.io.Serializable

abstract class FunctionLambda<R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
