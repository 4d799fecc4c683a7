/*
 * Stores the day of year of the last app open in preferences to detect the first open each day,
 * and logs the daily-first-open-by-push analytics event.
 */
package unnamed

import android.content.Context
import android.os.Bundle

import com.meltatec.teflylife.App

import org.joda.time.LocalDate

object DailyOpenTracker {
    /**
     * The -1 default never equals a day of year (1 to 366), so a missing entry reads as not
     * opened.
     */
    fun isOpenedToday(): Boolean = LocalDate(System.currentTimeMillis()).dayOfYear == App.instance().prefs.getInt("last_open_day_of_year",-1)
    fun markOpenedToday() {
        if (isOpenedToday()) return
        val d = LocalDate(System.currentTimeMillis()).dayOfYear
        App.instance().prefs.putInt("last_open_day_of_year", d)
    }

    fun logEvent(context: Context, type: String, tag: String?) {
        val b = Bundle()
        b.putString("type",type)
        tag?.let { b.putString("tag",it) }
        AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.daily_first_open_by_push,b)
    }
}
