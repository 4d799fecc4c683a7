// Stand-in for the maker's own ad library's native-ad list loader (see AdConfig.kt), the base of the
// app's NativeAdsManager, NativeAdPositions and NativeAdsPlacer. Its subclasses choose where ads go
// in a list; ads are only placed once loaded, and none is loaded here, so lists come back as given
// and no ad is handed out.
package unnamed

import android.content.Context
import android.util.SparseBooleanArray

abstract class AdLoader(protected val context: Context) {

    /** The list positions chosen for ads, filled by the subclass's placement hook. */
    protected val adPositions = SparseBooleanArray()
    protected val positions: SparseBooleanArray get() = adPositions
    protected fun getPlacements(): SparseBooleanArray = adPositions

    protected open val frequency: Int get() = 5
    protected open val maxCount: Int get() = 10

    protected open fun getInterval(): Int = frequency
    protected open fun getCount(): Int = maxCount
    protected open fun getAdCount(): Int = maxCount

    // The placement hooks, under the names the three managers use.
    protected open fun start() {}
    protected open fun fillPositions() {}
    open fun placeAds() {}

    fun getAdItems(offset: Int, items: List<Any>?, itemClassName: String): List<Any> = items.orEmpty()

    fun insertAds(offset: Int, items: List<Any>?, itemClassName: String): List<Any> = items.orEmpty()

    fun nextAd(): NativeAdData? = null

    fun createViewModel(): AdViewModel? = null

    /** A list item that shows the ad loaded for its position, once there is one. */
    open class AdViewModel {
        fun getNativeAdData(): NativeAdData? = null
    }
}
