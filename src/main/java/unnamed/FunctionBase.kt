/*
 * A ResultType that also exposes an integer index.
 */
package unnamed

interface FunctionBase<out R> : ResultType<R> {

    val index: Int

}
