/*
 * Marks one ad slot per getCount() in the inherited positions map: the first three go at 1, 5 and
 * 9, and later ones go every getInterval() items starting at 13.
 */
package unnamed

import android.content.Context
import com.meltatec.teflylife.utils.DebugLog

class NativeAdPositions(context: Context) : AdLoader(context) {

    override fun getInterval(): Int {
        return 5
    }

    override fun fillPositions() {
        val interval = getInterval()
        val count = getCount()
        var i = 0
        while (i < count) {
            val index: Int
            if (i == 0) {
                index = 1
            } else if (i == 1) {
                index = 5
            } else if (i == 2) {
                index = 9
            } else {
                // For i = 3, 4 and 5, this gives 13, 18 and 23.
                index = (i - 3) * interval + 13
            }
            positions.put(index, true)
            DebugLog.verbose("OMNativeAdsManager", "index : $index")
            i++
        }
    }
}
