// Stand-in for PhotoDraweeView (me.relex:photodraweeview, not served): a SimpleDraweeView that takes
// the loaded image size, zooms with a pinch or a double tap, and reports single taps.
package me.relex.photodraweeview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

class PhotoDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs) {

    private var tapListener: OnViewTapListener? = null
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomTo(scale * detector.scaleFactor)
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            tapListener?.onViewTap(this@PhotoDraweeView, e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomTo(if (scale > 1f) 1f else 3f)
            return true
        }
    })

    fun setOnViewTapListener(listener: OnViewTapListener?) {
        tapListener = listener
    }

    /** Sizes the view to the image's aspect ratio and resets the zoom. */
    fun update(imageInfoWidth: Int, imageInfoHeight: Int) {
        if (imageInfoWidth > 0 && imageInfoHeight > 0) aspectRatio = imageInfoWidth.toFloat() / imageInfoHeight
        zoomTo(1f)
    }

    private fun zoomTo(target: Float) {
        scale = target.coerceIn(1f, 3f)
        // This stub zooms by scaling the whole view about its centre, without panning, whereas the
        // library's PhotoDraweeView transforms the image inside the view with a matrix.
        scaleX = scale
        scaleY = scale
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        return true
    }
}
