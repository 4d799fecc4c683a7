// Stand-in for SafeWebViewBridge's callback (not served; see JsBridge): answers a page's function
// argument by calling window.<name>.callback(index, args...) in the web view that made the call.
package unnamed

import android.webkit.WebView
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class JsCallback(view: WebView, private val injectedName: String, private val index: Int) {
    private val viewRef = WeakReference(view)

    /** Calls the page's function with [args] (strings quoted, JSON objects and numbers as they are). */
    @Throws(JsException::class)
    fun respond(vararg args: Any?) {
        val view = viewRef.get() ?: throw JsException("The web view of the callback is gone")
        val values = args.joinToString("") { "," + encode(it) }
        view.post { view.loadUrl("javascript:$injectedName.callback($index$values);") }
    }

    private fun encode(value: Any?): String = when (value) {
        null -> "null"
        is JSONObject, is JSONArray, is Number, is Boolean -> value.toString()
        else -> JSONObject.quote(value.toString())
    }

    class JsException(message: String) : Exception(message)
}
