package com.meltatec.teflylife.utils

import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable

/**
 * Shared subscribe callback; it only logs the received Disposable.
 */
internal object SubscribeLogger : Consumer<Disposable> {
    override fun accept(wp: Disposable) {
        DebugLog.verbose("simpleSubscribe", "onSubscribe = $wp")
    }
}
