package com.meltatec.teflylife

import com.meltatec.teflylife.utils.DebugLog
import unnamed.ExceptionHandler

/**
 * Stateless, so one shared instance is handed to the logger configuration.
 */
internal class ExceptionLogger : ExceptionHandler {
    override fun accept(t: Exception) {
        DebugLog.logException(t)
    }

    companion object {
        val instance = ExceptionLogger()
    }
}
