/*
 * Sets up an app bar with an elevation state animator loaded from resources on API 21 and up, and
 * appends a 1dp divider below the children inflated from XML.
 */
package com.meltatec.teflylife.ui.widget

import android.animation.AnimatorInflater
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import com.meltatec.teflylife.base.dpToPx
import com.onemenaapp.teflylife.R

class CompatAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout(context, attrs) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(
                context,
                R.anim.appbar_elevation
            )
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val divider = View(context).apply {
            setBackgroundResource(R.drawable.horizontal_divider_1dp)
        }
        // Added after super.onFinishInflate, so it is the last child and sits at the bottom;
        // dpToPx gives the pixel height, truncated to Int.
        addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(1f).toInt())
    }
}
