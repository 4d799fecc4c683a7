/*
 * Returns a Float only when FloatPatternChecker matches; otherwise, or on NumberFormatException,
 * returns null.
 */
package unnamed

fun String.toFloatOrNull(): Float? = try {
    if (FloatPatternChecker.matches(this)) {
        this.toFloat()
    }
    else {
        null
    }
}
catch (e: NumberFormatException) {
    null
}
