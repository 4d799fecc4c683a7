// Replacement for SafeWebViewBridge's JS callback (see JsBridge.kt): a function the page passed to
// a bridge call; respond() calls it in the page, once, with the given values.
package unnamed

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

class JsCallback(webView: WebView, private val injectedName: String, private val index: Int) {

    class JsException(message: String) : Exception(message)

    private val webViewRef = WeakReference(webView)

    fun respond(vararg args: Any?) {
        val webView = webViewRef.get() ?: throw JsException("The page of callback $index is gone")
        val values = JSONArray()
        args.forEach { values.put(it ?: JSONObject.NULL) }
        val script = "javascript:$injectedName.__callback($index,$values);"
        Handler(Looper.getMainLooper()).post { webView.loadUrl(script) }
    }
}
