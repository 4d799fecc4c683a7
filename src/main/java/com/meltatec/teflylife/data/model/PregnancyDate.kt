/*
 * Splits a day count into whole weeks and leftover days.
 */
package com.meltatec.teflylife.data.model

class PregnancyDate {

    var days = 0

    var weeks = 0

    constructor()

    constructor(days: Int) : this() {
        this.days = days
        this.weeks = days / 7
    }

    /**
     * For days 14, weeks is 2 and countWeek is 1.
     */
    val countWeek get() = (days - 1) / 7
    fun daysWithoutWeeks() = days - (weeks * 7)
}
