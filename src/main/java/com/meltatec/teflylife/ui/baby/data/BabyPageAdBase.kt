package com.meltatec.teflylife.ui.baby.data

import unnamed.AdLoader
import unnamed.JsonKey

open class BabyPageAdBase {

    /**
     * Filled from the "omNativeAdPlaceHolder" JSON key; it stays null until then.
     */
    @JsonKey("omNativeAdPlaceHolder")
    var omNativeAdPlaceHolder: AdLoader.AdViewModel? = null

}
