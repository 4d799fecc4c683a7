/*
 * track fastens two listeners to a RecyclerView, one for when scrolling stops and one for layout
 * changes, and both call record for the same page key. record reads the visible range from the
 * layout manager and adds each unseen position to that key's set, logging it. Every call to track
 * adds new listeners, though repeated records change nothing since the sets drop duplicates.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.meltatec.teflylife.utils.DebugLog

/**
 * Records which rows of a list have been on screen, per page key: each time the list settles or is
 * laid out, the visible adapter positions not seen before are added to [exposed].
 */
class ExposureTracker {

    /**
     * Page key to the adapter positions already seen on screen under it.
     */
    val exposed = HashMap<String, MutableSet<Int>>()

    fun track(recyclerView: RecyclerView, pageKey: String) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) record(recyclerView, pageKey)
            }
        })
        // Layout changes cover the first display and data changes that bring rows into view
        // without scrolling.
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> record(recyclerView, pageKey) }
    }

    fun attach(recyclerView: RecyclerView, pageKey: String) = track(recyclerView, pageKey)

    private fun record(recyclerView: RecyclerView, pageKey: String) {
        val range = when (val lm = recyclerView.layoutManager) {
            is LinearLayoutManager -> lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager ->
                (lm.findFirstVisibleItemPositions(null).minOrNull() ?: -1)..(lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1)
            else -> return
        }
        val seen = exposed.getOrPut(pageKey) { HashSet() }
        // The filter drops -1 (no visible row), and seen.add is false for a position already
        // recorded, so only new positions are logged.
        range.filter { it >= 0 && seen.add(it) }.forEach {
            DebugLog.verbose("ExposureTracker", "$pageKey exposed $it")
        }
    }
}

typealias ScrollTracker = ExposureTracker
