/*
 * Makes the given view VISIBLE when an animation starts; end and repeat events are ignored, and no
 * other listener is notified.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

internal class ShowOnStartListener(private val view: View) : AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
