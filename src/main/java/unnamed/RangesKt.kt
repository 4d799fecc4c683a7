/*
 * Int and Long range helpers: downTo builds a descending progression with step -1, until builds an
 * end-exclusive range, and the coerce functions clamp a value to one bound or to a closed
 * interval.
 */
package unnamed

fun kotlin.Int.downTo(to: kotlin.Int): kotlin.ranges.IntProgression = kotlin.ranges.IntProgression.fromClosedRange(this, to, -1)

fun kotlin.Int.until(to: kotlin.Int): kotlin.ranges.IntRange {
    // to - 1 would wrap from Int.MIN_VALUE to Int.MAX_VALUE, so that case returns empty; otherwise
    // 5.until(8) gives 5..7.
    if (to <= kotlin.Int.MIN_VALUE) return kotlin.ranges.IntRange.EMPTY
    return this..to - 1
}

fun kotlin.Int.coerceAtMost(maximumValue: kotlin.Int): kotlin.Int {
    return if (this > maximumValue) maximumValue else this
}

fun kotlin.Long.coerceAtMost(maximumValue: kotlin.Long): kotlin.Long {
    return if (this > maximumValue) maximumValue else this
}

fun kotlin.Int.coerceAtLeast(minimumValue: kotlin.Int): kotlin.Int {
    return if (this < minimumValue) minimumValue else this
}

fun kotlin.Long.coerceAtLeast(minimumValue: kotlin.Long): kotlin.Long {
    return if (this < minimumValue) minimumValue else this
}

fun kotlin.Int.coerceIn(minimumValue: kotlin.Int, maximumValue: kotlin.Int): kotlin.Int {
    // coerceIn(0, 10) maps -3 to 0, 12 to 10 and 7 to 7.
    if (minimumValue > maximumValue) throw kotlin.IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
