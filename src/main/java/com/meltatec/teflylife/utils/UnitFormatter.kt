/*
 * Turns a count into a label for display. formatUnitItem and formatTimes return the bare number
 * when the app language is "en". Otherwise, and always in formatFollowers, they choose a string
 * resource by the range the amount falls in and insert the amount into it.
 */
package com.meltatec.teflylife.utils

import android.content.Context
import com.meltatec.teflylife.base.LanguageHelper
import com.onemenaapp.teflylife.R

object UnitFormatter {

    fun formatUnitItem(context: Context, amount: Int): String {
        return if (LanguageHelper.getLanguage(context) == "en") {
            "${amount}"
        } else {
            // For example, 5 falls in 3..10 and uses unit_three_to_ten_item, while 1, 11, 0 and
            // negative amounts all use unit_normal_item.
            when (amount) {
                in 3..10 -> String.format(ResourceUtils.getString3(R.string.unit_three_to_ten_item), amount)
                else -> String.format(ResourceUtils.getString3(R.string.unit_normal_item), amount)
            }
        }
    }

    fun formatTimes(context:Context ,amount: Int): String {
        return if (LanguageHelper.getLanguage(context) == "en") {
            "${amount}"
        } else {
            when (amount) {
                1 -> String.format(ResourceUtils.getFormattedString(R.string.unit_one_time, amount))
                2 -> String.format(ResourceUtils.getFormattedString(R.string.unit_two_time, amount))
                in 3..10 -> String.format(ResourceUtils.getString3(R.string.unit_three_to_ten_times), amount)
                else -> String.format(ResourceUtils.getString3(R.string.unit_more_than_ten_times), amount)
            }
        }
    }

    fun formatFollowers(amount: Int): String {
        return when (amount) {
            // Counts 1 and 2 share the unit_one_two_follower resource, so their labels differ only
            // in the number inserted.
            1 -> String.format(ResourceUtils.getFormattedString(R.string.unit_one_two_follower, amount))
            2 -> String.format(ResourceUtils.getFormattedString(R.string.unit_one_two_follower, amount))
            in 3..10 -> String.format(ResourceUtils.getString3(R.string.unit_three_to_ten_followers), amount)
            else -> String.format(ResourceUtils.getString3(R.string.unit_more_than_ten_follower), amount)
        }
    }


}
