package unnamed

// Modulo whose result is never negative for a positive divisor.
private infix fun Int.mod(other: Int): Int {
    val mod = this % other
    return if (mod < 0) mod + other else mod
}

/**
 * (a - b) mod c, never negative. Reducing each operand first keeps the subtraction within (-c, c),
 * so it cannot overflow. Example: a=10, b=0, c=3 gives 1.
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return (a mod c - b mod c) mod c
}

/**
 * Calculates the final element of a bounded arithmetic progression by adjusting the last element of a range towards this
 * [end] element value according to the specified [step], so that the natural progression from [start] to [end] is precisely covered.
 *
 * @param start the first element of the progression.
 * @param end the target last element limit.
 * @param step the increment (or decrement if negative) between successive elements, must be non-zero.
 *
 * @throws IllegalArgumentException if step is zero.
 */
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
     when {
        // start=0, end=10, step=3 gives 10 - 1 = 9 (0, 3, 6, 9). An empty range returns end
        // unchanged.
        step > 0 -> return if (start >= end) end else end - differenceModulo(end, start, step)
        // start=10, end=0, step=-3 gives 0 + 1 = 1 (10, 7, 4, 1).
        step < 0 -> return if (start <= end) end else end + differenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}
