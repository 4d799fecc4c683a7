/*
 * Holds a span of time as day, hour and minute counts, also named DaysHoursMinutes.
 */
package com.meltatec.teflylife.ui.common

data class DateInterval2(val days: Int, val hours: Int, val minutes: Int)
typealias DaysHoursMinutes = DateInterval2
