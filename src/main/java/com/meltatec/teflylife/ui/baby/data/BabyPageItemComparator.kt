/*
 * Sorts page items by their type code, lowest first, and puts null items after all non-null ones.
 * Items with equal codes compare as 0, so a stable sort such as Collections.sort keeps their
 * original order.
 */
package com.meltatec.teflylife.ui.baby.data

import java.util.Comparator

class BabyPageItemComparator : Comparator<BabyPageItem> {
    /**
     * For example, a remind item (4) compared with a tips item (5) returns -1. A remind item
     * compared with null also returns -1, so the null item goes last.
     */
    override fun compare(f1: BabyPageItem?, f2: BabyPageItem?): Int {
        if (f1 == null && f2 == null) {
            return 0
        } else if (f1 != null && f2 == null) {
            return -1
        } else if (f1 == null && f2 != null) {
            return 1
        } else {
            if (f1 != null) {
                val f1Type = f1.getType()
                if (f2 != null) {
                    val f2Type = f2.getType()
                    return if (f1Type == f2Type) {
                        0
                    } else if (f1Type > f2Type) {
                        1
                    } else
                        -1
                } else {
                    throw NullPointerException()
                }
            } else {
                throw NullPointerException()
            }
        }
    }
}
