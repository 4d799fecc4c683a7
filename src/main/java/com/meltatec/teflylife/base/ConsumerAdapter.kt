/*
 * Wraps a Kotlin lambda as an RxJava Consumer that passes each value straight to it.
 */
package com.meltatec.teflylife.base

import io.reactivex.functions.Consumer

class ConsumerAdapter(private val callback: (Any?) -> Unit): Consumer<Any?> {
    override fun accept(t: Any?) {
        callback(t)
    }
}
