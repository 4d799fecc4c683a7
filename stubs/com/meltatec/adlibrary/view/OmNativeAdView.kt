// Stand-in for the maker's own ad library's native ad view (com.meltatec.adlibrary, not published):
// it would draw the ad it is given; no ad is loaded here, so it stays empty.
package com.meltatec.adlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.NativeAdData

class OmNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var ad: NativeAdData? = null

    fun setOmNativeAdBean(ad: NativeAdData) {
        this.ad = ad
    }
}
