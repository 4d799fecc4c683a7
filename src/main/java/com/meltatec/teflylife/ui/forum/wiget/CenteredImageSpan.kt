/*
 * Draws an ImageSpan's drawable centred on the middle of the text line instead of resting on the
 * baseline, by shifting the canvas before drawing.
 */
package com.meltatec.teflylife.ui.forum.wiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

class CenteredImageSpan(context: Context, resourceId: Int) :
    ImageSpan(context, resourceId) {

    override fun draw(
        canvas: Canvas?,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint?
    ) {
        val drawable = drawable
        val fontMetrics = paint?.fontMetricsInt
        if (fontMetrics != null) {
            // Baseline y=100, ascent -40 and descent 10 give a centre of (110+60)/2=85, so a
            // drawable with bounds.bottom 30 is drawn from 85-15=70.
            val centerY = (y + fontMetrics.descent + y + fontMetrics.ascent) / 2
            val translateY = centerY - drawable.bounds.bottom / 2

            canvas?.apply {
                save()
                translate(x, translateY.toFloat())
                drawable.draw(this)
                restore()
            }
        }
    }
}
