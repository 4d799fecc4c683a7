// Stand-in for the maker's own ad library (com.meltatec.adlibrary, not published): its ad settings.
// The ad networks' SDKs are never started here, so ads are off and no network counts as
// initialized; the app's ad managers therefore load no ads.
package unnamed

class AdConfig private constructor() {
    fun isAdEnabled(): Boolean = false

    fun isAdmobInitialized(): Boolean = false

    fun isFacebookInitialized(): Boolean = false

    companion object {
        private val instance = AdConfig()

        @JvmStatic fun getInstance(): AdConfig = instance
    }
}
