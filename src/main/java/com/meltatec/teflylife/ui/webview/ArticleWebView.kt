/*
 * Hosts article pages in a web view that blanks the page and shows an optional error layout when a
 * load fails, routes clicked links by scheme, and serves two fixed article script and stylesheet
 * URIs from bundled assets. The init block installs three callbacks for the parent view to invoke.
 * loadUri and setContent each rebind the error layout's click to repeat their own load, so the
 * most recent call decides what a retry reloads. layoutError must be assigned before those calls,
 * or no retry click is bound.
 */
package com.meltatec.teflylife.ui.webview

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceResponse
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.common.isTeflyUri
import com.meltatec.teflylife.ui.splash.AppNavigator as UriRouter
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R

class ArticleWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MyWebView(context, attrs, defStyleAttr) {

    // 对网页加载失败的情况进行处理
    var layoutError: View? = null
    // 当前页面 uri
    private var currentUri: Uri? = null

    /**
     * On a load error, the page is replaced with an empty HTML document titled with the app label,
     * and then layoutError is made visible.
     */
    init {
        setCaller(this)

        // 添加 user agent
        appendUserAgent()

        val fixOSBugV = Build.VERSION.SDK_INT
        // 加载失败
        onReceivedErrorCallback = { _, _, _, _ ->
            // 设为空白
            val content = String.format(
                "<!DOCTYPE html><html><head><title>%s</title></head><body></body></html>",
                applicationName
            )
            loadDataWithBaseURL(
                null,
                content,
                "text/html",
                "utf-8",
                null
            )
            layoutError?.visibility = View.VISIBLE
        }
        // 拦截 url
        overrideUrlCallback = { _, url ->
            var hasExecuted = false
            try {
                // The result tells the parent view whether this navigation was consumed. It starts
                // false, so an exception below is logged and the link is reported as unhandled.
                val uri = Uri.parse(url)
                if (uri != null) {
                    // An http or https link is consumed only when its text contains
                    // launch=browser, in which case it opens externally; any other web link
                    // returns false.
                    if (uri.scheme == "http" || uri.scheme == "https") {
                        // 有跳转外部浏览器的才处理，比如转出链接
                        if (url != null && url.contains("launch=browser")) {
                            AppNavigator.startExternalLink(context, url)
                            hasExecuted = true
                        }
                    } else if (isTeflyUri(uri)) {
                        // 用自定义 scheme 呼唤内部功能
                        if (context is Activity) {
                            // Routing needs an Activity; from any other context the link is still
                            // reported as handled but nothing opens.
                            UriRouter.navigate(context, uri)
                        }
                        hasExecuted = true
                    } else if (uri.scheme != AppConfig.appSchema && url != null) {
                        // 呼唤外部 App
                        showOpenExternalAppDialog(context, url)
                        // The user must confirm in a dialog before another app is launched.
                        hasExecuted = true
                    } else {
                        // 本应用自己的 scheme 也视为已处理
                        hasExecuted = true
                    }
                }
            } catch (e: Exception) {
                DebugLog.logException(e)
            }
            hasExecuted
        }
        // 拦截静态资源
        interceptRequestCallback = { url ->
            var uri: Uri? = null
            if (url != null) {
                // A null URL or a null parse result means the request is not intercepted.
                uri = runSafelyForResult({ Uri.parse(url) })
            }
            if (uri != null) interceptAssetRequest(uri) else null
        }
    }

    /**
     * Looked up on every read; if the lookup throws, the empty fallback becomes the blank page's
     * title.
     */
    private val applicationName: String
        get() {
            var applicationName = ""
            try {
                val packageManager = context.applicationContext.packageManager
                val applicationInfo = packageManager.getApplicationInfo(
                    context.packageName, 0
                )
                applicationName =
                    packageManager.getApplicationLabel(applicationInfo) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return applicationName
        }
    /**
     * The whole URI string is compared exactly, so a query or fragment added to either address
     * falls through to null. A match streams the bundled asset with a fixed MIME type and UTF-8.
     */
    private fun interceptAssetRequest(uri: Uri): WebResourceResponse? {
        // 只处理文章的 js 与 css，其他返回 null
        if (uri.toString() == "teflyh5://v1/article/js1.js") {
            // The holder object lets the runSafely block pass its result out; if opening the asset
            // throws, the response stays null.
            val response = object {
                var response: WebResourceResponse? = null
            }
            runSafely {
                val inputStream = App.getInstance().assets.open("web/app_article_pgc_h5_simple_show.js")
                response.response = WebResourceResponse("text/javascript", "UTF-8", inputStream)
            }
            return response.response
        } else if (uri.toString() == "teflyh5://v1/article/css1.css") {
            val response = object {
                var response: WebResourceResponse? = null
            }
            runSafely {
                val inputStream = App.getInstance().assets.open("web/app_article_pgc_h5_simple_show.css")
                response.response = WebResourceResponse("text/css", "UTF-8", inputStream)
            }
            return response.response
        }
        return null
    }

    // 添加 user agent
    private fun appendUserAgent() {
        // Appends to whatever agent string the settings already hold, so a second call would
        // append the suffix again.
        settings?.userAgentString =
            settings?.userAgentString + " Meltatec/TeflyLife/4.2.2"
    }

    /**
     * Cancel only dismisses the dialog; OK hands the raw url to the external-link navigator.
     */
    fun showOpenExternalAppDialog(context: Context, url: String) {
        val builder = createAlertBuilder(context)
        builder.setMessage(R.string.go_to_other_app_tip)
        builder.setPositiveButton(
            R.string.ok,
            OpenExternalAppClick(context, url)
        )
        builder.setNegativeButton(
            R.string.cancel,
            null
        )
        builder.show()
    }

    fun setContent(content: String) {
        loadDataWithBaseURL(
            null,
            content,
            "text/html",
            "utf-8",
            null
        )
        // Retry hides the error layout and reloads the same HTML, replacing any retry that loadUri
        // bound.
        layoutError?.setOnThrottledClick {
            layoutError?.visibility = View.GONE
            loadDataWithBaseURL(
                null,
                content,
                "text/html",
                "utf-8",
                null
            )
        }
    }

    // 加载 url 字符串
    fun loadUrlString(uri: String) {
        // Uri.parse does not validate, so a malformed string still reaches loadUrl.
        loadUri(Uri.parse(uri))
    }

    // 加载 url
    fun loadUri(uri: Uri) {
        this.currentUri = uri
        this.currentUri?.let {
            // Retry is bound before the load starts, so a failure of this load already has its
            // retry in place.
            layoutError?.setOnThrottledClick(RetryLoadClick(it, this))
            loadUrl(it.toString())
        }
    }
}
