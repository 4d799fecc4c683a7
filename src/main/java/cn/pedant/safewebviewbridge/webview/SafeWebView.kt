/*
 * Keeps a WebView subclass from crashing when setOverScrollMode fails because no WebView provider
 * is installed.
 */
package cn.pedant.safewebviewbridge.webview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView

/**
 * Wrapped WebView to ensure no crash w/o Google WebView provider.
 */
open class SafeWebView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (e: java.lang.Exception) {
            val stackTraceString = Log.getStackTraceString(e)
            // Only exceptions whose stack trace names a missing package, an unloadable WebView or
            // an absent provider are printed and swallowed; any other exception is rethrown
            // unchanged.
            if (stackTraceString.contains("android.content.pm.PackageManager\$NameNotFoundException")
                    || stackTraceString.contains("java.lang.RuntimeException: Cannot load WebView")
                    || stackTraceString.contains("android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"))
                e.printStackTrace()
            else
                throw e
        }
    }
}
