/*
 * Holds a span of time as separate year, month and day counts, also named YearMonthDay.
 */
package com.meltatec.teflylife.ui.common

data class DateInterval(val years: Int, val months: Int, val days: Int)
typealias YearMonthDay = DateInterval
