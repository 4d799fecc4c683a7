// Stand-in for the maker's own ad library (com.meltatec.adlibrary, not published): its ad manager
// singleton and the listener App hands it. Ads come from ad networks that can't be reached here,
// so this stand-in loads and shows no ads and reports no ad events.
package unnamed

import android.content.Context

class OmAdManager private constructor() {
    var isShowAd = false

    fun init(context: Context, testMode: Boolean) {}

    fun setAdListener(listener: AdEventListener) {}

    fun setDebugMode(debug: Boolean) {}

    companion object {
        private val instance = OmAdManager()

        @JvmStatic fun getInstance(): OmAdManager = instance
    }
}

class AdEventListener
