/*
 * Marks slots in getPlacements() by position: the first three loops give 1, 4 and 7, and later
 * loops start at 11 and step by interval + 1.
 */
package unnamed

import android.content.Context
import com.meltatec.teflylife.utils.DebugLog

class NativeAdsPlacer(context: Context) : AdLoader(context) {

    override fun placeAds() {
        // the first three ads sit at fixed positions, then one ad every (interval + 1) items
        val interval = getInterval()
        val adCount = getAdCount()

        for (loop in 0 until adCount) {
            val index: Int
            when {
                loop == 0 -> index = 1
                loop == 1 -> index = 4
                loop == 2 -> index = 7
                else -> {
                    val scr = loop - 3
                    // With interval 3, loops 3, 4 and 5 give 11, 15 and 19; the gap from 7 to 11
                    // is four whatever the interval.
                    index = 11 + scr * (1 + interval)
                }
            }
            getPlacements().put(index, true)
            DebugLog.verbose("OMNativeAdsManager", "index : $index")
        }
    }
}
