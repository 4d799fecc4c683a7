/*
 * Draws a half-transparent black layer over its bounds, with a white "+count" centred on it at a
 * quarter of the bounds' height.
 */
package com.meltatec.teflylife.ui.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Overlay for the last photo shown of a longer list: a dim layer with "+count" in the middle.
 */
class CountDrawable(private val count: Int) : Drawable() {

    private val maskPaint = Paint().apply { color = 0x80000000.toInt() }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, maskPaint)
        textPaint.textSize = bounds.height() / 4f
        // Shifting by half of ascent plus descent centres the glyphs vertically; e.g. ascent -30
        // and descent 8 move the baseline 11 px below the centre.
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("+$count", bounds.exactCenterX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        // The mask keeps half of the requested alpha; e.g. 255 gives it 127, close to its initial
        // 0x80.
        maskPaint.alpha = alpha / 2
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
