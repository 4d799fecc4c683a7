/*
 * Binds a native ad from an AdLoader.AdViewModel into the OmNativeAdView of a RecyclerView row,
 * with the work wrapped in runSafely; bind only forwards to bindNativeAd.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.adlibrary.view.OmNativeAdView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.runSafely
import unnamed.AdLoader

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindNativeAd(adViewModel: AdLoader.AdViewModel?) {
        runSafely {
            // A null view model or null ad data ends the block early, leaving the ad view and the
            // row's tag unchanged.
            val nativeAdData = adViewModel?.getNativeAdData() ?: return@runSafely
            itemView.findViewById<OmNativeAdView>(ViewIds.adView).setOmNativeAdBean(nativeAdData)
            itemView.tag = nativeAdData.getAdId()
        }
    }

    fun bind(adViewModel: AdLoader.AdViewModel?) = bindNativeAd(adViewModel)
}
