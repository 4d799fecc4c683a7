/*
 * Checks the timeline's age text and its elapsed-time split against string resources. The expected
 * texts are built from the same resources the code uses, so they do not depend on the wording.
 * ageText and babyAgeText join a year phrase and a month phrase with the conjunction.
 * elapsedDhmMillis splits the span between two instants into days, hours and minutes.
 */
package com.meltatec.teflylife.ui.common

import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

/** The baby's age text on the timeline, for known dates. */
@RunWith(RobolectricTestRunner::class)
class TimelineDatesTest {

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun ageTextCountsTheBirthDayWeeksYearsAndJoinsYearsToMonths() {
        val birthday = LocalDate(2020, 1, 15)
        // the birth day is day 1, so six days later is the first week
        assertEquals(text(R.string.one_week), ageText(LocalDate(2020, 1, 21), birthday))
        assertEquals(text(R.string.two_week), ageText(LocalDate(2020, 1, 28), birthday))
        // Exactly one year after the birthday gives only the year phrase, with no months joined to
        // it.
        assertEquals(text(R.string.timeline_age_one_year), ageText(LocalDate(2021, 1, 15), birthday))
        assertEquals(
            text(R.string.timeline_age_one_year) + " " + text(R.string.age_conjunction) + " " +
                text(R.string.timeline_age_two_months),
            ageText(LocalDate(2021, 3, 15), birthday)
        )
        // the concise text leaves out the days
        assertEquals(
            text(R.string.timeline_age_one_year) + " " + text(R.string.age_conjunction) + " " +
                text(R.string.timeline_age_two_months),
            LocalDate(2021, 3, 20).babyAgeText(birthday)
        )
    }

    @Test
    fun timeAgoCountsTheTimeThatPassedNotTheMidnightsOrHoursCrossed() {
        // Day 20,000 since the epoch, at 86,400,000 ms per day, so this is an exact UTC midnight.
        val midnight = 20_000 * 86_400_000L
        // half an hour either side of midnight, then 40 seconds either side of a full hour
        assertEquals(DaysHoursMinutes(0, 1, 0), java.util.Date(midnight - 1_800_000).elapsedDhmMillis(midnight + 1_800_000))
        // Here 3,580,000 and 3,620,000 ms are 59:40 and 60:20 past midnight. The 40 seconds cross
        // the hour but count as zero minutes. The earlier span is 3,600,000 ms, which counts as
        // exactly one hour.
        assertEquals(DaysHoursMinutes(0, 0, 0), java.util.Date(midnight + 3_580_000).elapsedDhmMillis(midnight + 3_620_000))
    }
}
