/*
 * Wraps an optional AnimationListener so that the target view is set to GONE when the animation
 * ends; start and repeat events are passed through unchanged.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

internal class HideOnEndFadeListener(private val listener: AnimationListener?, private val view: View) :
    AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        // Hiding first means the wrapped listener already sees the view as GONE in its own
        // onAnimationEnd.
        view.visibility = View.GONE
        listener?.onAnimationEnd(animation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        listener?.onAnimationRepeat(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        listener?.onAnimationStart(animation)
    }
}
