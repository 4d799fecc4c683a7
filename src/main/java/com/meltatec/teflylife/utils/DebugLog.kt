/*
 * Gives the app one logging entry point, but every level method only calls isEnabled, which
 * returns false, so those calls do nothing. show has an empty body, and logException prints a
 * stack trace only when logging is enabled and the throwable is non-null.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.meltatec.teflylife.utils

import java.util.Stack

/**
 * LogUtils is another name for DebugLog, so calls through either name reach the same object.
 */
typealias LogUtils = DebugLog

object DebugLog {
    private val traceOfRunningCode = Stack<Boolean>()
    fun debug(msg: String) {
        isEnabled()
    }

    fun info(msg: String) {
        isEnabled()
    }

    fun show(message: String) {
    }

    fun verbose(tag: String, msg: String) {
        isEnabled()
    }

    fun debugTagged(tag: String, msg: String) {
        isEnabled()
    }

    fun warn(tag: String, msg: String) {
        isEnabled()
    }

    fun error(tag: String, msg: String) {
        isEnabled()
    }

    fun errorTagged(tag: String, msg: String) = error(tag, msg)

    fun printStackTrace(e: Throwable?) = logException(e)

    fun logException(e: Throwable?) {
        if (isEnabled() && e != null) {
            e.printStackTrace()
        }
    }

    // Logging is switched off in this build.
    private fun isEnabled(): Boolean {
        return false
    }
}
