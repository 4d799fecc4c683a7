/*
 * Turns the upward offset of a list's first item into a fraction between 0 and 1 over scrollRange
 * pixels. On each scroll it passes that fraction, with the context, to scrollFractionListener.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.catchError

class ScrollFractionListener(private val scrollRange: Float) : RecyclerView.OnScrollListener() {

    var scrollFractionListener: ((Context, Float) -> Unit)? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val context = recyclerView.context ?: return
        // The whole block, including the cast to LinearLayoutManager, runs inside catchError.
        catchError {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            // Once item 0 is no longer the first visible position, no value is sent until it is
            // back.
            if (layoutManager.findFirstVisibleItemPosition() != 0) return@catchError
            val firstVisibleView = layoutManager.findViewByPosition(0)
            firstVisibleView?.run {
                (-y / (1.0f * scrollRange)).coerceAtMost(1.0f).coerceAtLeast(0.0f).let {
                    scrollFractionListener?.invoke(context, it)
                }
            }
        }
    }

}
