/*
 * Maps a Baby to a BabyStage: an unborn baby gives pregnancy, otherwise the whole days from the
 * birth date to today pick lactation, postpartum or baby.
 */
package com.meltatec.teflylife.ui.doeat

import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.isBorn
import org.joda.time.Days
import org.joda.time.LocalDate

object BabyStageResolver {
    fun resolveStage(baby: Baby): BabyStage {
        if (!baby.isBorn()) return BabyStage.pregnancy

        // A born baby with no birth date falls back to the baby stage.
        val birthDate = baby.birthDayAsLocalDate ?: return BabyStage.baby
        val daysBetween = Days.daysBetween(birthDate, LocalDate.now()).days
        // Days since birth: 0..90 -> lactation, 91..270 -> postpartum, anything else -> baby
        return when {
            daysBetween < 0 || daysBetween > 90 -> if (daysBetween in 91..270) BabyStage.postpartum else BabyStage.baby
            else -> BabyStage.lactation
        }
    }
}
