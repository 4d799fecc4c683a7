/*
 * Runs short entry and exit animations on a view, each paired with a listener that makes the view
 * VISIBLE at the start or GONE at the end, so callers do not toggle visibility themselves. The
 * entries and exits come in pairs: a fade-slide (a 100 px vertical shift with alpha moving between
 * 0.4 and 1), a plain slide up or down, and a slide from or to the top. Each call builds a new
 * animation and starts it on the target at once.
 */
package com.meltatec.teflylife.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

object ViewSlideAnimator {
    
    fun fadeSlideIn(target: View, duration: Long, listener: Animation.AnimationListener?) {
        // The view starts 100 px below its layout position and moves up into it.
        // AnimationSet(true) makes both children share the set's interpolator, and the set's
        // duration applies to both.
        val viewTranslateAnimation = TranslateAnimation(0f, 0f, 100f, 0f)
        val viewAlphaAnimation = AlphaAnimation(0.4f, 1f)
        val viewAnimationSet = AnimationSet(true)
        viewAnimationSet.addAnimation(viewTranslateAnimation)
        viewAnimationSet.addAnimation(viewAlphaAnimation)
        viewAnimationSet.duration = duration
        viewAnimationSet.setAnimationListener(ShowOnStartFadeListener(listener, target))
        target.startAnimation(viewAnimationSet)
    }

    fun fadeSlideOut(target: View, duration: Long, listener: Animation.AnimationListener?) {
        val viewTranslateAnimation = TranslateAnimation(0f, 0f, 0f, 100f)
        val viewAlphaAnimation = AlphaAnimation(1f, 0.4f)
        val viewAnimationSet = AnimationSet(true)
        viewAnimationSet.addAnimation(viewTranslateAnimation)
        viewAnimationSet.addAnimation(viewAlphaAnimation)
        viewAnimationSet.duration = duration
        viewAnimationSet.setAnimationListener(HideOnEndFadeListener(listener, target))
        target.startAnimation(viewAnimationSet)
    }

    
    /**
     * Defaults to 200 ms and no extra listener, so a Kotlin caller can pass only the view.
     */
    fun slideUpIn(target: View, duration: Long = 200, listener: Animation.AnimationListener? = null) {
        val animation = TranslateAnimation(0f, 0f, 100f, 0f)
        animation.duration = duration
        animation.setAnimationListener(ShowOnStartSlideListener(listener, target))
        target.startAnimation(animation)
    }

    fun slideDownOut(target: View, duration: Long = 200, listener: Animation.AnimationListener? = null) {
        val animation = TranslateAnimation(0f, 0f, 0f, 100f)
        animation.duration = duration
        animation.setAnimationListener(HideOnEndSlideListener(listener, target))
        target.startAnimation(animation)
    }

    
    fun slideInFromTop(target: View, duration: Long) {
        // (-0).toFloat() is 0f, so only Y changes: the view moves from 100 px above its layout
        // position down into it.
        val animation = TranslateAnimation((-0).toFloat(), 0f, -100f, 0f)
        animation.duration = duration
        animation.setAnimationListener(ShowOnStartListener(target))
        target.startAnimation(animation)
    }

    
    fun slideOutToTop(target: View, duration: Long) {
        val animation = TranslateAnimation((-0).toFloat(), 0f, 0f, -100f)
        animation.duration = duration
        animation.setAnimationListener(HideOnEndListener(target))
        target.startAnimation(animation)
    }
}

typealias AnimUtils = ViewSlideAnimator
