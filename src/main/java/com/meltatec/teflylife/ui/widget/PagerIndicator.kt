/*
 * Owns its ViewPager and dot row, and lays them out anew on each bindAdapter. The pager is
 * weighted to fill the height and the dots wrap below or above it. One 6dp dot view is made per
 * page at bind time, and the page-change listener set in init recolours the dots on every page
 * selection.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.base.dpToPx
import com.onemenaapp.teflylife.R

/**
 * A ViewPager with a row of page dots, the current page's dot highlighted. The dots go above the
 * pager unless isIndicatorBelowPager says below.
 */
abstract class PagerIndicator<A : PagerAdapter> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager(context)
    private val dots = LinearLayout(context)

    /**
     * Set only through bindAdapter, which also hands the adapter to the pager.
     */
    var adapter: A? = null
        private set

    init {
        orientation = VERTICAL
        dots.orientation = HORIZONTAL
        dots.gravity = Gravity.CENTER
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectDot(position)
        })
    }

    open fun isIndicatorBelowPager(): Boolean = false

    fun bindAdapter(adapter: A) {
        this.adapter = adapter
        viewPager.adapter = adapter
        // Clears both children first, so binding again does not add the pager and dots a second
        // time.
        removeAllViews()
        // Zero height with weight 1 gives the pager all the height the dots leave.
        val pagerParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        val dotsParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (isIndicatorBelowPager()) {
            addView(viewPager, pagerParams)
            addView(dots, dotsParams)
        } else {
            addView(dots, dotsParams)
            addView(viewPager, pagerParams)
        }
        dots.removeAllViews()
        val size = context.dpToPx(6f).toInt()
        val margin = context.dpToPx(4f).toInt()
        // The dot count is fixed at bind time; a later change in the adapter's count adds or
        // removes no dots.
        for (i in 0 until adapter.count) {
            dots.addView(View(context), LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
        }
        // A single page needs no dots.
        dots.visibility = if (adapter.count > 1) View.VISIBLE else View.GONE
        // Colours the dots for the current item straight away; until then they have no background.
        selectDot(viewPager.currentItem)
    }

    private fun selectDot(position: Int) {
        for (i in 0 until dots.childCount) {
            // E.g. with 3 pages at position 1, dot 1 gets colorAccent and dots 0 and 2 get
            // color_d8.
            val color = if (i == position) R.color.colorAccent else R.color.color_d8
            dots.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, color))
            }
        }
    }
}
