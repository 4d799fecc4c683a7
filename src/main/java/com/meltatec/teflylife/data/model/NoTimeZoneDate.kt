/*
 * Holds a calendar date as bare year, month and day numbers with no time zone, parsed from and
 * printed as a dash-separated string, and compared and hashed by those three fields only.
 */
package com.meltatec.teflylife.data.model

data class NoTimeZoneDate(val year: Int, val monthOfYear: Int, val dayOfMonth: Int) {

    /**
     * Reads fixed positions: characters 0 to 3 are the year, 5 and 6 the month, and everything
     * from 8 on the day. Positions 4 and 7 are skipped without checking. A shorter string or
     * non-digits throws.
     */
    constructor(data: String) : this(data.substring(0, 4).toInt(), data.substring(5, 7).toInt(), data.substring(8).toInt())

    override fun toString(): String {
        // The year is padded with spaces to four; the month and day are zero-padded to two.
        return String.format("%4d-%02d-%02d", year, monthOfYear, dayOfMonth)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NoTimeZoneDate) return false

        if (year != other.year) return false
        if (monthOfYear != other.monthOfYear) return false
        if (dayOfMonth != other.dayOfMonth) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year.hashCode()
        result = 31 * result + monthOfYear.hashCode()
        result = 31 * result + dayOfMonth.hashCode()
        return result
    }

}
