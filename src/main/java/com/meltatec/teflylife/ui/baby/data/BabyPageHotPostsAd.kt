/*
 * Ad row for hot posts; @Keep stops code shrinking from removing or renaming it.
 */
package com.meltatec.teflylife.ui.baby.data

import androidx.annotation.Keep

@Keep
class BabyPageHotPostsAd : BabyPageAdBase(), BabyPageItem {
    override fun getType(): Int {
        return TYPES2.hotPostsAdType
    }
}
