package com.meltatec.teflylife.base

import unnamed.jq2

/**
 * Forwards every value to callback unchanged, null included. It serves as the throttled-click
 * error handler.
 */
class ConsumerAdapter(private val callback: (Any?) -> Unit): jq2<Any?> {
    override fun ʻ(t: Any?) {
        callback(t)
    }
}
