/*
 * Fills a calendar-style header above a timeline post. The day and month come straight from the
 * post's time. The third line shows a weekday, an age since birth or a pregnancy gestation label,
 * chosen by comparing the post date with the baby's dates. The layout is inflated once at
 * construction and filled by bindTimeline; a null time hides the whole header instead.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.ui.common.ageOrWeekday
import com.meltatec.teflylife.ui.common.formatDayOfMonth
import com.meltatec.teflylife.ui.common.formatMonthAbbrev
import com.meltatec.teflylife.ui.common.formatWeekday
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.Days

class PostCalenderHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        inflate(getContext(), R.layout.layout_post_calendar_header, this)
    }

    /**
     * For a born baby with a birthday and due date, a post after the birthday gets an age and a
     * post after the pregnancy start gets a gestation label. Any earlier post gets the weekday.
     * For example, with a start of 1 Jan and a post on 11 Jan, daysBetween yields 10 and that
     * count goes to formatGestation.
     */
    fun bindTimeline(time: DateTime?, baby: Baby) {
        if (time != null) {
            findViewById<TextView>(ViewIds.tvTimeLineDay).text = time.formatDayOfMonth()
            findViewById<TextView>(ViewIds.tvTimeLineMonth).text = time.formatMonthAbbrev()
            if (baby.isBorn) {
                val birthday = baby.birthDayAsLocalDate
                if (birthday == null) {
                    findViewById<TextView>(ViewIds.tvTimeLineWeek).text = time.formatWeekday()
                } else {

                    // start of pregnancy, counted back from the due date
                    val bornTime = baby.dueDateAsLocalDate?.minusDays(281)
                    val postTime = time.toLocalDate()
                    if (bornTime != null) {
                        // isAfter is strict, so a post dated on the birthday itself falls through
                        // to the gestation branch.
                        if (postTime.isAfter(birthday)) {
                            findViewById<TextView>(ViewIds.tvTimeLineWeek).text = postTime.ageOrWeekday(birthday)
                        } else if (postTime.isAfter(bornTime)) {
                            findViewById<TextView>(ViewIds.tvTimeLineWeek).text = "${ResourceUtils.getString(R.string.pregnancy)} " +
                                    PregnancyFormatter.formatGestation(Days.daysBetween(bornTime, postTime).days)
                        } else {
                            findViewById<TextView>(ViewIds.tvTimeLineWeek).text = time.formatWeekday()
                        }
                    } else {
                        // Without a due date no pregnancy start can be derived, so every post date
                        // goes to ageOrWeekday.
                        findViewById<TextView>(ViewIds.tvTimeLineWeek).text = postTime.ageOrWeekday(birthday)
                    }
                }
            } else {
                // For an unborn baby, pregnancyBabyLocalDate is the counting start; a post on that
                // same date is not before it and gives 0 days.
                val bornTime = baby.pregnancyBabyLocalDate
                if (bornTime != null) {
                    val postTime = time.toLocalDate()
                    if (postTime.isBefore(bornTime)) {
                        findViewById<TextView>(ViewIds.tvTimeLineWeek).text = time.formatWeekday()
                    } else {
                        findViewById<TextView>(ViewIds.tvTimeLineWeek).text =
                                "${ResourceUtils.getString(R.string.pregnancy)}${PregnancyFormatter.formatGestation(Days.daysBetween(bornTime, postTime).days)}"
                    }
                }
            }
        } else {
            visibility = View.GONE
        }
    }
}
