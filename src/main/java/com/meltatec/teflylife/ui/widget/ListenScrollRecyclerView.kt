/*
 * Adds up every scroll offset since the list was created and passes the running totals, not the
 * per-event deltas, to onRecyclerViewScroll at most once every 500 ms.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ListenScrollRecyclerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var totalDx = 0
    private var totalDy = 0
    var onRecyclerViewScroll: ((dx: Int, dy: Int) -> Unit)? = null
    var lastUpdateStateTime = 0L

    // when false, the reported scroll offsets are negated
    private var forwardDirection = true

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The layout direction is fixed to left-to-right on API 17 and above, whatever the
            // locale.
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalDx += dx
                totalDy += dy
                val currentTime = System.currentTimeMillis()
                // lastUpdateStateTime starts at 0, so the first scroll always reports. Events
                // inside the 500 ms window still update the totals, but they are reported only
                // with a later scroll, so the final offset of a burst waits for the next scroll.
                if (currentTime - lastUpdateStateTime > 500) {
                    if (forwardDirection) {
                        onRecyclerViewScroll?.invoke(totalDx, totalDy)
                    } else {
                        onRecyclerViewScroll?.invoke(-totalDx, -totalDy)
                    }
                    lastUpdateStateTime = currentTime
                }
            }

        })
    }
}
