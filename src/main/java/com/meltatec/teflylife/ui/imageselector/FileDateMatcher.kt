/*
 * Predicate that is true when the file at a path was last modified on the given day, using the
 * device's default time zone.
 */
package com.meltatec.teflylife.ui.imageselector

import java.io.File
import java.util.Calendar
import org.joda.time.LocalDate

internal class FileDateMatcher(private val date: LocalDate) : (String) -> Boolean {
    override fun invoke(filePath: String): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = File(filePath).lastModified()
        val otherDate = LocalDate.fromCalendarFields(calendar)
        return date == otherDate
    }
}
