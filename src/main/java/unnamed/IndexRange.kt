/*
 * end starts equal to start, so a new range covers one position; writing last writes end.
 */
package unnamed

/**
 * A range of list positions, [start] to [end] inclusive (also read as [first] and [last]), that
 * may be split into child ranges ([sections]).
 */
open class IndexRange<T>(val start: Int = 0) {
    var end: Int = start
    var sections: MutableList<T>? = null

    val first: Int get() = start

    var last: Int
        get() = end
        set(value) {
            end = value
        }
}
