/*
 * Ad row that reports bannerAdType (also ad()) and inherits its ad model from BabyPageAdBase.
 */
package com.meltatec.teflylife.ui.baby.data

class BabyPageBannerAd: BabyPageAdBase(),BabyPageItem {
    override fun getType(): Int {
        return TYPES2.bannerAdType
    }
}
