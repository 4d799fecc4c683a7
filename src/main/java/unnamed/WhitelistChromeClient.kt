/*
 * WebChromeClient that exposes a JsBridge only to allowed pages. Once load progress passes 25, it
 * injects the bridge script into whitelisted pages. Bridge calls arrive as JS prompts and are
 * answered only for whitelisted URLs or about:blank; other prompts are cancelled. The isInjectedJs
 * flag ensures one injection per load.
 */
package unnamed

import android.net.Uri
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

open class WhitelistChromeClient(injectedName: String, injectedCls: Class<*>, injectedMethodsMap:  Map<String, String>?, whiteList: List<String>?) : WebChromeClient() {
    private val jsInterface = JsBridge(injectedName, injectedCls, injectedMethodsMap)
    private var isInjectedJs = false
    private val whiteList: List<String>? = whiteList

    /**
     * Asset URLs always pass; otherwise the parsed host must match some entry, and a null
     * whitelist rejects everything.
     */
    private fun isInWhiteList(url: String?): Boolean {
        if (url == null) return false

        if (url.startsWith("file:///android_asset")) return true

        val uri = Uri.parse(url)
        if (uri != null && whiteList != null && uri.host != null) {
            for (host in whiteList) {
                if (uri.host!!.isNotBlank() && matchesHost(uri.host!!, host)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Entry "example.com" matches "example.com" and "a.example.com" but not "badexample.com";
     * entry ".example.com" matches "a.example.com" but not the bare domain.
     */
    private fun matchesHost(host: String, entry: String): Boolean {
        if (entry.isEmpty()) return false
        if (entry.startsWith(".")) return host.endsWith(entry)
        return host == entry || host.endsWith(".$entry")
    }

    /**
     * Alerts are confirmed at once without showing any dialog.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        result.confirm()
        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        // Returning true marks the prompt as handled, so the WebView shows no default dialog.
        if (view == null || url == null || message == null || result == null) return true
        // about:blank is the app's own article HTML (ArticleWebView.setContent), which calls the bridge by prompt.
        if (!isInWhiteList(url) && url != "about:blank") {
            result.cancel()
            return true
        }
        try {
            result.confirm(jsInterface.getPromptResult(view, message))
        } catch (e: Exception) {
            e.printStackTrace()
            result.cancel()
        }
        return true
    }
    // proxy onProgressChanged Now we can inject javascript Interface
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        WebLog.debug("onProgressChanged newProgress mIsInjectedJS : $isInjectedJs")
        // Early progress resets the flag so each new load injects again; e.g. 10 resets it, 30
        // injects, and 100 is skipped.
        if (newProgress <= 25) {
            isInjectedJs = false
        } else if (!isInjectedJs) {
            if (isInWhiteList(view.url))
                view.loadUrl(jsInterface.getInjectScript())
            else
                WebLog.debug("not in white list, skip inject")

            isInjectedJs = true
            WebLog.info("inject js interface completely on progress $newProgress")
        }
        super.onProgressChanged(view, newProgress)
    }
}
