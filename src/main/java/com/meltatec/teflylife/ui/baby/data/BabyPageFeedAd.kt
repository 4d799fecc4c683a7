/*
 * Ad row that reports feedAdType (also ad2()) and inherits its ad model from BabyPageAdBase.
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageFeedAd: BabyPageAdBase(),BabyPageItem {
    override fun getType(): Int {
        return TYPES2.feedAdType
    }
}
