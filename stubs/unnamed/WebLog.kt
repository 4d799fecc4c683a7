// Stand-in for SafeWebViewBridge's log (not served; see JsBridge): messages of the JS bridge.
package unnamed

import android.util.Log

object WebLog {
    fun debug(message: String) {
        Log.d("WebBridge", message)
    }

    fun info(message: String) {
        Log.i("WebBridge", message)
    }
}
