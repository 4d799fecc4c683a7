/*
 * Wraps an optional AnimationListener so that the target view becomes VISIBLE as soon as the
 * animation starts, before the wrapped listener's onAnimationStart runs; end and repeat events are
 * forwarded unchanged.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

internal class ShowOnStartFadeListener(private val listener: AnimationListener?, private val view: View) :
    AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        listener?.onAnimationEnd(animation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        listener?.onAnimationRepeat(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        view.visibility = View.VISIBLE
        listener?.onAnimationStart(animation)
    }
}
