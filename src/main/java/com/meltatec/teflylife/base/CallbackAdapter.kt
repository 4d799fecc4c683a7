package com.meltatec.teflylife.base

import io.reactivex.functions.Consumer

/**
 * Passes each value a Consumer accepts, null included, unchanged to a Kotlin lambda.
 */
private class CallbackAdapter(private val callback: (Any?) -> Unit) : Consumer<Any?> {

    override fun accept(p0: Any?) {
        callback(p0)
    }
}
