/*
 * A weekly pregnancy text entry for either the baby or the mother, shown in the weekly list.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.ui.pregnancy.weekly.WeeklyListItem

open class PregnancyWeekly : WeeklyListItem {

    var week: Int = 0

    var isBaby: Boolean = false

    var content: String? = null

    var imageUrl: String? = null

    constructor()

    constructor(week: Int, isBaby: Boolean, content: String) {

        this.week = week

        this.isBaby = isBaby

        this.content = content

        // The image URL is derived from week and isBaby only in this constructor; setting those
        // fields later leaves it unchanged.
        this.imageUrl = if (isBaby) {

            PregnancyFormatter.getBabyImageUrl(week)

        } else {

            PregnancyFormatter.getMomImageUrl(week)

        }
    }

    override fun getListType(): Int {

        // isBaby picks the list row type.
        return if (isBaby) {

            WeeklyListItem.TYPES.babyType()

        } else {

            WeeklyListItem.TYPES.momType()

        }
    }
}
