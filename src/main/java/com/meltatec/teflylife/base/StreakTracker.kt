package com.meltatec.teflylife.base

/**
 * Updates streak status and returns a result code.
 */
interface StreakTracker {

  /**
   * Update streak status by [value], returns:
   * - 0, if not meet the streak counting threshold;
   * - 1, if meet the streak counting threshold for negative [value];
   * - 2, if meet the streak counting threshold for positive [value].
   */
  fun update(key: Int, value: Int): Int

  fun calculate(key: Int, value: Int): Int = update(key, value)
}

typealias GestureCalculator = StreakTracker
