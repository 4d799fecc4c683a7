/*
 * Shows one URL in a MyWebView and connects the view's callbacks to the host and to in-app
 * navigation. Arguments from newInstance give the starting URI and the block_progress flag.
 * onViewCreated extends the user agent, loads the URI and registers handlers for title, progress,
 * load errors and URL overrides. Titles go to the host activity when it implements TitleCallback.
 * A load error swaps in a blank page and shows an error overlay, and tapping the overlay reloads
 * the URI saved by loadUri. The host activity drives history through canGoBack and goBack2 and
 * reads getCurrentUrl; these methods, like several others, assume the view exists.
 */
package com.meltatec.teflylife.ui.webview

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showGoToAppDialog
import com.meltatec.teflylife.ui.common.isTeflyUri
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R

class WebViewFragment : BaseDialogFragment() {

    /**
     * The last URI passed to loadUri; the error overlay's retry reloads it.
     */
    private var uri: Uri? = null
    private var listener: TitleCallback? = null
    /**
     * When true, the progress bar stays visible even after loading reaches 100.
     */
    private var blockProgress = false

    /**
     * Reads the app's display label for the error page title; if the lookup or the cast fails, it
     * logs the stack trace and returns an empty label.
     */
    private fun readAppLabel(): String {
        try {
            val packageManager = requireContext().applicationContext.packageManager
            val applicationInfo = packageManager.getApplicationInfo(requireContext().packageName, 0)
            return packageManager.getApplicationLabel(applicationInfo) as String
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The title listener is set only when the host implements TitleCallback; otherwise title
        // changes are dropped.
        if (context is TitleCallback) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user agent is set here, before the first load, so that the first request already
        // carries it.
        view.findViewById<MyWebView>(R.id.myWebView).setCaller(this)
        setCustomUserAgent()

        // Without arguments nothing is loaded; a URI arrives later only through loadUri.
        if (arguments != null) {
            val url = arguments!!.getString("uri")
            blockProgress = arguments!!.getBoolean("block_progress", false)
            loadUrl(url)
        }
        // Below API 21 there is no progressTintList, so the drawable is tinted with a colour
        // filter instead.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById<ProgressBar>(R.id.pbWebView).progressTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorAccentPast))
        } else {
            view.findViewById<ProgressBar>(R.id.pbWebView).progressDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccentPast), PorterDuff.Mode.SRC_IN)
        }

        // set video fullscreen
        view.findViewById<MyWebView>(R.id.myWebView).enableFullscreenVideo(null, null, null)

        view.findViewById<MyWebView>(R.id.myWebView).setTitleChangeCallback {
            it?.let { it1 ->
                listener?.onTitleChanged(it1)
            }
        }

        view.findViewById<MyWebView>(R.id.myWebView).setProgressChangeCallback { progress -> updateProgress(progress) }

        // The handler does nothing once the view is gone. Otherwise it replaces the failed page
        // with an empty HTML document titled with the app label and shows the error overlay over
        // it.
        view.findViewById<MyWebView>(R.id.myWebView).setOnReceivedErrorCallback { view1: WebView?, errorCode: Int, errorMsg: String?, url: String? ->
            if (this.view?.findViewById<MyWebView>(R.id.myWebView) != null) {
                val errorPage: String = String.format("<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<title>%s</title>" +
                        "</head>" +
                        "<body>" +
                        "" +
                        "</body>" +
                        "</html>", readAppLabel())
                this@WebViewFragment.view?.findViewById<MyWebView>(R.id.myWebView)?.asWebView()?.loadDataWithBaseURL(null, errorPage, "text/html", "utf-8", null)
                requireView().findViewById<FrameLayout>(R.id.layoutError).visibility = View.VISIBLE;
            }
        }

        // Returning true stops the WebView from loading the URL itself. Schemes other than http
        // and https are always consumed: URIs for which isTeflyUri holds go to AppNavigator, URIs
        // using the app's own scheme are dropped silently, and any other scheme opens the
        // go-to-app dialog. http and https, or a URL that throws while being handled, return false
        // so the WebView loads it.
        view.findViewById<MyWebView>(R.id.myWebView).setOverrideUrlCallback { view1: WebView?, url: String? ->
            try {
                val uri = Uri.parse(url)

                if (uri != null && uri.scheme != "http" && uri.scheme != "https") {
                    if (uri.isTeflyUri()) {
                        activity?.let { AppNavigator.navigate(it, uri) }
                    } else if (uri.scheme != AppConfig.appSchema) {
                        if (url != null) {
                            context?.showGoToAppDialog(url);
                        }
                    }
                    return@setOverrideUrlCallback true
                }
            } catch (e: Exception) {
                DebugLog.logException(e)
            }
            return@setOverrideUrlCallback false
        }
    }

    /**
     * Appends an app token and version to the WebView's default user agent; it needs the view, so
     * it must run after onCreateView.
     */
    private fun setCustomUserAgent() {
        val originUserAgent = view!!.findViewById<MyWebView>(R.id.myWebView).asWebView()?.settings?.userAgentString
        val appVersion = "4.2.2"
        val newUserAgent = "$originUserAgent Acme/PocketApp/$appVersion"
        view!!.findViewById<MyWebView>(R.id.myWebView).asWebView()?.settings?.userAgentString = newUserAgent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to MyWebView, whose own handling is not shown here.
        view!!.findViewById<MyWebView>(R.id.myWebView).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * For example, progress 40 shows the bar at 40, and progress 100 hides it unless blockProgress
     * is set. Updates are skipped once the fragment is detached from its context.
     */
    private fun updateProgress(progress: Int) {
        if (context != null) {
            if (progress < 100 || blockProgress) {
                view?.findViewById<ProgressBar>(R.id.pbWebView)?.visibility = View.VISIBLE
                view?.findViewById<ProgressBar>(R.id.pbWebView)?.progress = progress
            } else {
                view?.findViewById<ProgressBar>(R.id.pbWebView)?.visibility = View.GONE
            }
        }
    }

    fun loadUrl(url: String?) {
        loadUri(Uri.parse(url))
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. Each call replaces the
     * overlay's click handler, so a retry hides the overlay and reloads this same URI.
     */
    fun loadUri(uri: Uri) {
        this.uri = uri
        if (this.uri != null) {
            requireView().findViewById<FrameLayout>(R.id.layoutError).apply {
                this.setOnThrottledClick {
                    this.visibility = View.GONE
                    view!!.findViewById<MyWebView>(R.id.myWebView).asWebView()?.loadUrl(uri.toString())
                }
            }
            view!!.findViewById<MyWebView>(R.id.myWebView).asWebView()?.loadUrl(uri.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // Passes the fragment's pause and resume on to MyWebView, keeping the web view's lifecycle
        // in step with the fragment.
        view!!.findViewById<MyWebView>(R.id.myWebView).onPause()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<MyWebView>(R.id.myWebView).onResume()
    }

    fun goBack2() {
        view!!.findViewById<MyWebView>(R.id.myWebView).goBack()
    }

    /**
     * Returns null instead of throwing when the view is gone; callers treat null as no history.
     */
    fun canGoBack(): Boolean? {
        return view?.findViewById<MyWebView>(R.id.myWebView)?.canGoBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference to the host so that late title callbacks after destruction reach
        // nobody.
        listener = null
    }

    fun getCurrentUrl(): String? {
        return view!!.findViewById<MyWebView>(R.id.myWebView).asWebView()?.url
    }

    companion object Factory {
        /**
         * An empty uri is left out of the bundle, so the fragment later reads the uri argument as
         * null.
         */
        fun newInstance(uri: String, cacheMode: Int, blockProgress: Boolean = false): WebViewFragment {
            val args = Bundle()
            args.putInt("app_cache_mode", cacheMode);
            args.putBoolean("block_progress", blockProgress);
            if (!TextUtils.isEmpty(uri)) {
                args.putString("uri", uri)
            }
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
