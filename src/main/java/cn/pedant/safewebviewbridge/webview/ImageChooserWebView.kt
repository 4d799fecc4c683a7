/*
 * A WebView base that routes page events, HTML file inputs and fullscreen video to callbacks set
 * by the host. Subclasses supply the bridge injection values, the Activity or Fragment that starts
 * image capture, and the dialog labels. A file input reaches onShowFileChooser, which stores the
 * page's callback and shows a camera or gallery dialog. The selector's result, fed in through
 * onActivityResult, answers and clears that callback. enableFullscreenVideo must be called for
 * video fullscreen, and for canGoBack and goBack to treat a showing custom view as a back step.
 */
package cn.pedant.safewebviewbridge.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import java.io.File

/**
 *
 * Support
 * 1.全屏视频
 * 2.选择图片来上传
 * 3.网页标题改变监听
 * 4.进度改变监听
 * 等
 */

abstract class ImageChooserWebView : SafeWebView {

    //上传图片回调
    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Pending answer to a page's file input. It is held from onShowFileChooser until the selector
     * succeeds or fails, or the dialog is cancelled.
     */
    private var multipleFileCallback: ValueCallback<Array<Uri>>? = null
    var selectImageErrorCallback: ((ErrorResult) -> Unit)? = null
    var titleChangeCallback: ((title: String) -> Unit)? = null
    var pageFinishedCallBack: ((url: String) -> Unit)? = null
    var progressChangeCallback: ((progress: Int) -> Unit)? = null
    /**
     * A non-null response returned here is served in place of the network request; null falls
     * through to the default.
     */
    var interceptRequestCallback: ((url: String?) -> WebResourceResponse?)? = null
    var overrideUrlCallback: ((view: WebView?, url: String?) -> Boolean?)? = null
    var onReceivedErrorCallback: ((view: WebView?, errorCode: Int, description: String?, failingUrl: String?) -> Unit)? = null

    /**
     * Stays null until enableFullscreenVideo is called; every fullscreen check below tests for
     * that.
     */
    private var chromeClient: FullscreenChromeClient? = null

    var toggledFullscreenCallback: ((Boolean) -> Unit)? = null

    // The callbacks in the call form the hosts use (setTitleChangeCallback { ... }).
    @JvmName("onTitleChange") fun setTitleChangeCallback(callback: (title: String) -> Unit) { titleChangeCallback = callback }
    @JvmName("onPageFinished") fun setPageFinishedCallBack(callback: (url: String) -> Unit) { pageFinishedCallBack = callback }
    @JvmName("onProgressChange") fun setProgressChangeCallback(callback: (progress: Int) -> Unit) { progressChangeCallback = callback }
    @JvmName("onInterceptRequest") fun setInterceptRequestCallback(callback: (url: String?) -> WebResourceResponse?) { interceptRequestCallback = callback }
    @JvmName("onOverrideUrl") fun setOverrideUrlCallback(callback: (view: WebView?, url: String?) -> Boolean?) { overrideUrlCallback = callback }
    @JvmName("onReceivedError") fun setOnReceivedErrorCallback(callback: (view: WebView?, errorCode: Int, description: String?, failingUrl: String?) -> Unit) { onReceivedErrorCallback = callback }

    abstract fun getInjectedName(): String

    abstract fun getInjectClass(): Class<*>

    abstract fun getInjectExtraParam(): Map<String, String>

    abstract fun getInjectWhiteList(): List<String>

    /**
     * Must return an Activity or a Fragment; any other value makes the dialog choices do nothing.
     */
    abstract fun getSelectImageCaller(): Any?

    abstract fun getCameraText(): String

    abstract fun getGalleryText(): String

    /**
     * @suppress
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setWebChromeClient(chromeClient)
        setWebViewClient(PageClient())
        CookieManager.getInstance().setAcceptCookie(true)
        imageSelector = ImageFileSelector(context)
        initImageSelector()
        val settings = getSettings()
        // applyWebSettings calls the open configureSettings from this constructor, so subclass
        // overrides run before the subclass's own property initializers.
        applyWebSettings(settings)
    }

    override fun canGoBack(): Boolean {
        // A showing fullscreen view counts as history, so back first leaves fullscreen before it
        // navigates.
        return (chromeClient != null && chromeClient!!.isCustomViewShowing()) || super.canGoBack()
    }

    override fun goBack() {
        if (chromeClient != null && chromeClient!!.isCustomViewShowing()) {
            chromeClient?.exitCustomView()
        } else {
            super.goBack()
        }
    }

    private fun showImageSourceDialog() {
        if (context is Activity) {
            val window = (context as Activity).window
            val decorView = window.decorView
            // Without a window token the Activity's window is not attached, and the dialog is not
            // shown.
            decorView.windowToken ?: return

            val dialog = AlertDialog.Builder(context)
                    .setItems(arrayOf(getCameraText(), getGalleryText()), DialogInterface.OnClickListener { _, which ->
                        val caller: Any? = getSelectImageCaller()
                        // Index 0 is the camera label and any other index is the gallery; the
                        // Activity and Fragment branches call the same selector method with the
                        // same request code.
                        if (which == 0) {
                            if (caller is Activity) {
                                imageSelector.takePhoto(caller, 401)
                            } else if (caller is Fragment) {
                                imageSelector.takePhoto(caller, 401)
                            }
                        } else {
                            if (caller is Activity) {
                                imageSelector.selectImage(caller, 402)
                            } else if (caller is Fragment) {
                                imageSelector.selectImage(caller, 402)
                            }
                        }
                    })
                    .create()
            dialog.setOnCancelListener(DialogInterface.OnCancelListener {
                // Cancelling still answers the pending callback with null, so the page's file
                // input is not left waiting.
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(null)
                    filePathCallback = null
                }
                if (multipleFileCallback != null) {
                    multipleFileCallback!!.onReceiveValue(null)
                    filePathCallback = null
                }
            })
            dialog.show()
        }
    }

    /**
     * Replaces the chrome client with one that knows the fullscreen views; calling it again
     * discards the previous client and its state.
     */
    fun enableFullscreenVideo(contentView: View?, customViewContainer: ViewGroup?, videoLoadingProgressView: View?) {
        chromeClient = ChromeClient(contentView, customViewContainer, videoLoadingProgressView)
        setWebChromeClient(chromeClient)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The host must forward its activity results here, or a photo or picked image never
        // reaches the page.
        imageSelector.onActivityResult(context, requestCode, resultCode, data)
    }

    fun isCustomViewShowing(): Boolean {
        return chromeClient != null && chromeClient!!.isCustomViewShowing()
    }

    fun exitFullscreen() {
        if (chromeClient != null && chromeClient!!.isCustomViewShowing()) {
            chromeClient?.exitCustomView()
        }
    }

    /**
     * This hook is applied after the defaults in applyWebSettings, so it can override them; it is
     * skipped if an earlier setter throws.
     */
    open fun configureSettings(settings: WebSettings) {}


    private val imageSelector: ImageFileSelector

    private fun initImageSelector() {
        imageSelector.setOutPutImageSize(1000, 1000)


        imageSelector.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(Uri.fromFile(File(file)))
                    filePathCallback = null
                } else if (multipleFileCallback != null) {
                    val uris: Array<Uri> = arrayOf(Uri.fromFile(File(file)))
                    multipleFileCallback!!.onReceiveValue(uris)
                    multipleFileCallback = null
                }
            }

            // Answers the pending callbacks with null, then reports the error to the host through
            // selectImageErrorCallback.
            override fun onError(errorResult: ErrorResult) {
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(null)
                }
                filePathCallback = null

                if (multipleFileCallback != null) {
                    multipleFileCallback!!.onReceiveValue(null)
                }
                filePathCallback = null

                selectImageErrorCallback?.invoke(errorResult)
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun applyWebSettings(settings: WebSettings) {
        // One try covers all the setters, so an exception from any of them prints its trace and
        // skips the rest, configureSettings included.
        try {
            settings.setJavaScriptEnabled(true)
            settings.setAllowFileAccess(true)
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            settings.setJavaScriptCanOpenWindowsAutomatically(true)
            settings.setPluginState(WebSettings.PluginState.ON)
            settings.setAppCacheEnabled(true)
            settings.setDomStorageEnabled(true)
            settings.setDatabaseEnabled(true)
            settings.setLoadWithOverviewMode(true)
            settings.setUseWideViewPort(true)
            configureSettings(settings)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun asWebView(): WebView {
        return this
    }

    private inner class PageClient : WebViewClient() {
        /**
         * The title is also reported when the page finishes, so titleChangeCallback may get the
         * same title twice, once here and once from onReceivedTitle.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            titleChangeCallback?.invoke(view.title)
            pageFinishedCallBack?.invoke(url)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            this@ImageChooserWebView.onReceivedErrorCallback?.invoke(view, errorCode, description, failingUrl)
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            var url: Uri? = null
            // The request's URL is read only on API 21 and above; on lower levels url stays null.
            if (request != null && Build.VERSION.SDK_INT >= 21) {
                url = request.getUrl()
            }

            // The same callback serves this overload and the string-URL overload below.
            interceptRequestCallback?.invoke(url.toString())?.let { return it }
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            overrideUrlCallback?.invoke(view, url)?.let { return it }
            // Without a decision from overrideUrlCallback, false lets the WebView load the URL
            // itself.
            return false
        }

        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            interceptRequestCallback?.invoke(url)?.let { return it }
            return super.shouldInterceptRequest(view, url)
        }
    }

    /**
     * The chrome client installed by enableFullscreenVideo. It passes the subclass's injection
     * values to the whitelist base, and it forwards progress, titles and file-chooser requests to
     * the outer view's callbacks.
     */
    private inner class ChromeClient constructor(
            contentView: View?,
            customViewContainer: ViewGroup?,
            videoLoadingProgressView: View?
    ) : FullscreenChromeClient(contentView, customViewContainer, videoLoadingProgressView, this@ImageChooserWebView.getInjectedName(), this@ImageChooserWebView.getInjectClass(), this@ImageChooserWebView.getInjectExtraParam(), this@ImageChooserWebView.getInjectWhiteList()) {

        override fun onCloseWindow(webView: WebView) {
            super.onCloseWindow(webView)
            val context: Context = this@ImageChooserWebView.context
            if (context is Activity) {
                // A page's window.close() finishes the hosting Activity when the view's context is
                // one.
                context.finish()
            }
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            progressChangeCallback?.invoke(newProgress)
        }

        override fun onReachedMaxAppCacheSize(requiredStorage: Long,
                                              quota: Long, quotaUpdater: WebStorage.QuotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)
            // Grants twice the required storage rather than the exact amount; for example, 4 MB
            // required gives an 8 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            titleChangeCallback?.invoke(title)
        }

        /**
         * Only the multiple-file callback is stored here; returning true tells the WebView that
         * this client will answer it.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            multipleFileCallback = filePathCallback
            showImageSourceDialog()
            return true
        }

    }
}
