/*
 * Data-less row that reports bannerType, the code also named by hotSpots() and hotPosts.
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageBanner : BabyPageItem {
    override fun getType(): Int {
        return TYPES2.bannerType
    }
}
