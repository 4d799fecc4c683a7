// Stand-in for the shapes of a MaterialShowcaseView-style guide overlay (not served): the hole that
// the mask leaves around the target.
package uk.co.deanwild.materialshowcaseview.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

interface Shape {
    fun draw(canvas: Canvas, paint: Paint, bounds: Rect)
}

class CircleShape : Shape {
    override fun draw(canvas: Canvas, paint: Paint, bounds: Rect) {
        val radius = maxOf(bounds.width(), bounds.height()) / 2f + 16f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }
}

class RectangleShape : Shape {
    override fun draw(canvas: Canvas, paint: Paint, bounds: Rect) {
        canvas.drawRect(bounds, paint)
    }
}
