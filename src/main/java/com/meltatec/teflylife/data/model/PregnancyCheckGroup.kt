/*
 * Groups the PregnancyCheck items that share one start and end week.
 */
package com.meltatec.teflylife.data.model

class PregnancyCheckGroup(
        val startWeek: Int,
        val endWeek: Int
) {

    var checks: MutableList<PregnancyCheck> = mutableListOf()
}
