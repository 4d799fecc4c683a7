// Stand-in for the maker's own ad library's logger (see AdConfig.kt): writes to the debug log.
package unnamed

import android.util.Log

object AdLogger {
    @JvmStatic fun log(message: String) {
        Log.d("AdLogger", message)
    }
}
