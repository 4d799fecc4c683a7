/*
 * A GridView that lays out at the full height of all its rows, takes no focus, and swallows
 * exceptions thrown while dispatching touches.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.GridView

class FillParentGridView : GridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super call of each of the three constructors.
     */
    init {
        disableFocus()
    }

    private fun disableFocus() {
        isFocusable = false
        isFocusableInTouchMode = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Int.MAX_VALUE shr 2 is 536870911, which fits the 30 size bits of a MeasureSpec; with
     * AT_MOST, GridView measures every row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        )
    }
}
