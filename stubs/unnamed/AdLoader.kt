// Stand-in for the maker's own ad library's native-ad list loader (see AdConfig.kt), the base of the
// app's NativeAdsManager, NativeAdPositions and NativeAdsPlacer. Its subclasses choose where ads go
// in a list. While the app's ad switch is on (OmAdManager.isShowAd), a list gets a placeholder item
// at each of those positions; a placeholder shows the ad the app's NativeAdManager hands out, and
// none loads here (AdConfig), so the slots stay empty.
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

    private val nativeAds by lazy { NativeAdManager(context, false) }

    /**
     * [items] (the list page that starts at list position [offset]) with a placeholder item of
     * [itemClassName] at each ad position, while ads are on.
     */
    fun getAdItems(offset: Int, items: List<Any>?, itemClassName: String): List<Any> {
        val list = items.orEmpty()
        if (!OmAdManager.getInstance().isShowAd) return list
        if (adPositions.size() == 0) {
            start()
            fillPositions()
            placeAds()
        }
        val result = ArrayList<Any>(list.size)
        val source = list.iterator()
        while (source.hasNext()) {
            val placeholder = if (adPositions.get(offset + result.size)) placeholder(itemClassName) else null
            result.add(placeholder ?: source.next())
        }
        return result
    }

    fun insertAds(offset: Int, items: List<Any>?, itemClassName: String): List<Any> = getAdItems(offset, items, itemClassName)

    /** A list item of [className] that stands for an ad: its ad view model set, or else its ad position. */
    private fun placeholder(className: String): Any? = try {
        val item = Class.forName(className).getDeclaredConstructor().newInstance()
        val setModel = item.javaClass.methods.firstOrNull { it.name == "setOmNativeAdPlaceHolder" }
        if (setModel != null) setModel.invoke(item, createViewModel())
        else item.javaClass.getMethod("setAdPosition", Int::class.javaPrimitiveType).invoke(item, -1)
        item
    } catch (e: ReflectiveOperationException) {
        null
    }

    fun nextAd(): NativeAdData? = nativeAds.nextAd()

    fun createViewModel(): AdViewModel = AdViewModel(nextAd())

    /** A list item that shows the ad loaded for its position, once there is one. */
    open class AdViewModel(private val nativeAdData: NativeAdData? = null) {
        fun getNativeAdData(): NativeAdData? = nativeAdData
    }
}
