/*
 * Turns pregnancy numbers into display text and asset paths, and tracks a once-a-day prompt for
 * each baby. The weight and height methods use isWholeNumber to choose between an integer and a
 * decimal format string from resources. Gestation values reach formatWeeksAndDays either as a raw
 * day count through formatGestation or as a PregnancyDate through formatPregnancyDate.
 * shouldPromptModeChange reads a per-baby date from prefs that markModeChangeShown writes, so the
 * prompt is hidden again only after that mark is made.
 */
package com.meltatec.teflylife.ui.pregnancy

import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyDate
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate

object PregnancyFormatter {
    /**
     * Whole values use the integer format, so 3.0 prints as 3; other values such as 3.25 use the
     * decimal format.
     */
    fun formatWeight(weight: Double): String {
        return if (weight.isWholeNumber()) {
            ResourceUtils.getString3(R.string.baby_weight_format_int).format(weight.toInt())
        } else {
            ResourceUtils.getString3(R.string.baby_weight_format).format(weight)
        }
    }

    /**
     * Makes the same whole-versus-decimal choice as formatWeight, but with the second set of
     * weight format strings.
     */
    fun formatWeightAlt(weight: Double): String {
        return if (weight.isWholeNumber()) {
            ResourceUtils.getString3(R.string.baby_weight_format_int2).format(weight.toInt())
        } else {
            ResourceUtils.getString3(R.string.baby_weight_format2).format(weight)
        }
    }

    // value is in mm, not cm
    fun formatHeightAlt(value: Double): String {
        return when {
            // Values above 10 mm are shown in cm: 125 becomes 12.5 and uses the decimal format,
            // while 120 becomes 12 and uses the integer format. Exactly 10 is not above 10, so it
            // stays in mm.
            value > 10 -> {
                val height = value / 10
                if (height.isWholeNumber()) {
                    ResourceUtils.getString3(R.string.baby_height_format_int2).format(height.toInt())
                } else {
                    ResourceUtils.getString3(R.string.baby_height_format2).format(height)
                }
            }
            // At or below 10 the value stays in mm, so 8 uses the mm integer format and 8.5 uses
            // the mm decimal one.
            value.isWholeNumber() -> {
                ResourceUtils.getString3(R.string.baby_height_format_mm_int2).format(value.toInt())
            }
            else -> {
                ResourceUtils.getString3(R.string.baby_height_format_mm2).format(value)
            }
        }
    }

    /**
     * Follows the same rule as formatHeightAlt, where values above 10 mm are divided by 10 into
     * cm, but uses the first set of height format strings.
     */
    fun formatHeight(value: Double): String {
        return when {
            value > 10 -> {
                val height = value / 10
                if (height.isWholeNumber()) {
                    ResourceUtils.getString3(R.string.baby_height_format_int).format(height.toInt())
                } else {
                    ResourceUtils.getString3(R.string.baby_height_format).format(height)
                }
            }
            value.isWholeNumber() -> {
                ResourceUtils.getString3(R.string.baby_height_format_mm_int).format(value.toInt())
            }
            else -> {
                ResourceUtils.getString3(R.string.baby_height_format_mm).format(value)
            }
        }
    }

    /**
     * A value counts as whole when its remainder by 1 is not positive: 3.0 % 1 is 0 and counts,
     * while 3.5 % 1 is 0.5 and does not.
     */
    fun Double.isWholeNumber(): Boolean {
        return this % 1 <= 0
    }

    /**
     * Maps a zero-based page position to a one-based asset file. Position 0 gives week 1 and 37
     * gives week 38. Anything above 38 is clamped to the week 39 image, so positions 38 and 39
     * share it.
     */
    fun getBabyImageUrl(tabPosition: Int): String {
        val basePath = "asset:///pregnancy_imgs/baby/"
        return when {
            tabPosition > 38 -> basePath + "pregnancy_week_39.png"
            tabPosition < 1 -> basePath + "pregnancy_week_1.png"
            else -> "${basePath}pregnancy_week_${tabPosition + 1}.png"
        }
    }

    /**
     * Uses the same zero-based to one-based mapping for the mom image, clamped to weeks 1 to 40:
     * position 0 gives o_week_1 and position 39 gives o_week_40.
     */
    fun getMomImageUrl(tabPosition: Int): String {
        val basePath = "asset:///pregnancy_imgs/mom/"
        return when {
            tabPosition > 39 -> basePath + "o_week_40.png"
            tabPosition < 0 -> basePath + "o_week_1.png"
            else -> "${basePath}o_week_${tabPosition + 1}.png"
        }
    }

    /**
     * A week count of 1 is passed to TimeUtils with an explicit flag, while other counts use its
     * default. The short flag matters only when days is 1 or 2, where it puts the days part on a
     * new line instead of after a space.
     */
    fun formatWeeksAndDays(weeks: Int, days: Int, short: Boolean): String {
        return when {
            // Under one week, only the days are shown.
            weeks == 0 -> TimeUtils.formatDaysAge(days, true)
            (days == 0) -> {
                // With no leftover days, only the weeks are shown.
                if (weeks == 1) {
                    TimeUtils.formatWeeksAge(weeks, true)
                } else {
                    TimeUtils.formatWeeksAge(weeks)
                }
            }
            days in 1..2 -> {
                if (weeks == 1) {
                    TimeUtils.formatWeeksAge(weeks, false) + "${if(short) "\n" else " "}${ResourceUtils.getString3(R.string.and)}" + TimeUtils.formatDaysAge(days)
                } else {
                    TimeUtils.formatWeeksAge(weeks) + "${if(short) "\n" else " "}${ResourceUtils.getString3(R.string.and)}" + TimeUtils.formatDaysAge(days)
                }
            }
            else -> {
                // Three or more days always join with a single space, whatever short is.
                if (weeks == 1) {
                    TimeUtils.formatWeeksAge(weeks, false) + " " + ResourceUtils.getString3(R.string.and) + TimeUtils.formatDaysAge(days)
                } else {
                    TimeUtils.formatWeeksAge(weeks) + " " + ResourceUtils.getString3(R.string.and) + TimeUtils.formatDaysAge(days)
                }
            }
        }
    }

    /**
     * Splits a day count into whole weeks and a remainder: 17 days gives 2 weeks and 3 days, and
     * 15 gives 2 weeks and 1 day, which takes the line-break branch when short is true.
     */
    fun formatGestation(gestationalDays: Int, short: Boolean = true): String {
        val weeks = gestationalDays / 7
        val days = gestationalDays - weeks * 7
        return formatWeeksAndDays(weeks, days, short)
    }

    fun formatPregnancyDate(date: PregnancyDate, short: Boolean): String {
        return formatWeeksAndDays(date.weeks, date.daysWithoutWeeks(), short)
    }

    /**
     * Returns false without reading prefs when there is no pregnancy date or fewer than 38 weeks
     * have passed.
     */
    fun shouldPromptModeChange(baby: Baby): Boolean {
        val pregnancyDate = baby.getPregnancyBabyDate()
        if (pregnancyDate == null || pregnancyDate.weeks < 38) {
            return false
        }

        // The key is per baby uuid and holds LocalDate's ISO date text, so the prompt is
        // suppressed only on the day stored by markModeChangeShown. A missing key yields null,
        // which never equals today.
        val lastModePromptShownDateString = App.api.getPrefs().getString("last_close_change_baby_mode_" + baby.uuid, null)
        val today = LocalDate.now()
        val todayString = today.toString()
        return lastModePromptShownDateString != todayString
    }

    /**
     * Records today's date for this baby, so shouldPromptModeChange returns false for the rest of
     * that day.
     */
    fun markModeChangeShown(baby: Baby) {
        App.api.getPrefs().putString("last_close_change_baby_mode_" + baby.uuid, LocalDate.now().toString())
    }
}

/**
 * Lets code refer to the same object by either name.
 */
typealias PregnancyHelper = PregnancyFormatter
