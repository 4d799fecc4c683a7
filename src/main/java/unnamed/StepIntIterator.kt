package unnamed

import java.util.NoSuchElementException

/**
 * Yields start, start+step, … up to the last of them that does not pass end, e.g. (1, 8, 3) gives
 * 1, 4, 7.
 */
class StepIntIterator(start: Int, end: Int, private val step: Int) : BaseIterator() {
    private val finalElement = IntProgression.fromClosedRange(start, end, step).last
    /**
     * Empty when step points away from end, e.g. start 5, end 1, step 1.
     */
    private var hasNextFlag: Boolean = if (step > 0) start <= end else start >= end
    private var next = if (hasNextFlag) start else finalElement

    override fun hasNext(): Boolean = hasNextFlag

    override fun nextInt(): Int {
        val value = next
        if (value == finalElement) {
            // Calling again after the last value throws.
            if (!hasNextFlag) throw NoSuchElementException()
            hasNextFlag = false
        } else {
            next += step
        }
        return value
    }
}
