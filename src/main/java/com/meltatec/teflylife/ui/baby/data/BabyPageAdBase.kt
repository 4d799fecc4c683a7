/*
 * Gives ad rows one nullable ad model, which Gson reads from the JSON key omNativeAdPlaceHolder.
 */
package com.meltatec.teflylife.ui.baby.data

import unnamed.AdLoader
import com.google.gson.annotations.SerializedName

open class BabyPageAdBase {

    @SerializedName("omNativeAdPlaceHolder")
    var omNativeAdPlaceHolder: AdLoader.AdViewModel? = null

    /**
     * Renamed on the JVM so it does not clash with the property's own generated setter.
     */
    @JvmName("omNativeAdPlaceHolderTo")
    fun setOmNativeAdPlaceHolder(placeHolder: AdLoader.AdViewModel?) { omNativeAdPlaceHolder = placeHolder }

}
