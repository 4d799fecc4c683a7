/*
 * Adds a View extension that plays a 600 ms pulse, scaling the view up and back down.
 */
package com.meltatec.teflylife.ui.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * 放大后还原的弹跳动画
 */
fun View.playBounceAnimation() {
    AnimatorSet().apply {
        val duration = 600L

        // Both axes run the same keyframes together, 1 to 1.5 and back to 1, so the view keeps its
        // proportions throughout.
        playTogether(
            ObjectAnimator.ofFloat(this@playBounceAnimation, "scaleY", 1f, 1.5f, 1f),
            ObjectAnimator.ofFloat(this@playBounceAnimation, "scaleX", 1f, 1.5f, 1f)
        )
        this.duration = duration
        start()
    }
}
