/*
 * Serializable two-value data class, covariant in both types, printed as "(first, second)".
 */
package unnamed

import java.io.Serializable

data class Pair<out A, out B>(
    @Suppress("MemberVisibilityCanBePrivate") val first: A,
    @Suppress("MemberVisibilityCanBePrivate") val second: B
) : Serializable {

    override fun toString(): String = "($first, $second)"
}
