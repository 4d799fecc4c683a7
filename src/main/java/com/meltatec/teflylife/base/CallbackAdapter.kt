package com.meltatec.teflylife.base

import unnamed.ValueConsumer

/**
 * Passes each value a ValueConsumer accepts, null included, unchanged to a Kotlin lambda.
 */
private class CallbackAdapter(private val callback: (Any?) -> Unit) : ValueConsumer {

    override fun accept(p0: Any?) {
        callback(p0)
    }
}
