// Stand-in for the maker's own ad library's native ad data (see AdConfig.kt): one loaded ad from
// AdMob or Facebook Audience Network with the tier, source, type and platform it was loaded for.
package unnamed

import com.facebook.ads.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdData private constructor(private val admobAd: UnifiedNativeAd?, private val facebookAd: NativeAd?) {
    constructor(ad: UnifiedNativeAd) : this(ad, null)
    constructor(ad: NativeAd) : this(null, ad)

    var tier: String? = null
    var source: String? = null
    var type: String? = null
    var platform: String? = null

    fun getId(): String? = facebookAd?.id ?: admobAd?.headline

    fun getAdId(): String? = getId()

    fun adKey(): String = "$source:${getId()}"

    fun adInfo(): String = "$source/$type/$tier/$platform"
}
