/*
 * Builds a Pair from two values, callable from Java as a static method.
 */
package unnamed

object PairFactory {
    @JvmStatic
    fun <A, B> of(a: A, b: B): Pair<A, B> = Pair(a, b)
}
