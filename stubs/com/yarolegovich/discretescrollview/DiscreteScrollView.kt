// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not served): a horizontal
// RecyclerView that snaps one item to the centre and reports the item that became current.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val snapHelper = LinearSnapHelper()
    private val listeners = ArrayList<OnItemChangedListener<ViewHolder>>()
    private var slideOnFling = false
    private var transitionTimeMillis = 150

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyCurrent()
            }
        })
    }

    fun setSlideOnFling(result: Boolean) {
        slideOnFling = result
    }

    /**
     * This stub stores the time but reads it nowhere, so a snap keeps RecyclerView's own speed;
     * the library uses it as the duration of the move between items.
     */
    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTimeMillis = millis
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnItemChangedListener(listener: OnItemChangedListener<*>) {
        listeners.add(listener as OnItemChangedListener<ViewHolder>)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean =
        super.fling(if (slideOnFling) velocityX else velocityX.coerceIn(-1, 1) * minFlingVelocity * 2, velocityY)

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        post { notifyPosition(position) }
    }

    private fun notifyCurrent() {
        val view = snapHelper.findSnapView(layoutManager) ?: return
        notifyPosition(getChildAdapterPosition(view))
    }

    private fun notifyPosition(position: Int) {
        if (position == NO_POSITION) return
        val holder = findViewHolderForAdapterPosition(position)
        listeners.forEach { it.onCurrentItemChanged(holder, position) }
    }
}
