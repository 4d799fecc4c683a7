/*
 * Divides integers rounding up or down instead of truncating toward zero, in Int and Long forms;
 * for example ceilDiv(7, 2) is 4.
 */
package com.meltatec.teflylife.base

object MathUtils {

  fun ceilDiv(dividend: Int, divisor: Int): Int {
    val d = dividend / divisor
    return if (divisor * d < dividend) d + 1 else d
  }

  fun floorDiv(dividend: Int, divisor: Int): Int {
    val d = dividend / divisor
    // Steps down only when signs differ and a remainder exists: floorDiv(-7, 2) truncates to -3,
    // then becomes -4.
    return if (dividend xor divisor < 0 && divisor * d != dividend) d - 1 else d
  }

  fun ceilDiv(dividend: Long, divisor: Long): Long {
    val d = dividend / divisor
    return if (divisor * d < dividend) d + 1 else d
  }

  fun floorDiv(dividend: Long, divisor: Long): Long {
    val d = dividend / divisor
    return if (dividend xor divisor < 0 && divisor * d != dividend) d - 1 else d
  }
}
