/*
 * Lets a horizontal list keep a gesture from its parent while the finger moves mostly sideways. It
 * hands the gesture back once the movement turns mostly vertical or the gesture ends.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class HorizontalRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var downX: Float = 0F
    var downY: Float = 0F

    /**
     * A move 30px across and 10px down keeps the parent out, while 10px across and 30px down lets
     * it intercept. Up and cancel always release the parent.
     */
    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.rawX
                downY = e.rawY
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(e.rawX - downX)
                val dy = Math.abs(e.rawY - downY)
                parent?.requestDisallowInterceptTouchEvent(dx >= dy)
            }
            else -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(e)
    }

}
