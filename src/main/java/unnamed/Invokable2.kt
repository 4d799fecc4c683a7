/*
 * Two-argument form of Invokable that returns R from invoke(p1, p2).
 */
package unnamed

interface Invokable2<P1, P2, R> : Invokable<R> {
    fun invoke(p1: P1, p2: P2): R
}
