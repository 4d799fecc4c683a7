/*
 * Sets the given view to GONE when an animation ends; start and repeat events are ignored, and no
 * other listener is notified.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

internal class HideOnEndListener(private val view: View) : AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}
