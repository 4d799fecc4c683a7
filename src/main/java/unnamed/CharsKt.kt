package unnamed

/**
 * 判断字符是否为空白字符（[Character.isWhitespace] 或 [Character.isSpaceChar]）。
 */
fun Char.isWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)


/**
 * 将单个字符解析为指定 [radix] 下的数值，结果与 [Character.digit] 一致。
 */
internal fun Char.digitOf(radix: Int): Int {
    // Returns -1 when the char is not a digit in radix.
    return Character.digit(this.code, radix)
}

/**
 * 校验进制是否在 2..36 之间。
 */
public fun checkRadix(radix: Int): Int {
    // Throws IllegalArgumentException outside 2..36. Otherwise returns radix unchanged, so calls
    // can be chained.
    require(radix in 2..36) { "radix $radix was not in valid range ${2..36}" }
    return radix
}
