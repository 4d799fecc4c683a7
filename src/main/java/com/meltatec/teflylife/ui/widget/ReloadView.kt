/*
 * Shows an empty or error state with a picture, a title, a subtitle and a refresh button, all set
 * from styled attributes when inflated. A refresh click swaps the button for a spinner and calls
 * onRefresh. The caller must then call showRetryButton to swap them back, because nothing here
 * does that on its own.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.meltatec.teflylife.StyleableAttrs
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R

class ReloadView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The setter has a JVM name so it does not clash with setOnRefresh below, which Java callers
     * can use instead.
     */
    var onRefresh: (() -> Unit)? = null
        @JvmName("onRefreshTo") set

    fun setOnRefresh(block: (() -> Unit)?) {
        onRefresh = block
    }


    fun setEmptyTitle(@StringRes resId: Int) {
        findViewById<TextView>(ViewIds.tvEmptyTitle).setText(resId)
    }

    init {
        View.inflate(context, R.layout.layout_reload_view, this)

        context.obtainStyledAttributes(attrs, StyleableAttrs.ReloadView).run {
            val emptyHint = getDrawable(1)
            val emptyTitle = getText(3)
            val emptySubTitle = getText(2)
            val refreshBtnText = getText(4)
            val showRefreshButton = getBoolean(5, true)
            val btnBackground = getDrawable(0)
            recycle()

            // button
            if (showRefreshButton) {
                findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the space of the refresh area in the layout.
                findViewById<FrameLayout>(ViewIds.layoutRefresh).visibility = View.INVISIBLE
            }
            findViewById<ImageView>(ViewIds.ivEmptyHintPicture).setImageDrawable(emptyHint)
            findViewById<TextView>(ViewIds.tvEmptyTitle).text = emptyTitle
            findViewById<TextView>(ViewIds.tvEmptySubTitle).text = emptySubTitle
            btnBackground?.let {
                findViewById<TextView>(ViewIds.btnRefresh).setBackgroundDrawable(it)
            }
            // A null or blank button text leaves the layout's own label in place.
            if (!refreshBtnText.isNullOrBlank()) {
                findViewById<TextView>(ViewIds.btnRefresh).text = refreshBtnText
            }
        }

        // No click handler is attached in the layout editor preview.
        if (!isInEditMode) {
            findViewById<TextView>(ViewIds.btnRefresh).setOnThrottledClick {
                findViewById<TextView>(ViewIds.btnRefresh).visibility = View.INVISIBLE
                findViewById<NashProgressbar>(ViewIds.pbRefresh).visibility = View.VISIBLE
                onRefresh?.invoke()
            }
        }
    }

    /**
     * Undoes the click state by bringing the button back and hiding the spinner.
     */
    fun showRetryButton() {
        findViewById<TextView>(ViewIds.btnRefresh).visibility = View.VISIBLE
        findViewById<NashProgressbar>(ViewIds.pbRefresh).visibility = View.INVISIBLE
    }

}
