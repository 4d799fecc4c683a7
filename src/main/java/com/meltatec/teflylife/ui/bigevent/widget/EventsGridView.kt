/*
 * Fills a fixed grid of nine slots with baby event items. It shows each event's icon and tag,
 * marks the event whose tag matches selectedTag, and reports taps through callback. The slots come
 * from an inflated layout; events go into them by list position, so the first event goes in slot
 * 1, and so on.
 */
package com.meltatec.teflylife.ui.bigevent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.BabyEvent
import com.onemenaapp.teflylife.R

class EventsGridView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    val selectedTag: String?
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * The nine slot containers in layout order; list index i maps to containers[i].
   */
  private val containers: List<FrameLayout>

  init {
    FrameLayout.inflate(context, R.layout.layout_events_grid, this)
    this.containers = listOf(
        findViewById(ViewIds.eventsContainer1),
        findViewById(ViewIds.eventsContainer2),
        findViewById(ViewIds.eventsContainer3),
        findViewById(ViewIds.eventsContainer4),
        findViewById(ViewIds.eventsContainer5),
        findViewById(ViewIds.eventsContainer6),
        findViewById(ViewIds.eventsContainer7),
        findViewById(ViewIds.eventsContainer8),
        findViewById(ViewIds.eventsContainer9)
    )
  }

  /**
   * Read when a tap happens, not when bindEvents runs, so a value set after binding still takes
   * effect.
   */
  var callback: ((BabyEvent) -> Unit)? = null

  fun bindEvents(list: List<BabyEvent>) {
    // The list must hold at most nine events, because each index picks a container directly. Slots
    // past the list's size are left untouched.
    list.forEachIndexed { index, event ->
      containers[index].apply {
        visibility = View.VISIBLE

        // Inflated without attaching so that the container's layout params apply; it is added with
        // addView below.
        val view = LayoutInflater.from(this@EventsGridView.context).inflate(R.layout.item_baby_event_select, this, false)

        // Events with no icon keep the icon that the item layout defines.
        event.iconResId?.let {
          view.findViewById<ImageView>(ViewIds.ivEventSelect).setImageResource(it)
        }

        view.findViewById<TextView>(ViewIds.tvEventSelect).text = event.tag

        // An empty or null selectedTag marks nothing, even if an event's tag is empty.
        if (!selectedTag.isNullOrEmpty() && event.tag == this@EventsGridView.selectedTag) {
          view.findViewById<ImageView>(ViewIds.ivRadioEventSelect)
              .setBackgroundResource(R.drawable.shape_point_accent)
        }

        // Throttled so that rapid taps do not fire the callback repeatedly.
        setOnThrottledClick(view) {
          callback?.invoke(event)
        }

        addView(view)
      }
    }
  }
}
