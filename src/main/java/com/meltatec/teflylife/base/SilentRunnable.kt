/*
 * Another RxJava Action that does nothing, passed where completion needs no handling.
 */
package com.meltatec.teflylife.base

import io.reactivex.functions.Action

object SilentRunnable : Action {
    override fun run() {}
}
