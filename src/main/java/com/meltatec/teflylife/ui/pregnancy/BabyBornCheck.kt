/*
 * Predicate that reads the wrapped baby's isBorn flag each time it is invoked.
 */
package com.meltatec.teflylife.ui.pregnancy

import com.meltatec.teflylife.data.model.Baby

internal class BabyBornCheck(private val baby: Baby) : () -> Boolean {
    override fun invoke() = baby.isBorn
}
