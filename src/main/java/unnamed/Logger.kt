/*
 * Sends log messages to DebugLog at verbose level.
 */
package unnamed

import com.meltatec.teflylife.utils.DebugLog

object Logger {
    fun log(tag: String, message: String) = DebugLog.verbose(tag, message)
}
