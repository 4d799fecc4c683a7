/*
 * Decides whether a reminder job ran too late or too early to be worth showing, by comparing the
 * planned time in its WorkManager input with the current time.
 */
package com.meltatec.teflylife.jop

import androidx.work.Data
import com.meltatec.teflylife.utils.DebugLog
import org.joda.time.DateTime
import org.joda.time.LocalTime
import org.joda.time.Minutes
import org.joda.time.chrono.ISOChronology
import kotlin.math.abs

object RemindJobUtils {
  /**
   * 10:00:00.000 in the ISO chronology.
   */
  val defaultRemindTime: LocalTime = LocalTime(10, 0, 0, 0, ISOChronology.getInstance())

  val MORNING_REMIND_TIME: LocalTime get() = defaultRemindTime

  /**
   * Returns true when the job runs too far from its planned remind time; without a
   * strategy the allowed deviation is 15 minutes.
   */
  fun isRemindTimeDelayed(
    params: Data,
    timeStrategy: ((DateTime, DateTime) -> Boolean)? = null
  ): Boolean {
    // Input without "remind_date_time" is never treated as delayed.
    if (params.getLong("remind_date_time", -1) != -1L) {
      val time = params.getLong("remind_date_time", -1)
      if (time == -1L) {
        return true
      }
      val remindTime = DateTime().withMillis(time)
      val timeNow = DateTime.now()
      DebugLog.verbose("RemindJobUtils", "onRunJob Time now: $timeNow, remind time: $remindTime")
      if (timeStrategy != null) {
        // A strategy receives (remindTime, now) and takes the place of the 15-minute rule.
        if (timeStrategy(remindTime, timeNow)) {
          DebugLog.debugTagged("RemindJobUtils", "delay")
          return true
        }
      } else {
        // Whole minutes, signed and truncated: planned 10:00 and now 10:16 gives 16, which counts
        // as delayed; 10:15:59 gives 15, which does not; running 16 minutes early counts as
        // delayed too.
        val mins = Minutes.minutesBetween(remindTime, timeNow).minutes
        if (abs(mins) > 15) {
          DebugLog.debugTagged("RemindJobUtils", "delay minutes $mins")
          return true
        }
      }
    }
    return false
  }
}

fun RemindJobUtils.getDefaultRemindTime(): LocalTime = defaultRemindTime

typealias RemindTimeHelper = RemindJobUtils
