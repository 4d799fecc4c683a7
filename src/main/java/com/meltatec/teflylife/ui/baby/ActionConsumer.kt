/*
 * Wraps a typed lambda as an RxJava Consumer, casting each received item to T.
 */
package com.meltatec.teflylife.ui.baby

import io.reactivex.functions.Consumer

internal class ActionConsumer<T : Any>(private val action: (T) -> Unit) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: Any) {
        action(t as T)
    }
}
