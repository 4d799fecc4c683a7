/*
 * Shows an HTML5 video's fullscreen view by placing the view the WebView supplies into a container
 * and switching screen orientation, then takes it down again. onShowCustomView stores the view and
 * its callback, makes the container visible and requests landscape. onHideCustomView undoes each
 * step and requests portrait. customView doubles as the "is showing" flag read by
 * isCustomViewShowing and exitCustomView, so it must be set and cleared together with
 * customViewCallback.
 */
package cn.pedant.safewebviewbridge.webview

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import unnamed.WhitelistChromeClient

/**
 * Fullscreen WebChromeClient to load page with video-related tag.
 * 全屏视频可以使用h5的本地接口：WebChromeClient#onShowCustomView 和 WebChromeClient#onHideCustomView 进行全屏和退出全屏控制
 */
open class FullscreenChromeClient constructor(
        private val contentView: View?,
        private val customViewContainer: ViewGroup?,
        private val videoLoadingProgressView: View?,
        injectedName: String,
        injectedCls: Class<*>,
        extraParams: Map<String, String>,
        whiteList: List<String>
) : WhitelistChromeClient(injectedName, injectedCls, extraParams, whiteList) {

    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    // 全屏时横屏，退出全屏时竖屏
    private var fullscreenCallback: ((isFullscreen: Boolean) -> Unit)? = { isFullscreen ->
        val cx = contentView?.context
        if (cx is Activity) {
            // Orientation changes only when contentView's context is an Activity; a null
            // contentView or any other context leaves it alone.
            if (isFullscreen) {
                cx.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                cx.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun getVideoLoadingProgressView(): View {
        // Makes the supplied view visible before handing it over; without one, the platform
        // default is used.
        if (videoLoadingProgressView != null) {
            videoLoadingProgressView.visibility = View.VISIBLE
            return videoLoadingProgressView
        }
        return super.getVideoLoadingProgressView()
    }

    /**
     * 可以在onHideCustomView()中退出全屏,注意不仅要移除customView，也要 setVisibility(View.INVISIBLE) for customViewContainer
     */
    override fun onHideCustomView() {
        try {
            if (customView == null) {
                return
            }
            customViewContainer?.removeView(customView)
            customViewContainer?.visibility = View.INVISIBLE
            contentView?.visibility = View.VISIBLE
            // The WebView is told the view is gone only after it is detached, and state is then
            // cleared so a later show starts fresh; any exception along the way is printed and
            // swallowed.
            customViewCallback?.onCustomViewHidden()
            customView = null
            customViewCallback = null

            fullscreenCallback?.invoke(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 可以在onShowCustomView()中全屏
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        super.onShowCustomView(view, callback)
        // A show request while a view is already showing hides the current one instead of stacking
        // a second view.
        if (customView != null) {
            onHideCustomView()
            return
        }
        customView = view
        customViewCallback = callback
        customViewContainer?.visibility = View.VISIBLE
        customViewContainer?.addView(customView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))

        fullscreenCallback?.invoke(true)
    }

    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        // requestedOrientation is ignored here; orientation comes only from fullscreenCallback.
        onShowCustomView(view, callback)
    }

    /**
     * Returns true only when a view was showing and has now been hidden.
     */
    fun exitCustomView(): Boolean {
        if (isCustomViewShowing()) {
            onHideCustomView()
            return true
        }
        return false
    }

    fun isCustomViewShowing(): Boolean = customView != null

}
