/*
 * Turns dates and times into display text for a timeline: dates in fixed or resource-defined
 * patterns, age labels and relative "time ago" labels. Age text runs from ageBetween, which splits
 * a span into years, months and days, through ageText into formatAge, which picks localized
 * strings per count band and joins them with a conjunction. Relative time runs from elapsedDhm
 * (Joda) or elapsedDhmMillis (java.util.Date) into the timeAgo functions, which test days, then
 * hours, then minutes. Localized patterns and words come from StringUtils string resources. The
 * later functions are alternate call forms that delegate to these, plus small Bus and Uri helpers.
 */
package com.meltatec.teflylife.ui.common

import android.net.Uri
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyDate
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Years
import com.hwangjr.rxbus.Bus
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The receiver is the later date and the argument the earlier one; whole years are removed first,
 * then whole months from what is left, then the remaining days are counted. Example: this =
 * 2024-03-15, date = 2022-01-10 gives years 2, minusYears 2022-03-15, months 2, then days from
 * 2022-01-10 to 2022-01-15 = 5. If the receiver is before the argument the parts come out zero or
 * negative.
 */
fun LocalDate.ageBetween(date: LocalDate): YearMonthDay {
    val years = Years.yearsBetween(date, this).getYears()
    val minusYears = this.minusYears(years)
    val months = Months.monthsBetween(date, minusYears).getMonths()
    val days = Days.daysBetween(date, minusYears.minusMonths(months)).getDays()
    return YearMonthDay(years, months, days)
}

/**
 * The pattern is read from a string resource, so it can differ per locale; formatPostDateTime,
 * formatOrNow and formatPostDateLegacy read the same resource.
 */
fun LocalDate.formatPostDate(): String = this.toString(StringUtils.getString(R.string.time_line_multi_post_date))

/**
 * Fixed pattern that does not depend on resources; toPostParamDateString reuses it.
 */
fun LocalDate.formatIsoDate(): String = this.toString("yyyy-MM-dd")

fun DateTime.formatMonthAbbrev(): String = this.toString("MMM")

fun DateTime.formatPostDateTime(): String = this.toString(StringUtils.getString(R.string.time_line_multi_post_date))

/**
 * A null time is replaced by the current time at the moment of the call.
 */
fun formatOrNow(time: DateTime?): String {
    return if (time != null) {
        time.toString(StringUtils.getString(R.string.time_line_multi_post_date))
    } else {
        DateTime.now().toString(StringUtils.getString(R.string.time_line_multi_post_date))
    }
}

fun DateTime.formatMonthDayTime(): String = this.toString("MM-dd HH:mm")

fun DateTime.formatWeekday(): String = this.toString("EEEE")

/**
 * concise = true makes formatAge leave out the days when years, months and days are all present.
 */
fun LocalDate.babyAgeText(birthday: LocalDate) = ageText(this, birthday, concise = true)

/**
 * A negative day count means this date is before the birthday, so the weekday name is shown
 * instead of an age; for example, the day before birth gives -1 and falls to the weekday branch.
 */
fun LocalDate.ageOrWeekday(birthday: LocalDate): String {
    val inBabyTime = Days.daysBetween(birthday, this)
    return if (inBabyTime.days >= 0) {
        ageText(this, birthday)
    } else {
        this.toString("EEEE")
    }
}

/** Formats a possibly null Date as yyyy-MM-dd, or returns an empty string. */
fun formatIsoDay(date: java.util.Date?): String =
    if (date != null) SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) else ""

/**
 * Z prints the numeric zone offset.
 */
fun DateTime.formatFullTimestamp(): String =
    this.toString("yyyy-MM-dd HH:mm:ss Z")

fun java.util.Date.formatPostDateLegacy(): String =
    SimpleDateFormat(StringUtils.getString(R.string.time_line_multi_post_date), Locale.US).format(this)

fun DateTime.formatDayOfMonth(): String = this.toString("dd")

fun java.util.Date.formatFullTimestampLegacy(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(this)

/**
 * Same stepwise reduction as ageBetween, with the receiver as the later instant. Example: this =
 * day 3 10:30, date = day 1 08:00 gives days 2, minusDays = day 1 10:30, hours 2, then minutes 30.
 */
fun DateTime.elapsedDhm(date: DateTime): DaysHoursMinutes {
    val days = Days.daysBetween(date, this).getDays()
    val minusDays = this.minusDays(days)
    val hours = Hours.hoursBetween(date, minusDays).getHours()
    val minutes = Minutes.minutesBetween(date, minusDays.minusHours(hours)).getMinutes()
    return DaysHoursMinutes(days, hours, minutes)
}

/**
 * Splits the time from this date to [nowMillis] into whole days, hours and minutes.
 */
fun java.util.Date.elapsedDhmMillis(nowMillis: Long): DaysHoursMinutes {
    // Full 24-hour spans, then full hours and minutes of what is left: 23 h 59 min gives 0 days.
    val elapsed = nowMillis - this.time
    // Uses fixed 86,400,000 ms days, so daylight-saving shifts are not taken into account.
    // Example: elapsed = 90,061,000 ms gives 1 day, 1 hour, 1 minute. A future date gives a
    // negative elapsed value and therefore negative parts, because Kotlin division truncates
    // toward zero.
    val days = (elapsed / 86_400_000L).toInt()
    val hours = (elapsed % 86_400_000L / 3_600_000L).toInt()
    // Taking the remainder by one hour directly works because an hour divides a day evenly.
    val minutes = (elapsed % 3_600_000L / 60_000L).toInt()
    return DaysHoursMinutes(days, hours, minutes)
}

/**
 * localDate is the later date and birthday the earlier one, matching the order that ageBetween
 * expects.
 */
fun ageText(localDate: LocalDate, birthday: LocalDate, concise: Boolean = false): String {
    val ymd = localDate.ageBetween(birthday)
    return formatAge(ymd.years, ymd.months, ymd.days, concise)
}

/** Builds the localized age text; [small] leaves out the days when years, months and days are all present. */
fun formatAge(years: Int, months: Int, days: Int, small: Boolean): String {
    // Bands: exactly 1, exactly 2, 3 to 10, and 11 or more each use their own resource; zero or
    // negative years give an empty string.
    var yearsText: String = when {
        years == 1 -> {
            StringUtils.getString(R.string.timeline_age_one_year)
        }
        years == 2 -> {
            StringUtils.getString(R.string.timeline_age_two_year)
        }
        3 <= years && 10 >= years -> {
            String.format(StringUtils.getString(
                R.string.time_age_format_num_right,
                years,
                StringUtils.getString(R.string.timeline_age_in_3_to_10_year)
            ))
        }
        years >= 11 -> {
            String.format(StringUtils.getString(
                R.string.time_age_format_num_right,
                years,
                StringUtils.getString(R.string.timeline_age_more_than_10_year)
            ))
        }
        else -> {
            ""
        }
    }
    val monthsText: String = when {
        months == 1 -> {
            StringUtils.getString(R.string.timeline_age_one_month)
        }
        months == 2 -> {
            StringUtils.getString(R.string.timeline_age_two_months)
        }
        3 <= months && 10 >= months -> {
            StringUtils.getString(
                R.string.time_age_format_num_right,
                months,
                StringUtils.getString(R.string.timeline_age_3_10_months)
            )
        }
        11 <= months && 12 >= months -> {
            StringUtils.getString(
                R.string.time_age_format_num_right,
                months,
                StringUtils.getString(R.string.timeline_age_11_12_months)
            )
        }
        else -> {
            ""
        }
    }
    // 年月都为0的时候 且 为某个时间段 单位是天
    val days = if (years == 0 && months == 0) days + 1 else days

    // At this point days has been raised by one when years and months are both zero, so the birth
    // date itself reads as one day and six days later reads as 7, which shows as one week. Days 7,
    // 14 and 21 get week-style wording only under that same condition. Any other count, including
    // 11 to 13, 15 to 20 and 22 or more, uses the general days format.
    var loveDaysText: String =
        when {
            days == 0 -> {
                ""
            }
            days == 1 -> {
                StringUtils.getString(R.string.one_day)
            }
            days == 2 -> {
                StringUtils.getString(R.string.two_day)
            }
            3 <= days && 10 >= days -> {
                if (days == 7) {
                    if (years == 0 && months == 0) {
                        StringUtils.getString(R.string.one_week)
                    } else {
                        StringUtils.getString(R.string.time_age_format_num_right, days, StringUtils.getString(R.string.timeline_age_in_3_to_10_days))
                    }
                } else {
                    StringUtils.getString(R.string.time_age_format_num_right, days, StringUtils.getString(R.string.timeline_age_in_3_to_10_days))
                }
            }
            days == 14 -> {
                if (years == 0 && months == 0) {
                    StringUtils.getString(R.string.two_week)
                } else {
                    StringUtils.getString(R.string.time_age_format_num_right, days, StringUtils.getString(R.string.timeline_ages_days_format))
                }
            }
            days == 21 -> {
                if (years == 0 && months == 0) {
                    StringUtils.getString(R.string.timeline_first_age_21_days)
                } else {
                    StringUtils.getString(R.string.time_age_format_num_right, days, StringUtils.getString(R.string.timeline_ages_days_format))
                }
            }
            else -> {
                StringUtils.getString(R.string.time_age_format_num_right, days, StringUtils.getString(R.string.timeline_ages_days_format))
            }
        }

    // The conjunction follows the years text whenever months or days come after it, and sits
    // between months and days when both are present. The days value checked here is the raised
    // one, so with years and months both zero the days text is never empty.
    val conj = StringUtils.getString(R.string.age_conjunction)
    if (years > 0) {
        yearsText += if (months > 0 || days > 0) {
            " $conj"
        } else {
            ""
        }
    } else {
        // Only positive years produce text.
        yearsText = ""
    }

    var monthsPart = ""
    if (months > 0) {
        monthsPart = if (years > 0) {
            if (days > 0) {
                " $monthsText $conj"
            } else {
                " $monthsText"
            }
        } else {
            if (days > 0) {
                monthsText + " $conj"
            } else {
                monthsText
            }
        }
    }
    //xxx 月 xxx 天
    return if (small) {
        // Drops the days when years, months and days are all present
        if (yearsText.isNotEmpty() && monthsPart.isNotEmpty() && loveDaysText.isNotEmpty()) {
            // The concise form keeps the conjunction after the years but ends with monthsText,
            // which has no trailing conjunction. Example: 1 year, 2 months, 5 days gives the years
            // text, the conjunction, then the months text.
            yearsText + " $monthsText"
        } else {
            yearsText + monthsPart + loveDaysText
        }
    } else {
        yearsText + monthsPart + loveDaysText
    }
}

/**
 * convenience: compute "age" from a LocalDate referencing today.
 * If the date is in future, returns an empty string (caller can decide).
 */
fun LocalDate.ageSinceToday(): String {
    val today = LocalDate.now()
    // Accepts today and earlier; today itself yields the one-day text because formatAge counts the
    // first day.
    return if (this.compareTo(today) <= 0) {
        ageText(today, this)
    } else {
        ""
    }
}

fun Bus.unregisterSafely(
    any: Any
) {
    // Any Exception from unregister is logged and swallowed, so callers can unregister without
    // knowing whether the target is registered.
    try {
        this.unregister(any)
    } catch (e: Exception) {
        DebugLog.logException(e)
    }
}

/**
 * Whether the uri has the app's own scheme and host.
 */
fun isTeflyUri(uri: Uri?): Boolean {
    // A null uri gives false; both the scheme and the host must equal the values in AppConfig.
    return uri != null && uri.scheme == AppConfig.appSchema &&
        uri.host == AppConfig.appSchemaHost
}

/**
 * The branch order matters: days are tested before hours and hours before minutes, so each later
 * branch only sees spans shorter than one day or one hour. Example: 1 day 5 hours shows
 * one_day_ago. More than 7 days shows the ISO date instead. A time in the future gives negative
 * parts that match no branch, so it falls to just_now, as does a span of under one minute.
 */
fun DateTime.timeAgo(): String {
    val marker = DateTime.now()
    val elapsed = marker.elapsedDhm(this)
    return when {
        elapsed.days > 7 -> {
            formatIsoDay(this.toDate())
        }
        elapsed.days == 1 -> {
            StringUtils.getString(R.string.one_day_ago).format(elapsed.days)
        }
        elapsed.days == 2 -> {
            StringUtils.getString(R.string.two_days_ago).format(elapsed.days)
        }
        elapsed.days in 3..7 -> {
            StringUtils.getString(R.string.three_to_ten_days_ago).format(elapsed.days)
        }
        // 1h and 2h
        elapsed.hours == 1 -> StringUtils.getString(R.string.an_hour_ago, elapsed.hours)
        elapsed.hours == 2 -> StringUtils.getString(R.string.two_hours_ago, elapsed.hours)
        elapsed.hours in 3..10 -> StringUtils.getString(R.string.three_to_ten_hours_ago, elapsed.hours)
        // Hours can only reach 23 here, because a full day has already moved into days.
        elapsed.hours in 11..23 -> StringUtils.getString(R.string.eleven_to_infinity_hours_ago).format(elapsed.hours)
        // 1m and 2m
        elapsed.minutes == 1 -> StringUtils.getString(R.string.a_minute_ago, elapsed.minutes)
        elapsed.minutes == 2 -> StringUtils.getString(R.string.two_minutes_ago, elapsed.minutes)
        elapsed.minutes in 3..10 -> StringUtils.getString(R.string.three_to_ten_minutes_ago, elapsed.minutes)
        // minutes で 表示形式がない場合は eleven_to_infinity minutes で表示する
        elapsed.minutes > 10 -> StringUtils.getString(R.string.eleven_to_infinity_minutes_ago, elapsed.minutes)
        else -> StringUtils.getString(R.string.just_now)
    }
}

fun java.util.Date.timeAgo(): String {
    // Unlike the DateTime version, days here are fixed 24-hour spans, so around a daylight-saving
    // change the two versions can differ by an hour.
    val elapsed = this.elapsedDhmMillis(System.currentTimeMillis())
    return when {
        // Same thresholds as DateTime.timeAgo, with the elapsed time from elapsedDhmMillis.
        elapsed.days > 7 -> {
            formatIsoDay(this)
        }
        elapsed.days == 1 -> {
            StringUtils.getString(R.string.one_day_ago).format(elapsed.days)
        }
        elapsed.days == 2 -> {
            StringUtils.getString(R.string.two_days_ago).format(elapsed.days)
        }
        elapsed.days in 3..7 -> {
            StringUtils.getString(R.string.three_to_ten_days_ago).format(elapsed.days)
        }
        // 1h and 2h
        elapsed.hours == 1 -> StringUtils.getString(R.string.an_hour_ago, elapsed.hours)
        elapsed.hours == 2 -> StringUtils.getString(R.string.two_hours_ago, elapsed.hours)
        elapsed.hours in 3..10 -> StringUtils.getString(R.string.three_to_ten_hours_ago, elapsed.hours)
        elapsed.hours in 11..23 -> StringUtils.getString(R.string.eleven_to_infinity_hours_ago).format(elapsed.hours)
        // 1m and 2m
        elapsed.minutes == 1 -> StringUtils.getString(R.string.a_minute_ago, elapsed.minutes)
        elapsed.minutes == 2 -> StringUtils.getString(R.string.two_minutes_ago, elapsed.minutes)
        elapsed.minutes in 3..10 -> StringUtils.getString(R.string.three_to_ten_minutes_ago, elapsed.minutes)
        // minutes で 表示形式がない場合は eleven_to_infinity minutes で表示する
        elapsed.minutes > 10 -> StringUtils.getString(R.string.eleven_to_infinity_minutes_ago, elapsed.minutes)
        else -> StringUtils.getString(R.string.just_now)
    }
}

// Formats this date with the given pattern in Locale.US.
fun java.util.Date.formatWithPattern(pattern: String = "MM-dd HH:mm"): String =
    SimpleDateFormat(pattern, Locale.US).format(this)

/**
 * A born baby gets a label, a colon and the age since birth; a birthday after today gives only the
 * label and colon, because ageSinceToday returns an empty string. For an unborn baby, more than 42
 * weeks shows the plain pregnancy text. A missing birthday or pregnancy date returns an empty
 * string.
 */
fun Baby.ageTextForDisplay(): String {
    var ageText = ""
    if (isBorn) {
        val birthDay = this.birthDayAsLocalDate
        if (birthDay != null) {
            ageText = StringUtils.getString(R.string.baby_age) + ": " + birthDay.ageSinceToday()
        }
    } else {
        val pregnancyDate: PregnancyDate? = this.getPregnancyBabyDate()
        if (pregnancyDate != null) {
            // Pregnancy dates beyond 42 weeks are not passed to PregnancyFormatter.
            ageText = if (pregnancyDate.weeks > 42) {
                StringUtils.getString(R.string.pregnancy)
            } else {
                StringUtils.getString(
                    R.string.pregnant_baby_desc_format,
                    PregnancyFormatter.formatPregnancyDate(pregnancyDate, false)
                )
            }
        }
    }
    return ageText
}

// The helpers above in the other call forms that their callers use.

@JvmName("ageOrWeekdayOf")
fun ageOrWeekday(date: LocalDate, birthday: LocalDate): String = date.ageOrWeekday(birthday)

@JvmName("ageSinceTodayOf")
fun ageSinceToday(birthday: LocalDate): String = birthday.ageSinceToday()

@JvmName("babyAgeTextOf")
fun babyAgeText(date: LocalDate, birthday: LocalDate): String = date.babyAgeText(birthday)

@JvmName("formatIsoDateOf")
fun formatIsoDate(date: LocalDate): String = date.formatIsoDate()

@JvmName("formatPostDateOf")
fun formatPostDate(date: LocalDate): String = date.formatPostDate()

@JvmName("formatPostDateLegacyOf")
fun formatPostDateLegacy(date: java.util.Date): String = date.formatPostDateLegacy()

@JvmName("formatPostDateTimeOf")
fun formatPostDateTime(time: DateTime): String = time.formatPostDateTime()

@JvmName("formatOrNowOf")
fun DateTime?.formatOrNow(): String = formatOrNow(this)

@JvmName("isTeflyUriOf")
fun Uri?.isTeflyUri(): Boolean = isTeflyUri(this)

/**
 * Property form of isTeflyUri for a non-null Uri.
 */
val Uri.isAppUri: Boolean get() = isTeflyUri(this)

/**
 * Gives the same yyyy-MM-dd text as formatIsoDate.
 */
fun LocalDate.toPostParamDateString(): String = formatIsoDate()

fun java.util.Date.timeAgoLegacy(): String = timeAgo()

@JvmName("timeAgoLegacyOf")
fun timeAgoLegacy(date: java.util.Date): String = date.timeAgo()

fun Baby.babyAgeLabel(): String = ageTextForDisplay()

@JvmName("babyAgeLabelOf")
fun babyAgeLabel(baby: Baby): String = baby.ageTextForDisplay()

/**
 * Only unregisters through unregisterSafely.
 */
fun Bus.unregisterAndSend(target: Any) = unregisterSafely(target)

/**
 * Only unregisters through unregisterSafely.
 */
fun Bus.unused(target: Any) = unregisterSafely(target)
