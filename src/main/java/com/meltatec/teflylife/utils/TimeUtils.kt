/*
 * Formats timestamps, ages and durations into display strings and converts between day and month
 * counts. The today and yesterday checks compare day of year and year of Calendars in the default
 * time zone against the current time. simpleTime and formatRelativeDate fall back to absolute
 * formats when neither check matches. Ages and durations become text through localized string
 * resources, with number ranges choosing the resource.
 */
package com.meltatec.teflylife.utils

import androidx.annotation.Keep
import com.meltatec.teflylife.App
import com.onemenaapp.teflylife.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDate

object TimeUtils {
    /**
     * 将毫秒数转换成字符串（例如：今天 08:17）
     */
    @Keep
    fun simpleTime(timeMillis: Long): String {
        // A timestamp from today at 08:17 gives the today label followed by "08:17"; one from two
        // days ago gives the full "dd/MM/yyyy HH:mm" form.
        return when {
            isToday(timeMillis) -> {
                "${App.localizedResources.getString(R.string.today)} ${formatMillis("HH:mm", timeMillis)}"
            }
            isYesterday(timeMillis) -> {
                "${App.localizedResources.getString(R.string.yesterday)} ${formatMillis("HH:mm", timeMillis)}"
            }
            else -> formatFullDateTime(timeMillis)
        }
    }

    /**
     * 将毫秒值转化成指定格式的时间
     */
    fun formatMillis(format: String, timeMillis: Long): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(timeMillis)
    }

    /**
     * 判断是否为今天
     */
    fun isToday(timeMillis: Long): Boolean {
        val nowCal = Calendar.getInstance()
        val tsCal = Calendar.getInstance().apply {
            timeInMillis = timeMillis
        }
        // Day of year alone would also match the same date in another year, so the year is
        // compared too.
        return (isSameField(nowCal, tsCal, Calendar.DAY_OF_YEAR)
                and
                isSameField(nowCal, tsCal, Calendar.YEAR))
    }

    /**
     * 判断是否为昨天
     */
    fun isYesterday(timeMillis: Long): Boolean {
        val nowCal = Calendar.getInstance()
        val tsCal = Calendar.getInstance()
        // Shifting now back one day before comparing handles month and year edges: on 1 January,
        // yesterday resolves to 31 December of the previous year.
        nowCal.add(Calendar.DAY_OF_MONTH, -1)
        tsCal.timeInMillis = timeMillis
        return (isSameField(nowCal, tsCal, Calendar.DAY_OF_YEAR)
                and
                isSameField(nowCal, tsCal, Calendar.YEAR))
    }

    /**
     * 判断两个日历的指定字段是否相同
     */
    fun isSameField(c1: Calendar, c2: Calendar, field: Int): Boolean {
        return c1.get(field) == c2.get(field)
    }

    /**
     * 格式化时间
     */
    fun formatFullDateTime(userTimeMillis: Long): String {
        return SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(userTimeMillis)
    }

    /**
     * 格式化日期
     */
    fun formatDate(userTimeMillis: Long): String {
        return formatDateWithPattern(userTimeMillis, "yyyy-MM-dd")
    }

    fun formatDateWithPattern(userTimeMillis: Long, pattern: String): String {
        // Fixed to Locale.CHINA regardless of device locale, unlike formatMillis and
        // formatFullDateTime, which use the default locale.
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(userTimeMillis))
    }

    /**
     * 格式化date(格式为：今天，昨天)
     */
    fun formatRelativeDate(userTimeMillis: Long): String {
        return when {
            isToday(userTimeMillis) -> {
                StringUtils.getString(R.string.today)
            }
            isYesterday(userTimeMillis) -> {
                StringUtils.getString(R.string.yesterday)
            }
            else -> {
                formatDate(userTimeMillis)
            }
        }
    }

    /**
     * Counts a year as 365 days and each leftover month as 30, so 14 months = 1*365 + 2*30 = 425
     * days.
     */
    fun monthsToDays(months: Int) = months / 12 * 365 + months % 12 * 30

    /**
     * Approximate inverse that drops partial months: 425 days = 1*12 + 60/30 = 14 months, while
     * 400 days = 12 + 35/30 = 13.
     */
    fun daysToMonths(days: Int) = days / 365 * 12 + (days % 365) / 30

    /**
     * @return 两者相差天数
     */
    fun daysBetween(beforeLocalDate: LocalDate, afterLocalDate: LocalDate): Int {
        // Calendar days, leap days included. The result is negative when afterLocalDate is earlier.
        return org.joda.time.Days.daysBetween(beforeLocalDate, afterLocalDate).days
    }


    /**
     * @return 1month/2months/4-6months
     */
    fun formatMonthsAge(months: Int): String {
        // Values 1 and 2 use fixed strings, 3 through 10 insert the number with the
        // three_ten_month unit, and every other value, including 0 and negatives, uses the
        // eleven_twelve_month unit.
        return when {
            months == 1 -> {
                StringUtils.getString(R.string.one_month)
            }
            months == 2 -> {
                StringUtils.getString(R.string.two_month)
            }
            months in 3..10 -> {
                StringUtils.getString(R.string.time_age_format_num_right, months, StringUtils.getString(R.string.three_ten_month))
            }
            else -> StringUtils.getString(
                R.string.time_age_format_num_right,
                months, StringUtils.getString(R.string.eleven_twelve_month)
            )
        }
    }

    /**
     * 根据月龄判断是哪个月龄段
     * @return 1 for 0-11个月 ; 2 for 其他
     */
    fun classifyMonth(ageInMonths: Int): Int {
        return when {
            // Negative ages fall into 2 along with 12 and above.
            ageInMonths in 0..11 -> 1
            else -> 2
        }
    }

    //#region age

    fun formatDaysAge(days: Int, showFirstDay: Boolean = false): String {
        val string = when {
            showFirstDay && days == 1 -> {
                StringUtils.getString(R.string.first_day)
            }
            days == 1 -> {
                StringUtils.getString(R.string.one_day)
            }
            days == 2 -> {
                StringUtils.getString(R.string.two_day)
            }
            days in 3..10 -> {
                String.format(StringUtils.getString(R.string.three_to_ten_day, days))
            }
            else -> {
                // Zero, negative counts and counts above 10 all use after_ten_day.
                String.format(StringUtils.getString(R.string.after_ten_day, days))
            }
        }
        return string
    }

    /**
     * Uses the same ranges as formatDaysAge, so weeks of 0 or less also land in the after_ten_week
     * branch.
     */
    fun formatWeeksAge(weeks: Int, showFirstWeek: Boolean = false) = when {
        showFirstWeek && weeks == 1 -> {
            StringUtils.getString(R.string.first_week)
        }
        weeks == 1 -> {
            StringUtils.getString(R.string.one_week)
        }
        weeks == 2 -> {
            StringUtils.getString(R.string.two_week)
        }
        weeks in 3..10 -> {
            String.format(StringUtils.getString(R.string.three_to_ten_week, weeks))
        }
        else -> {
            String.format(StringUtils.getString(R.string.after_ten_week, weeks))
        }
    }

    fun formatMonthsRecord(months: Int): String {
        // Every count other than 1, including 0, uses the plural record wording with the number
        // inserted.
        return if (months != 1) {
            StringUtils.getString(R.string.time_age_format_num_right, months, StringUtils.getString(R.string.timeline_record_months))
        } else {
            StringUtils.getString(R.string.timeline_record_1_month)
        }
    }

    //#endregion

    //#region duration


    fun formatDuration(seconds: Int): String {
        // For 125 seconds, min = 2 and sec = 5, padded to "05" with US symbols; minutes are not
        // split into hours, so 3725 seconds gives 62 and "05".
        val min = seconds / 60
        val sec = seconds % 60
        val formatSec = DecimalFormat("00", DecimalFormatSymbols.getInstance(Locale.US)).format(sec)
        return StringUtils.format(R.string.duration_format, min.toString(), formatSec)
    }

    //#endregion
}
