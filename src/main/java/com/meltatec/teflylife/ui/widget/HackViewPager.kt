/*
 * A ViewPager whose interception check catches IllegalArgumentException, logs it through DebugLog
 * and returns false rather than letting it escape.
 */
package com.meltatec.teflylife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.meltatec.teflylife.utils.DebugLog

class HackViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            DebugLog.logException(e)
            // False means no interception, so the children keep receiving this event.
            false
        }
    }
}
