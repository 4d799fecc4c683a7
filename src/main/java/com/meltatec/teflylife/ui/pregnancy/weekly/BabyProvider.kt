/*
 * Lets a host hand out its optional Baby, also aliased WeeklyListener.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import com.meltatec.teflylife.data.model.Baby

interface BabyProvider {
    fun getBaby(): Baby?
}

typealias WeeklyListener = BabyProvider
