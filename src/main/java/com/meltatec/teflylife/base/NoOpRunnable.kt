/*
 * An RxJava Action whose run does nothing, so completion signals can be ignored.
 */
package com.meltatec.teflylife.base

import io.reactivex.functions.Action

object NoOpRunnable: Action {
    override fun run() {
    }
}
