/*
 * Keeps a signed run length: same-sign values extend it, a sign change restarts it at 1 or -1, and
 * zero leaves it as is.
 */
package com.meltatec.teflylife.base

/**
 * Counts consecutive positive or negative [value]s.
 */
class StreakCounter : StreakTracker {

  private var streak = 0
  private val maxStreak = 4

  companion object {
  }

  override fun update(key: Int, value: Int): Int {
    return if (value > 0) {
      if (streak > 0) {
        streak += 1
        // The fifth straight positive and each later one return 2; negatives mirror this with 1.
        if (streak > maxStreak) 2 else 0
      } else {
        streak = 1
        0
      }
    } else if (value < 0) {
      if (streak < 0) {
        streak -= 1
        if (streak < -maxStreak) 1 else 0
      } else {
        streak = -1
        0
      }
    } else {
      0
    }
  }
}
