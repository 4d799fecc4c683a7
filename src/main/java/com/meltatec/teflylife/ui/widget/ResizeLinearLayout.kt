/*
 * A LinearLayout whose width can be pinned to a fixed pixel value, replacing whatever width spec
 * the parent passes.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ResizeLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var measureWith: Int? = null

    fun setMeasureWith(width: Int) {
        measureWith = width
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With measureWith = 300 the layout is measured at exactly 300px. While it is null, the
        // parent's spec passes through unchanged.
        val newSpec = measureWith?.run {
            MeasureSpec.makeMeasureSpec(this, MeasureSpec.EXACTLY)
        } ?: widthMeasureSpec
        super.onMeasure(newSpec, heightMeasureSpec)
    }

}
