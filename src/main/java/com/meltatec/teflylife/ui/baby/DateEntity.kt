/*
 * Holds a titled date mapped to the JSON keys title and date; the date property reads and writes
 * localDate.
 */
package com.meltatec.teflylife.ui.baby

import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate

data class DateEntity(
    @SerializedName("title")
    var title: String?,
    @SerializedName("date")
    var localDate: LocalDate?
) {
    var date: LocalDate?
        get() = localDate
        set(value) { localDate = value }
}
