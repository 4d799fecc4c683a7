/*
 * Fills the ad loader's position map with ad slots spaced evenly through a list, starting at a
 * fixed index.
 */
package unnamed

import android.content.Context
import com.meltatec.teflylife.utils.DebugLog

class NativeAdsManager(context: Context) : AdLoader(context) {

    override fun start() {
        val start = startIndex
        val step = frequency
        val count = maxCount
        DebugLog.verbose("OMNativeAdsManager", "start : $start  frequency : $step  maxCount : $count")

        // Marks every ad slot: the first at start, then one every step positions.
        for (i in 0 until count) {
            // With start 4 and step 5, three slots land at 4, 9 and 14.
            val index = i * step + start
            adPositions.put(index, true)
            DebugLog.verbose("OMNativeAdsManager", "ad index : $index")

        }
    }

    override val frequency: Int
        get() = 5

    val startIndex: Int
        get() = 4
}
