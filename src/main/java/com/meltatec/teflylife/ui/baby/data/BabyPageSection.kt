/*
 * Data-less row that reports sectionType (0), the lowest code, so it sorts first.
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageSection: BabyPageItem {
    override fun getType(): Int {
        return TYPES2.sectionType
    }
}
