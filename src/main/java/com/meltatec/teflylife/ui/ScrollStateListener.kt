/*
 * Attached as a RecyclerView scroll listener, it pauses or resumes the shared Fresco image
 * pipeline on each scroll-state change. It does this only while the view's context, when that
 * context is an activity, is still alive and not finishing.
 */
package com.meltatec.teflylife.ui

import android.app.Activity
import android.os.Build

import androidx.recyclerview.widget.RecyclerView

import com.meltatec.teflylife.base.BaseActivity

import com.facebook.drawee.backends.pipeline.Fresco

/**
 * 监听滑动控件滑动状态，滑动时暂停加载，停止时恢复加载
 */
class ScrollStateListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val context = recyclerView.context

        // isDestroyed is only consulted above API level 17, and below that the BaseActivity and
        // isFinishing checks are the remaining guards.
        if (Build.VERSION.SDK_INT > 17 && context is Activity && context.isDestroyed) {
            return
        }
        if (context is BaseActivity && context.isActivityDestroyed()) {
            return
        }
        if (context is Activity && context.isFinishing) {
            return
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().resume()
        } else {
            Fresco.getImagePipeline().pause()
        }
    }
}
