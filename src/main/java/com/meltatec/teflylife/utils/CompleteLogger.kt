/*
 * An RxJava completion action that only writes a verbose onComplete log line.
 */
package com.meltatec.teflylife.utils

import io.reactivex.functions.Action

internal object CompleteLogger : Action {
    override fun run() {
        DebugLog.verbose("simpleSubscribe", "onComplete")
    }
}
