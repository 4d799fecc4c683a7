/*
 * Data-less row that reports footerType, the code also named by title(), wellChosen and
 * getWellChosenType().
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageFooter: BabyPageItem {
    override fun getType(): Int {
        return TYPES2.footerType
    }
}
