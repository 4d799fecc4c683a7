/*
 * Data-less row that reports headerType, the code also named by changeMode() and typeHeader.
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageHeader: BabyPageItem {
    override fun getType(): Int {
        return TYPES2.headerType
    }

}
