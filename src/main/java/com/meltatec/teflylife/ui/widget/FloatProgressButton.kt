/*
 * Drives a round upload button through three states, idle, uploading and completed, by setting
 * currentState, whose setter rewrites child visibility in updateViews. setProgress switches to
 * uploading and shows the number, setCompletedState plays a Lottie animation that brings the
 * upload icon back when it ends, and resetState returns to idle. Taps call clickCallback except
 * while uploading.
 */
package com.meltatec.teflylife.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.onemenaapp.teflylife.R

class FloatProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val STATE_IDLE = 0
        var STATE_UPLOADING = 1
            private set
        private var STATE_COMPLETED = 2
    }

    var clickCallback: (() -> Unit)? = null

    /**
     * The JVM name keeps this method from clashing with the setter generated for clickCallback,
     * which has the same signature.
     */
    @JvmName("clickCallbackOf")
    fun setClickCallback(callback: () -> Unit) {
        clickCallback = callback
    }

    /**
     * The initializer writes the field without calling the setter, so no views are touched before
     * inflation; init then sets STATE_IDLE through the setter.
     */
    var currentState = STATE_UPLOADING
        set(value) {
            field = value
            updateViews()
        }

    init {
        // Must come before the currentState assignment below, since updateViews looks up these
        // inflated children.
        View.inflate(context, R.layout.layout_float_progress_button, this)
        setBackgroundResource(R.drawable.selector_circle_accent)
        setOnThrottledClick(this) {
            if (currentState != STATE_UPLOADING) {
                clickCallback?.invoke()
            }
        }
        currentState = STATE_IDLE

    }

    private fun updateViews() {
        when(currentState) {
            STATE_IDLE -> {
                findViewById<ProgressBar>(ViewIds.pbUploading).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.layoutUploadProgress).visibility = View.GONE
                findViewById<ImageView>(ViewIds.ivUpload).visibility = View.VISIBLE
            }
            STATE_UPLOADING -> {
                findViewById<ProgressBar>(ViewIds.pbUploading).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.layoutUploadProgress).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.ivUpload).visibility = View.GONE
            }
            // This branch leaves ivUpload as it was; the animation listener makes it visible after
            // the animation ends.
            STATE_COMPLETED -> {
                findViewById<ProgressBar>(ViewIds.pbUploading).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.layoutUploadProgress).visibility = View.GONE
                playCompletedAnimation()
            }
        }
    }

    fun resetState() {
        currentState = STATE_IDLE
    }

    private fun playCompletedAnimation() {
        findViewById<LottieAnimationView>(ViewIds.lavCompleted).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(ViewIds.lavCompleted).addAnimatorListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }
            override fun onAnimationEnd(animation: Animator?) {
                // 300 ms after the animation ends, the animation view is hidden and the upload
                // icon is shown again, while currentState stays STATE_COMPLETED.
                postDelayed({
                    findViewById<LottieAnimationView>(ViewIds.lavCompleted).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.ivUpload).visibility = View.VISIBLE
                }, 300)
            }
            override fun onAnimationCancel(animation: Animator?) {
            }
            override fun onAnimationStart(animation: Animator?) {
            }
        })
        findViewById<LottieAnimationView>(ViewIds.lavCompleted).playAnimation()
    }

    /**
     * Any call switches to uploading first; for example, setProgress(42) from idle shows the
     * spinner and the text 42.
     */
    fun setProgress(progress: Int) {
        if (currentState != STATE_UPLOADING) {
            currentState = STATE_UPLOADING
        }
        findViewById<TextView>(ViewIds.tvUploadProgress).text = progress.toString()
    }

    fun setCompletedState() {
        currentState = STATE_COMPLETED
    }
}
