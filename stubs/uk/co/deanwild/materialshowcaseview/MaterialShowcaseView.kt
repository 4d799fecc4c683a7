// Stand-in for a MaterialShowcaseView-style guide overlay (not served): a mask over the activity with
// a hole around the target view, a text, an optional icon and a dismiss button.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import uk.co.deanwild.materialshowcaseview.shape.CircleShape
import uk.co.deanwild.materialshowcaseview.shape.Shape
import uk.co.deanwild.materialshowcaseview.target.Target
import uk.co.deanwild.materialshowcaseview.target.ViewTarget

class MaterialShowcaseView private constructor(activity: Activity) : FrameLayout(activity) {

    private var target: Target? = null
    private var shape: Shape = CircleShape()
    private var maskColour = Color.argb(150, 0, 0, 0)
    private var dismissOnTouch = false
    private var dismissOnTargetTouch = false
    private var targetTouchable = false
    private var animated = true
    private val eraser = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
    private val icon = ImageView(activity).apply { visibility = GONE }
    private val text = TextView(activity).apply { setTextColor(Color.WHITE) }
    private val dismissButton = TextView(activity).apply { setTextColor(Color.WHITE); visibility = GONE }

    init {
        setWillNotDraw(false)
        content.addView(icon)
        content.addView(text)
        content.addView(dismissButton)
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        dismissButton.setOnClickListener { dismiss() }
    }

    fun show(activity: Activity) {
        if (parent != null) return
        (activity.window.decorView as ViewGroup).addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (animated) {
            alpha = 0f
            animate().alpha(1f).setDuration(300).start()
        }
    }

    /**
     * Removes the overlay at once, while the library's dismiss fades it out first when animated.
     */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val mask = Canvas(bitmap)
        mask.drawColor(maskColour)
        target?.let { t ->
            val origin = IntArray(2).also { getLocationInWindow(it) }
            val bounds = t.bounds.apply { offset(-origin[0], -origin[1]) }
            shape.draw(mask, eraser, bounds)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        bitmap.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return true
        val onTarget = target?.bounds?.contains(event.rawX.toInt(), event.rawY.toInt()) == true
        if (dismissOnTouch || (onTarget && dismissOnTargetTouch)) dismiss()
        return !(onTarget && targetTouchable)
    }

    class Builder(private val activity: Activity) {
        private val view = MaterialShowcaseView(activity)

        fun setTarget(target: View) = setTarget(ViewTarget(target))
        fun setTarget(target: Target) = apply { view.target = target }
        fun setShape(shape: Shape) = apply { view.shape = shape }
        fun setMaskColour(colour: Int) = apply { view.maskColour = colour }
        fun setDismissOnTouch(dismiss: Boolean) = apply { view.dismissOnTouch = dismiss }
        fun setDismissOnTargetTouch(dismiss: Boolean) = apply { view.dismissOnTargetTouch = dismiss }
        fun setTargetTouchable(touchable: Boolean) = apply { view.targetTouchable = touchable }
        fun setAnimated(animated: Boolean) = apply { view.animated = animated }
        fun setContentText(text: CharSequence) = apply { view.text.text = text }
        fun setContentText(textRes: Int) = apply { view.text.setText(textRes) }
        fun setGravity(gravity: Int) = apply { (view.content.layoutParams as LayoutParams).gravity = gravity or Gravity.CENTER_VERTICAL }
        fun setIcon(drawableRes: Int) = apply { view.icon.setImageResource(drawableRes) }
        fun setShowIcon(show: Boolean) = apply { view.icon.visibility = if (show) VISIBLE else GONE }
        fun setDismissText(text: CharSequence) = apply { view.dismissButton.text = text; view.dismissButton.visibility = VISIBLE }
        fun setShowDismissButton(show: Boolean) = apply { view.dismissButton.visibility = if (show) VISIBLE else GONE }
        /**
         * Views made in code already default to not fitting system windows, so this does nothing
         * here; the library instead lets the mask cover the navigation bar.
         */
        fun renderOverNavigationBar() = apply { view.fitsSystemWindows = false }
        fun build(): MaterialShowcaseView = view
    }
}
