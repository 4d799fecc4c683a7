/*
 * Implements a horizontal strip of gestation tabs as a pager that shows three pages at a time,
 * with an invisible padding page at each end. The adapter reports pageCount + 2 positions, and
 * real position p shows the label for p while its tag and click callback use p - 1.
 * setFirstTabPosition marks one page to be drawn once at full size with the accent background.
 * setCurrentPage adds an offset that depends on layout direction before scrolling.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.booking.rtlviewpager.RtlViewPager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.widget.CachedPagerAdapter
import com.onemenaapp.teflylife.R

class PregnancyIndicator(context: Context, attrs: AttributeSet? = null)
    : RtlViewPager(context, attrs) {

    private val rtl = App.isRtl()

    fun setCurrentPage(pageIndex: Int) {
        // In LTR the target item is pageIndex + 2, and in RTL it is pageIndex unchanged; for
        // example, page 5 becomes item 7 in LTR. The scroll is animated and is skipped when the
        // pager is already on that item.
        val offset = if (rtl) 0 else 2
        if (currentItem != pageIndex + offset) {
            setCurrentItem(pageIndex + offset, true)
        }
    }

    /**
     * The cast throws if the adapter set on this pager is not a ScrollablePagerAdapter.
     */
    fun setFirstTabPosition(pos: Int) {
        (adapter as ScrollablePagerAdapter).setFirstTab(pos)
    }

    class ScrollablePagerAdapter : CachedPagerAdapter() {
        var pageCount = 0
        var firstTabPosition = 0

        var pageClickListener : ((Int) -> Unit)? = null

        override fun getCount(): Int {
            // For example, pageCount 40 gives 42 positions, where 0 and 41 are the padding pages.
            return pageCount + 2
        }
        fun setFirstTab(pos: Int) {
            firstTabPosition = pos
        }

        override fun createView(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pregnancy_page_indicator, parent, false)
        }

        override fun bindView(itemView: View, position: Int) {
            // The padding pages end up tagged -1 and pageCount.
            itemView.tag = position - 1
            // the first and last pages are invisible padding pages
            if (position != 0 && position != count - 1) {
                // Only the first bound view that matches gets the highlight, because
                // firstTabPosition is reset to -1 right after. Every other real page is drawn at
                // 0.7 scale.
                if (firstTabPosition != -1 && position == firstTabPosition + 1) {
                    itemView.scaleX = 1.0f
                    itemView.scaleY = 1.0f
                    itemView.findViewById<TextView>(ViewIds.tvFloatTab)
                            .setBackgroundResource(R.drawable.rect_accent_corner_8dp)
                    firstTabPosition = -1
                } else {
                    itemView.scaleX = 0.7f
                    itemView.scaleY = 0.7f
                }
                itemView.findViewById<TextView>(ViewIds.tvFloatTab).text = PregnancyFormatter.formatGestation(position)
                itemView.setOnThrottledClick { pageClickListener?.invoke(position -1) }
                // A view that was bound as a padding page earlier is made visible again here.
                if (itemView.visibility == View.INVISIBLE) {
                    itemView.visibility = View.VISIBLE
                }
            } else {
                itemView.visibility = View.INVISIBLE
            }
        }

        override fun getPageWidth(position: Int): Float {
            // Each page takes a third of the pager's width, so three pages are visible at once.
            return 1f / 3
        }
    }
}
