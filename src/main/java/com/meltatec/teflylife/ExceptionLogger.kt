/*
 * Hands every exception the Fragmentation library reports to DebugLog.logException; App.onCreate
 * installs its shared instance.
 */
package com.meltatec.teflylife

import com.meltatec.teflylife.utils.DebugLog
import me.yokeyword.fragmentation.helper.ExceptionHandler

internal class ExceptionLogger : ExceptionHandler {
    override fun onException(t: Exception) {
        DebugLog.logException(t)
    }

    companion object {
        val instance = ExceptionLogger()
    }
}
