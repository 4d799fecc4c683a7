/*
 * A ViewPager that never intercepts touches from its children, so a drag a child handles stays
 * with that child instead of swiping pages.
 */
package com.meltatec.teflylife.ui.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class StaticViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
