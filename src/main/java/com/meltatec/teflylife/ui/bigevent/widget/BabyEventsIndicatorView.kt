/*
 * Shows baby events as pages of up to nine in a pager with an indicator below it. showEvents cuts
 * the flat list into page-sized slices and binds a new GroupPagerAdapter. The adapter creates one
 * EventsGridView per page and fills it with that page's slice. The click callback goes from the
 * view to the adapter, and from the adapter into each grid when the grid is created.
 */
package com.meltatec.teflylife.ui.bigevent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.ui.widget.CachedPagerAdapter
import com.meltatec.teflylife.ui.widget.PagerIndicator

class BabyEventsIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PagerIndicator<BabyEventsIndicatorView.GroupPagerAdapter>(context, attrs, defStyleAttr) {

  var callback: ((BabyEvent) -> Unit)? = null
    set(value) {
      field = value
      (adapter as GroupPagerAdapter).updateCallback(value)
    }

  fun showEvents(eventList: List<BabyEvent>, selectedTag: String?) {
    // Split the events into pages of nine; the last page holds the remainder
    val pageSize = (eventList.size + 8) / 9
    // Number of events on the last page: 20 events give 20 - 2 * 9 = 2, and exactly 9 events give
    // 9.
    val extraSize = eventList.size - (pageSize - 1) * 9

    val list = mutableListOf<List<BabyEvent>>()

    for (i in 0 until pageSize) {
      val fromIndex = i * 9
      if (i == pageSize - 1) {
        // The last page ends at the list's end: with 20 events it covers indices 18 to 19.
        list += eventList.slice(IntRange(fromIndex, fromIndex + extraSize - 1))
      } else {
        list += eventList.slice(IntRange(fromIndex, fromIndex + 8))
      }
    }

    // Each call builds a new adapter, which takes the current callback and the highlighted tag.
    bindAdapter(GroupPagerAdapter(list, this.callback, selectedTag))
  }

  override fun isIndicatorBelowPager() = true

  class GroupPagerAdapter(
      private val eventsGroup: List<List<BabyEvent>>,
      private var callback: ((BabyEvent) -> Unit)?,
      private val selectedTag: String?
  ) : CachedPagerAdapter() {
    override fun getCount() = eventsGroup.size

    fun updateCallback(callback: ((BabyEvent) -> Unit)?) {
      // Only affects grids made by later createView calls.
      this.callback = callback
    }

    override fun bindView(view: View, position: Int) {
      if (view is EventsGridView) {
        view.bindEvents(eventsGroup[position])
      }
    }

    override fun createView(container: ViewGroup): View {
      // Each page grid receives the selected tag so it can mark the matching event.
      return EventsGridView(container.context, null, 0, selectedTag).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.callback = this@GroupPagerAdapter.callback
      }
    }

  }
}
