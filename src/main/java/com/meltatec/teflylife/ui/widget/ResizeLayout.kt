/*
 * Infers soft-keyboard show and hide events from how much this layout's height changes between
 * measure passes, and reports them to one listener.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.meltatec.teflylife.utils.DebugLog

class ResizeLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface OnSoftKeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    private var keyboardListener: OnSoftKeyboardListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (keyboardListener != null) {

            // At this point measuredHeight still holds the result of the previous pass, since
            // super.onMeasure runs afterwards. On a 2000px screen the threshold is 500px: going
            // from 1800 to 1200 reports shown, going from 1200 to 1800 reports hidden, and smaller
            // changes report nothing.
            val oldSpec = measuredHeight
            val newSpec = View.MeasureSpec.getSize(heightMeasureSpec)

            DebugLog.verbose(javaClass.name, "oldSpec: $oldSpec, newSpec: $newSpec")

            when {
                oldSpec > newSpec + resources.displayMetrics.heightPixels / 4F -> keyboardListener?.onKeyboardShown()
                oldSpec + resources.displayMetrics.heightPixels / 4F < newSpec -> keyboardListener?.onKeyboardHidden()
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setOnSoftKeyboardListener(listener: OnSoftKeyboardListener) {
        keyboardListener = listener
    }
}
